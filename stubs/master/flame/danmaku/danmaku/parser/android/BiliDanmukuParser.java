// Stand-in for the danmaku library's BiliDanmukuParser (no registry serves it): parses danmaku XML, <d p="seconds,type,size,color,...">text</d>, into items.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null) {
			return result;
		}
		float scale = mDisp == null ? 1f : mDisp.getDensity() - 0.6f;
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput((InputStream) mDataSource.data(), "UTF-8");
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG || !"d".equals(xml.getName())) {
					continue;
				}
				String p = xml.getAttributeValue(null, "p");
				String text = xml.nextText();
				String[] values = p == null ? new String[0] : p.split(",");
				if (values.length < 4) {
					continue;
				}
				BaseDanmaku item = DanmakuFactory.createDanmaku(Integer.parseInt(values[1].trim()));
				if (item != null) {
					item.time = (long) (Float.parseFloat(values[0]) * 1000);
					item.textSize = Float.parseFloat(values[2]) * scale;
					// No shadow colour is set here, whereas the library's parser gives each item a
					// shadow that contrasts with its text colour.
					item.textColor = (int) (0xff000000L | Long.parseLong(values[3].trim()));
					item.text = text;
					result.add(item);
				}
			}
		} catch (Exception e) {
			// Malformed data ends the parse; the items read so far are kept.
			e.printStackTrace();
		}
		return result;
	}
}
