/*
 * Binds a list of MyMessage items to list rows and turns taps into screen launches. getView
 * inflates a row once and caches its views in an ItemView holder. It attaches the click listeners
 * only at that time. On every bind it stores the current message as the tag of the reply and
 * delete icons, so the listeners always read the message the row shows now. A row tap parses a
 * video id from the message's attach string and calls loadVideo, which fetches the video on a
 * background thread and posts the result to mDetailHandler; the handler then opens VideoDetail or
 * shows an error toast.
 */
package com.norvatix.app.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.app.bean.MyMessage;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.BuySkin;
import com.norvatix.app.ui.Comment;
import com.norvatix.app.ui.VideoDetail;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private final static boolean _DEBUG = false;
    private final static String TAG = "MessageAdapter";
    private AppContext appContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Layout resource inflated for each new row; it must contain every id looked up in getView,
     * because the holder fields are used without null checks.
     */
    private int mLayoutID;

    /**
     * Held by reference: setMessages swaps the list, and the list view picks up a new or changed
     * list only after the caller notifies the adapter.
     */
    private List<MyMessage> messages;

    public MessageAdapter(AppContext context, LayoutInflater layoutInflater, int layoutID, List<MyMessage> messages) {
        appContext = context;
        mLayoutInflater = layoutInflater;
        mLayoutID = layoutID;
        this.messages = messages;
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public List<MyMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MyMessage> messages) {
        this.messages = messages;
    }

    /**
     * Reuses convertView when one is given. Because listeners are set only when a row is first
     * inflated, they read the message from view tags rather than from position, which would point
     * at the wrong item once the row is recycled.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemView itemView;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutID, null);
            itemView = new ItemView();

            itemView.userImageView = (ImageView) convertView
                    .findViewById(R.id.message_userimg);
            itemView.usernameTextView = (TextView) convertView
                    .findViewById(R.id.message_username);
            itemView.timeTextView = (TextView) convertView
                    .findViewById(R.id.message_time);

            itemView.contentTextView = (TextView) convertView
                    .findViewById(R.id.message_content);

            itemView.replyImageView = (ImageView) convertView
                    .findViewById(R.id.message_reply);

            // Opens Comment with mode 1 and the message taken from this icon's tag, which the bind
            // step below refreshes for the row currently shown.
            itemView.replyImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyMessage message = (MyMessage) view.getTag();
                    Intent intent = new Intent(appContext, Comment.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("message", message);
                    // The start goes through appContext rather than an activity, and this flag
                    // lets it succeed from a context that is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            });

            itemView.deleteImageView = (ImageView) convertView
                    .findViewById(R.id.message_detete);

            // This icon opens BuySkin with mode 4 and the row's message from its tag.
            itemView.deleteImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyMessage message = (MyMessage) view.getTag();
                    Intent intent = new Intent(appContext, BuySkin.class);
                    intent.putExtra("mode", 4);
                    intent.putExtra("message", message);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            });

            convertView.setTag(itemView);
            // A row tap reaches the message through the holder's delete icon tag, which every bind
            // refreshes.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ItemView itemView = (ItemView) view.getTag();
                    MyMessage message = (MyMessage) itemView.deleteImageView.getTag();
                    String attach = message.getAttach();
                    String videoId = null;
                    // The video id is the text before the first '@': "123@abc" gives "123".
                    // Without '@' the whole attach string is used, and a null attach leaves videoId
                    // null.
                    if (attach != null && attach.indexOf("@") >= 0){
                        videoId = attach.split("@")[0];
                    } else {
                        videoId = attach;
                    }

                    // A non-numeric id makes parseInt throw, and the catch shows the same "video
                    // resource deleted" toast as a missing id. For example, attach "abc@1" gives
                    // "abc" and then the toast.
                    if (videoId != null) {
                        try {
                            int checkId = Integer.parseInt(videoId);
                            Log.v("rzf", "MessageAdapter--checkId = " + checkId);
                            loadVideo(checkId);
                        }catch (Exception e) {
                            appContext.toast("该视频资源已被删除", Toast.LENGTH_SHORT);
                        }
                    } else {
                        appContext.toast("该视频资源已被删除", Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            itemView = (ItemView) convertView.getTag();
        }

        // All fields are rebound on every call, recycled rows included, so no text from a previous
        // message stays visible.
        MyMessage message = messages.get(position);
        itemView.usernameTextView.setText(message.getFromName());

        String content = message.getMessage();

        itemView.contentTextView.setText(content);
        itemView.timeTextView.setText(message.getTimeStamp());
        // The portrait value is only stored as a tag on the name view; no image is loaded into
        // userImageView here.
        itemView.usernameTextView.setTag(message.getFromPortrait());
        itemView.replyImageView.setTag(message);
        itemView.deleteImageView.setTag(message);

        return convertView;
    }

    /**
     * Bound to the Looper of the thread that constructs the adapter, so handleMessage runs there.
     * A what of 1 carries a Video in obj, and any other value, such as the -1 sent by loadVideo,
     * shows the load error toast.
     */
    private Handler mDetailHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Video video = (Video) msg.obj;
                // A null video with what 1 does nothing, but loadVideo only sends what 1 together
                // with a non-null video.
                if (video != null) {
                    int checkId = video.getCheckId();
                    int userId = appContext.getLoginId();
                    String userToken = appContext.getLoginToken();
                    Video newVideo = null;
                    try {
                        newVideo = video;
                    } catch (Exception e) {
                        appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
                    }

                    if (newVideo != null) {
                        Intent intent = new Intent(appContext, VideoDetail.class);
                        intent.putExtra("video", video);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } else {
                        appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Reads the login id and token on the calling thread, then runs getVideoInfo on a new Thread.
     * Success posts what 1 with the Video; a null result or any exception posts -1. Each tap
     * starts its own thread, so repeated taps run requests in parallel.
     */
    private void loadVideo(final int checkId) {
        final int userId = appContext.getLoginId();
        final String userToken = appContext.getLoginToken();
        new Thread() {
            public void run() {
                try {
                    Video video = AppClientV2.getVideoInfo(appContext, checkId, userId, userToken);
                    if (video != null) {
                        Message msg = mDetailHandler.obtainMessage(1);
                        msg.obj = video;
                        mDetailHandler.sendMessage(msg);
                    } else {
                        mDetailHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDetailHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }
    /**
     * Holder for one row's views, kept as the row's tag so a recycled row skips findViewById.
     */
    class ItemView { // 加在适配器类里面
        ImageView userImageView;
        TextView usernameTextView;
        TextView timeTextView;
        TextView contentTextView;
        ImageView replyImageView;
        ImageView deleteImageView;
    }

}
