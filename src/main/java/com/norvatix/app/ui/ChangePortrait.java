/*
 * Lets the user replace their portrait, either with one from a list the server supplies or with a
 * local image that is cropped and uploaded. initView builds the grid and starts loadPortrait,
 * whose result reaches loadPortraitHandler on the main thread; that handler fills the list and
 * appends a "local" entry. Picking a server entry only records the choice, and the OK button then
 * runs changePortrait in a background thread. Picking the local entry goes through a gallery pick,
 * a crop and handlePortrait, which saves a JPEG and uploads it; mHandler reads the upload reply.
 * Both paths end in changePortraitHandler, and choicePortraitUrl is the state they share with the
 * worker threads.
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

import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.HttpAssist;
import com.norvatix.app.R;
import com.norvatix.app.adapter.ChangePortraitAdapter;
import com.norvatix.app.bean.Portrait;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChangePortrait extends BaseFragmentActivity {

    private final static String TAG = "CHangePortrait";
    private Button mChangeButton;
    private AppContext appContext;
    private List<Portrait> mPortraits;
    private ChangePortraitAdapter mChangePortraitAdapter;
    private GridView mPortraitGridView;
    /**
     * While false, the next onScroll that reports visible cells loads their images once; item
     * clicks set it back to false so the refreshed grid loads again.
     */
    private boolean isInit;
    /**
     * Visible window recorded by onScroll and read by onScrollStateChanged once scrolling stops.
     */
    private int firstVisibleItem;
    private int totalVisibleItem;

    /**
     * Id the server marks as current, compared with choicePortrait so that pressing OK without a
     * new choice just closes; both start at 0 until the list loads.
     */
    private int curPortrait;
    private int choicePortrait;
    /**
     * Edge length in pixels of the square crop output.
     */
    private static final int PORTRAIT_SIZE = 230;

    /**
     * Request codes that tell the two results in onActivityResult apart: gallery pick, then crop.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    private static final int REQUEST_CODE_CUT_IMAGE = 3;
    /**
     * URL of the chosen portrait, set by a grid click or by a successful upload reply; it is sent
     * to the server and stored under "user.portrait" on success.
     */
    private String choicePortraitUrl;

    /**
     * what 1 carries the server list in obj; any other value shows a toast and closes the screen.
     */
    private Handler loadPortraitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
            {
                // The list is refilled in place because the adapter was built on this same list
                // object.
                mPortraits.clear();
                mPortraits.addAll((List)msg.obj);
                // Sentinel entry with id -1 and URL "local", always appended last; the item click
                // listener branches on this URL to open the gallery.
                Portrait localPortrait = new Portrait();
                localPortrait.setId(-1);
                localPortrait.setImgUrl("local");
                mPortraits.add(localPortrait);

                // The first entry flagged current sets both ids; if none is flagged, both keep
                // their earlier values.
                for (Portrait portrait : mPortraits)
                {
                    if (portrait.isCur())
                    {
                        curPortrait = choicePortrait = portrait.getId();
                        break;
                    }
                }
                mChangePortraitAdapter.setPortraits(mPortraits);
                mChangePortraitAdapter.notifyDataSetChanged();
            }
            else
            {
                appContext.toast("头像加载失败，请稍后再试!", Toast.LENGTH_SHORT);
                finish();
            }
        }
    };

    /**
     * Shared end point for the server-choice path, the upload path and the crop failures; both
     * branches finish the activity, and the property is written only on success.
     */
    private Handler changePortraitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
            {
                appContext.toast("恭喜你，头像更换成功!", Toast.LENGTH_SHORT);
                appContext.setProperty("user.portrait", choicePortraitUrl);
            }
            else
            {
                appContext.toast("头像更换失败，请稍后再试!", Toast.LENGTH_SHORT);
            }
            finish();
        }
    };

    /**
     * Receives the reply from HttpAssist.uploadFile. The "response" string is parsed as JSON; for
     * example {"success":1,"message":url} stores url as choicePortraitUrl and reuses the success
     * path of changePortraitHandler. Unlike that handler, a failure here leaves the screen open.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // JGUploadMess: 上传请求返回的消息类型
            if(msg.what == JGConstant.JGUploadMess){
                Bundle bundle = msg.getData();
                String response = bundle.getString("response");
                JSONObject jsonObject = JSONObject.parseObject(response);
                int success = jsonObject.getInteger("success");
                if (success == 1)
                {
                    choicePortraitUrl = jsonObject.getString("message");
                    changePortraitHandler.sendEmptyMessage(1);
                }
                else
                {
                    appContext.toast("头像上传失败，请稍后再试!", Toast.LENGTH_SHORT);
                }
            }
            else {
                appContext.toast("头像上传失败，请稍后再试!", Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_changeportrait);
        this.appContext = (AppContext)this.getApplicationContext();
        this.initView();
    }

    @Override
    protected void initView(){
        this.mChangeButton = (Button) this.findViewById(R.id.change_portrait_ok);
        this.mChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal ids mean no new server portrait was chosen, so no request is sent.
                if (choicePortrait == curPortrait)
                {
                    finish();
                }
                else
                {
                    changePortrait();
                }
            }
        });
        // The list is created before the adapter that holds it, and loadPortraitHandler later
        // changes it in place.
        this.mPortraits = new ArrayList<Portrait>();
        mChangePortraitAdapter = new ChangePortraitAdapter(this.appContext, this.mPortraits);
        this.mPortraitGridView = (GridView) this.findViewById(R.id.change_portrait_gridview);
        this.mPortraitGridView.setAdapter(mChangePortraitAdapter);
        this.mPortraitGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动时不加载图片，仅在静止时才加载
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    // Loads images only for cells in the last recorded window; the try sits inside
                    // the loop, so a failing cell is skipped and the rest still load.
                    for(int i=firstVisibleItem;i<firstVisibleItem+totalVisibleItem;i++){
                        try{
                            Portrait portrait = (Portrait)mChangePortraitAdapter.getItem(i);

                            // Cells are found by a tag equal to the image URL; a cell without that
                            // tag gives null and is skipped.
                            ImageView imageView = (ImageView)mPortraitGridView.findViewWithTag(portrait.getImgUrl());
                            if(imageView!=null){
                                appContext.setImageView(R.drawable.user_portrait, portrait.getImgUrl(), imageView);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The window is stored before the isInit check so that a later idle state uses
                // fresh values.
                ChangePortrait.this.firstVisibleItem = firstVisibleItem;
                ChangePortrait.this.totalVisibleItem = visibleItemCount;
                // 首次出现可见项时加载一次图片，之后由isInit标记跳过
                if(visibleItemCount > 0 && !isInit){
                    for(int i=firstVisibleItem;i<firstVisibleItem+visibleItemCount;i++){

                        try{
                            Portrait portrait = (Portrait)mChangePortraitAdapter.getItem(i);
                            ImageView imageView = (ImageView)mPortraitGridView.findViewWithTag(portrait.getImgUrl());
                            if(imageView!=null){
                                appContext.setImageView(R.drawable.user_portrait, portrait.getImgUrl(), imageView);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    isInit = true;
                }
            }
        });

        this.mPortraitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Portrait portrait = (Portrait) mChangePortraitAdapter.getItem(position);
                if (portrait.getImgUrl().equals("local"))
                {
                    // Only a logged-in user may choose a local image, because the upload and the
                    // server calls use the login id.
                    if (appContext.isLogin())
                    {
                        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickIntent.setType("image/*");
                        startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE);
                    }
                    else
                    {
                        appContext.toast("请先登录", Toast.LENGTH_SHORT);
                    }
                }
                else
                {
                    // Only records and highlights the choice; nothing is sent until OK is pressed.
                    choicePortrait = portrait.getId();
                    choicePortraitUrl = portrait.getImgUrl();
                    mChangePortraitAdapter.setCurPosition(position);
                    mChangePortraitAdapter.notifyDataSetChanged();
                }
                // Cleared on every click so that the next onScroll after the refresh reloads the
                // visible images.
                isInit = false;
            }
        });
        // Runs last, after the adapter and listeners exist, so the loaded list shows and its
        // images load.
        loadPortrait();
    }

    @Override
    protected void changeSkin(){

    }

    @Override
    protected void changeColor() {

    }

    /**
     * Fetches the list on a worker thread with the login id and token, then posts what 1 with the
     * list, or -1 when the result is null or the call throws.
     */
    private void loadPortrait(){
        new Thread(){
            public void run(){
                try {
                    List<Portrait> portraits = AppClientV2.getAllPortraits(appContext, appContext.getLoginId(), appContext.getLoginToken());
                    if (portraits != null)
                    {
                        Message msg = loadPortraitHandler.obtainMessage(1);
                        msg.obj = portraits;
                        loadPortraitHandler.sendMessage(msg);
                    }
                    else
                    {
                        loadPortraitHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    loadPortraitHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Sends choicePortraitUrl on a worker thread and reports 1 or -1 to changePortraitHandler; an
     * exception counts as failure.
     */
    private void changePortrait(){
        new Thread(){
            public void run(){
                try {
                    boolean isSuccess = AppClientV2.changePortrait(appContext, appContext.getLoginId(), appContext.getLoginToken(), choicePortraitUrl);
                    if (isSuccess)
                    {
                        changePortraitHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        changePortraitHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    changePortraitHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                // Only RESULT_OK goes on to cropping; a cancelled pick leaves the screen open and
                // unchanged.
                switch(resultCode){
                    case RESULT_OK:
                        try {
                            Uri originalUri = data.getData();        //获得图片的uri
                            cutPortrait(originalUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case REQUEST_CODE_CUT_IMAGE:
                // A cancelled crop leaves the screen open, while a result with no data is reported
                // as a failure, which closes it.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null)
                {
                    handlePortrait(data);
                }
                else
                {
                    changePortraitHandler.sendEmptyMessage(-1);
                }
                break;
        }

    }

    private void cutPortrait(Uri uri){
        // Asks a crop activity for a 1:1 crop scaled to PORTRAIT_SIZE square; "return-data" true
        // makes it return the bitmap in the extras under "data", which handlePortrait reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", PORTRAIT_SIZE);
        intent.putExtra("outputY", PORTRAIT_SIZE);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT_IMAGE);
    }

    /**
     * Missing extras or a missing bitmap count as failure. Otherwise the bitmap is written as a
     * JPEG at quality 100 and, once saved, uploaded on a worker thread.
     */
    private void handlePortrait(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
            changePortraitHandler.sendEmptyMessage(-1);
        }
        else {
            Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
            if (bitmap == null) {
                changePortraitHandler.sendEmptyMessage(-1);
            } else {
                FileOutputStream out = null;
                boolean saved = false;
                File saveDir = new File(appContext.getSaveImagePath());
                if (saveDir != null && !saveDir.exists()) {
                    saveDir.mkdirs();
                }
                SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
                Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间
                String str   =   formatter.format(curDate);
                // The name is a timestamp down to the second appended to the save path, so two
                // saves in the same second share a file, and the path must end with a separator.
                final String fileName = appContext.getSaveImagePath() + str + ".jpg";
                try {
                    out = new FileOutputStream(fileName);
                    // compress reports whether encoding succeeded; a flush or close error below
                    // also clears saved.
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } catch (Exception e) {
                    saved = false;
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            saved = false;
                            e.printStackTrace();
                        }
                    }
                }

                final File portraitFile = new File(fileName);
                // A partly written file is removed and the failure closes the screen.
                if (!saved) {
                    portraitFile.delete();
                    changePortraitHandler.sendEmptyMessage(-1);
                } else if (portraitFile.exists()) {

                    // The upload runs off the main thread and its reply reaches mHandler; the
                    // analytics event is sent once uploadFile returns.
                    new Thread(){
                        public void run() {
                            HttpAssist.uploadFile(portraitFile, mHandler, "http://upload.portrait-service.example/api/action=uploadportrait?user_id=" + appContext.getLoginId());
                            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:UploadPortrait");
                        }

                    }.start();
                }
            }
        }
    }
}
