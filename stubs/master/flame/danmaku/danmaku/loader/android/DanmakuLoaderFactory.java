// Stand-in for the danmaku library's DanmakuLoaderFactory (no registry serves it): the loader for danmaku XML reads the stream into a data source that parsers can read.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
	public static final String TAG_BILI = "bili";

	/** Returns null for a tag other than TAG_BILI. */
	public static ILoader create(String tag) {
		if (!TAG_BILI.equalsIgnoreCase(tag)) {
			return null;
		}
		return new ILoader() {
			private IDataSource<InputStream> source;

			@Override
			public void load(InputStream in) throws IllegalDataException {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					final byte[] data = out.toByteArray();
					source = new IDataSource<InputStream>() {
						@Override
						public InputStream data() {
							return new ByteArrayInputStream(data);
						}
					};
				} catch (IOException | RuntimeException e) {
					throw new IllegalDataException(e);
				}
			}

			@Override
			public IDataSource<?> getDataSource() {
				return source;
			}
		};
	}
}
