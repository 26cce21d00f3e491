/*
 * Lets a logged-in user pick a new portrait, either from a server-supplied grid or from a cropped
 * local image. loadPortrait fetches the list, and loadPortraitHandler moves it onto the UI thread,
 * appends a trailing "local" entry and records the current id in both choicePortrait and
 * curPortrait. Tapping a grid image only changes choicePortrait and choicePortraitUrl; the confirm
 * button then either just closes, if nothing changed, or calls changePortrait. Tapping the local
 * entry runs a pick, crop, JPEG save and background upload, and the upload's reply reaches the
 * same success path in changePortraitHandler through mHandler.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.HttpAssist;
import com.norvatix.app.R;
import com.norvatix.app.adapter.ChangePortraitAdapter;
import com.norvatix.app.bean.Portrait;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.event.RefreshUserEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 用户更换头像 Activity
 *
 */
public class ChangePortraitActivity extends BaseFragmentActivity {

    private static final String TAG = "CHangePortrait";
    // 头像适配器
    private ChangePortraitAdapter mChangePortraitAdapter;
    // 头像列表
    private List<Portrait> mPortraits;
    private GridView mPortraitGridView;
    // 当前选中的头像ID
    private int choicePortrait;
    private int curPortrait;
    /**
     * Sent as new_logo and saved under user.portrait on success. It is set by a grid tap or
     * replaced by the URL returned from an upload.
     */
    private String choicePortraitUrl;
    /**
     * False means the next onScroll with visible items binds images for them. It is set true after
     * that pass and reset to false on every item tap.
     */
    private boolean isInit;
    // 第一个可见的头像位置
    private int firstVisibleItem;
    // 可见头像数量
    private int totalVisibleItem;
    // 确认更换头像按钮
    private Button mChangeButton;
    /**
     * Request codes that tell onActivityResult whether a result comes from the gallery pick or
     * from the crop step.
     */
    private final static int REQUEST_CODE_PICK_IMAGE = 2;
    private final static int REQUEST_CODE_CUT_IMAGE  = 3;
    private AppContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_changeportrait);

        appContext = (AppContext) getApplicationContext();
        // 初始化界面
        initView();
    }

    @Override
    protected void initView() {
        mChangeButton = (Button) findViewById(R.id.change_portrait_ok);
        // Confirming the portrait that is already current just closes. For example, with current
        // id 7 and no tap, 7 == 7 and no request is sent.
        mChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消头像更换
                if (choicePortrait == curPortrait) {
                    finish();
                } else {
                    // 确认头像更换
                    changePortrait();
                }
            }
        });
        mPortraits = new ArrayList<Portrait>();
        mChangePortraitAdapter = new ChangePortraitAdapter(appContext, mPortraits);
        mPortraitGridView = (GridView) findViewById(R.id.change_portrait_gridview);
        mPortraitGridView.setAdapter(mChangePortraitAdapter);

        mPortraitGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {

                // When scrolling stops, images are bound for every cell in the last reported
                // visible window. Cells are found by their image URL used as the view tag, so a
                // position with no matching view is skipped.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    for (int i = firstVisibleItem; i < firstVisibleItem + totalVisibleItem; i++) {
                        // Any failure for one position is logged, and the loop continues with the
                        // next.
                        try {
                            Portrait portrait = (Portrait) mChangePortraitAdapter.getItem(i);
                            ImageView imageView = (ImageView) mPortraitGridView.findViewWithTag(portrait.getImgUrl());
                            if (imageView != null) {
                                appContext.setImageView(R.drawable.user_portrait,
                                        portrait.getImgUrl(), imageView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int idx, int cnt, int total) {
                // Stores the visible window for onScrollStateChanged. For example, idx 4 and cnt 6
                // later bind items 4 through 9.
                firstVisibleItem = idx;
                totalVisibleItem = cnt;
                // 判断是否初始化界面
                if (cnt > 0 && !isInit) {
                    // Only the first call with visible cells after isInit is cleared binds images,
                    // so a freshly filled grid shows them without needing a scroll.
                    for (int i = idx; i < idx + cnt; i++) {
                        try {
                            Portrait portrait = (Portrait) mChangePortraitAdapter.getItem(i);
                            ImageView imageView = (ImageView) mPortraitGridView.findViewWithTag(portrait.getImgUrl());
                            if (imageView != null) {
                                appContext.setImageView(R.drawable.user_portrait,
                                        portrait.getImgUrl(), imageView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isInit = true;
                }

            }
        });

        mPortraitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {

                // The synthetic entry whose URL is "local" opens the gallery picker, and only for
                // a logged-in user. Any other entry becomes the selection, and the adapter is told
                // which position to highlight.
                Portrait portrait = (Portrait) mChangePortraitAdapter.getItem(idx);
                // 如果是本地上传
                if (portrait.getImgUrl().equals("local")) {
                    if (appContext.isLogin()) {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("image/*");
                        startActivityForResult(i, REQUEST_CODE_PICK_IMAGE);
                    } else {
                        appContext.toast("请先登录", Toast.LENGTH_SHORT);
                    }
                } else {
                    choicePortrait = portrait.getId();
                    choicePortraitUrl = portrait.getImgUrl();
                    mChangePortraitAdapter.setCurPosition(idx);
                    mChangePortraitAdapter.notifyDataSetChanged();
                }
                // Clearing isInit makes the next onScroll call rebind images for the visible
                // cells.
                isInit = false;
            }
        });

        // 加载头像
        loadPortrait();
    }

    /**
     * 加载头像
     */
    private void loadPortrait() {
        // Sends the login id and token; the response is read for count, contents and curid.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", appContext.getLoginId());
        params.put("user_token", appContext.getLoginToken());
        AppClient.get("https://api.app-host.example/api/action=getalllogo", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getalllogo");
                        String result = new String(response);
                        JSONObject json = JSON.parseObject(result);

                        // The loop runs to count rather than to the array length. Entries that
                        // fail Portrait.parse are skipped, and the one whose id equals curid is
                        // flagged as current.
                        int size = json.getIntValue("count");
                        List<Portrait> portraits = new ArrayList<Portrait>(size);
                        JSONArray array = json.getJSONArray("contents");
                        int curId = json.getIntValue("curid");
                        for (int i = 0; i < size; i++) {
                            try {
                                Portrait portrait = Portrait.parse(array.getJSONObject(i));
                                if (curId == portrait.getId()) {
                                    portrait.setCur(true);
                                }
                                portraits.add(portrait);
                            } catch (AppException e) {
                                e.printStackTrace();
                            }
                        }
                        // Results cross to loadPortraitHandler as what 1 with the list, or -1 when
                        // nothing parsed. A network failure also sends -1, which shows a toast and
                        // closes the screen.
                        if (portraits.size() > 0) {
                            Message message = loadPortraitHandler.obtainMessage(1);
                            message.obj = portraits;
                            loadPortraitHandler.sendMessage(message);
                        } else {
                            loadPortraitHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        loadPortraitHandler.sendEmptyMessage(-1);
                    }
                });
    }

    /**
     * Created with no explicit looper during activity construction, so it binds to the UI thread
     * and the list and adapter updates run there.
     */
    private Handler loadPortraitHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mPortraits.clear();
                mPortraits.addAll((List<Portrait>) msg.obj);
                // The local-upload entry has id -1 and is added after the server list, so it is
                // always the last grid cell.
                Portrait portrait = new Portrait();
                portrait.setId(-1);
                portrait.setImgUrl("local");
                mPortraits.add(portrait);
                // The first entry flagged as current sets both ids. If none is flagged, both keep
                // their previous values and confirm just closes.
                for (Portrait p : mPortraits) {
                    if (p.isCur()) {
                        choicePortrait = p.getId();
                        curPortrait = p.getId();
                        break;
                    }
                }
                mChangePortraitAdapter.setPortraits(mPortraits);
                mChangePortraitAdapter.notifyDataSetChanged();
            } else {
                appContext.toast("头像加载失败，请稍后再试!", Toast.LENGTH_SHORT);
                finish();
            }
        }
    };

    private void changePortrait() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", appContext.getLoginId());
        params.put("user_token", appContext.getLoginToken());
        // new_logo carries choicePortraitUrl. In the reply, a vaild field of 0 counts as success
        // and anything else as failure.
        params.put("new_logo", choicePortraitUrl);
        AppClient.get("https://api.app-host.example/api/action=changelogo", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:change logo");
                        String result = new String(response);
                        JSONObject reJSON = JSON.parseObject(result);

                        int vaild = reJSON.getIntValue("vaild");
                        if (vaild == 0) {
                            changePortraitHandler.sendEmptyMessage(1);
                        } else {
                            changePortraitHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        changePortraitHandler.sendEmptyMessage(-1);
                    }
                });
    }

    private Handler changePortraitHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Shared success path for both a grid change and an upload. It stores the URL under
            // user.portrait, closes the screen, then posts RefreshUserEvent.
            if (msg.what == 1) {
                appContext.toast("恭喜你，头像更换成功!", Toast.LENGTH_SHORT);
                // 修改保存的用户头像信息
                appContext.setProperty("user.portrait", choicePortraitUrl);

                finish();
                EventBus.getDefault().post(new RefreshUserEvent());
            } else {
                appContext.toast("头像更换失败，请稍后再试!", Toast.LENGTH_SHORT);
                finish();
            }
        }
    };

    /**
     * Width and height in pixels of the square crop requested in cutPortrait.
     */
    private static final int PORTRAIT_SIZE = 230;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                switch (resultCode) {
                    case RESULT_OK:
                        try {
                            // data.getData() is the picked image's Uri. Any failure here is only
                            // logged, and the screen stays open.
                            Uri originalUri = data.getData();
                            cutPortrait(originalUri);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
                break;
            case REQUEST_CODE_CUT_IMAGE: {

                // A cancelled crop is ignored, while a successful one that returns no intent is
                // reported as a failed change.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    handlePortrait(data);
                } else {
                    changePortraitHandler.sendEmptyMessage(-1);
                }
            }
            default:
                break;
        }
    }

    private void cutPortrait(Uri originalUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", ChangePortraitActivity.PORTRAIT_SIZE);
        intent.putExtra("outputY", ChangePortraitActivity.PORTRAIT_SIZE);
        // return-data asks the crop activity to put the bitmap in the result extras under "data",
        // which handlePortrait reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT_IMAGE);
    }

    private void handlePortrait(Intent intent) {
        Bundle bunde = intent.getExtras();
        if (bunde == null) {
            changePortraitHandler.sendEmptyMessage(-1);
            return;
        }
        Bitmap bitmap = bunde.getParcelable("data");
        if (bitmap == null) {
            changePortraitHandler.sendEmptyMessage(-1);
            return;
        }
        FileOutputStream fos = null;
        // The save directory is created if absent before the file is written.
        File dir = new File(appContext.getSaveImagePath());
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the current time as 14 digits, from year through second, plus .jpg. Two
        // crops in the same second therefore produce the same path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateTime = sdf.format(new Date());
        String portraitPath = appContext.getSaveImagePath() + dateTime + ".jpg";
        try {
            fos = new FileOutputStream(
                    portraitPath);
            // A false return from compress is turned into an IOException, so the catch deletes the
            // partial file and reports failure.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            new File(portraitPath).delete();
            changePortraitHandler.sendEmptyMessage(-1);
            return;
        } finally {
            // The stream is closed on every path, including after the early return in the catch.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 生成新的路径
        final File portraitFile = new File(portraitPath);
        // The upload runs on a separate thread, and HttpAssist is given mHandler to report the
        // result back.
        if (portraitFile.exists()) {

            Thread uploadThread = new Thread() {
                @Override
                public void run() {
                    HttpAssist.uploadFile(portraitFile, mHandler,
                            "http://upload.app-host.example/api/action=uploadportraituser_id=" + appContext.getLoginId());
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:UploadPortrait");
                }
            };
            uploadThread.start();
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what 0x1111 is treated as an upload reply, and its "response" string is parsed
            // as JSON. A success of 1 makes the returned message the new portrait URL and goes
            // straight to the success path without calling changelogo.
            if (msg.what == 0x1111) {
                String url = msg.getData().getString("response");
                JSONObject jsonObject = JSONObject.parseObject(url);
                int success = jsonObject.getInteger("success");
                if (success == 1) {
                    choicePortraitUrl = jsonObject.getString("message");
                    changePortraitHandler.sendEmptyMessage(1);
                } else {
                    appContext.toast("头像上传失败，请稍后再试!", Toast.LENGTH_SHORT);
                }
            } else {
                appContext.toast("头像上传失败，请稍后再试!", Toast.LENGTH_SHORT);
            }
        }
    };


}
