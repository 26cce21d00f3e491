/*
 * Turns an M3U8 playlist into segment records for one video. parse fetches the playlist over HTTP;
 * on status 200 each line just before a discontinuity or end-list tag becomes a record with a
 * sequential id, random .mp4 name and zero downloaded size. After the connection shuts down, a
 * HEAD request per segment fills in its total size. Other statuses return null.
 */
package com.welvivio.app.utils;

import android.os.Handler;

import com.norvatix.app.bean.M3U8;
import com.norvatix.app.core.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class M3U8DownLoad {
    public static final String M3U8_DIVIDER_1 = "#EXT-X-DISCONTINUITY";
    public static final String M3U8_DIVIDER_2 = "#EXT-X-ENDLIST";
    // ――――――――――开始、下载中、下载完成、失败、停止――――――――――
    public static final int MESSAGE_START = 1;
    public static final int MESSAGE_LOAD = 2;
    public static final int MESSAGE_OK = 0;
    public static final int MESSAGE_ERROR = -1;
    public static final int MESSAGE_STOP = 3;
    private static final String TAG = "DownLoadUtil";
    private Handler mHandler;
    private AppContext appContext;
    private String mUrl;
    private String videoSavePath;
    private ExecutorService service;
    private boolean isStop = false;
    private long videoId;// 视频id

    public M3U8DownLoad(Handler handler, String url, long videoId, String savePath, AppContext appContext) {
        this.mHandler = handler;
        this.appContext = appContext;
        this.mUrl = url;
        this.videoId = videoId;
        videoSavePath = savePath;
        // Each instance creates its own five-thread pool.
        service = Executors.newFixedThreadPool(5);
    }

    public ArrayList<M3U8> parse(String url) throws Exception {
        ArrayList<M3U8> m3u8s = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                m3u8s = new ArrayList<M3U8>();
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String cur;
                String before = "";
                // Creating and deleting an empty, randomly named file fails with an exception,
                // rethrown by parse, when the save directory is missing or unwritable.
                File file = new File(videoSavePath, getUUIDName());
                new PrintWriter(file).close();
                file.delete();

                int index = 0;
                while ((cur = reader.readLine()) != null) {
                    // A non-empty previous line is required, so tags opening the playlist or
                    // following a blank line are skipped.
                    if ((cur.equals(M3U8_DIVIDER_1) || cur.equals(M3U8_DIVIDER_2)) && !before.isEmpty()) {
                        M3U8 m3u8 = new M3U8();
                        m3u8.setId(index++);
                        String temp = before.split("\\?")[0];
                        m3u8.setUrl(temp);

                        temp = before.split("\\?")[1];
                        m3u8.setDuration((int) Double.parseDouble(temp.split("&")[1].split("=")[1]));
                        m3u8.setName(getUUIDName() + ".mp4");
                        m3u8.setDownLoadSize(0);
                        m3u8.setVideoId(videoId);
                        m3u8s.add(m3u8);
                    }
                    before = cur;
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Each HEAD result is narrowed to int before being stored.
        if (m3u8s != null) {
            for (M3U8 m3u8 : m3u8s) {
                int size = (int) HttpHelper.head(m3u8.getUrl(), "utf-8");
                m3u8.setTotalSize(size);
            }
        }
        return m3u8s;
    }

    /**
     * A random UUID without dashes, 32 hex characters, names both the probe file and segment
     * files.
     */
    public String getUUIDName() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
