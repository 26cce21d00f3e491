/*
 * Shows one comment from a detail page with its replies, and lets the user like it, reply to it or
 * report it. onCreate reads a serialized CommentOfDetail from the intent extras, and initView
 * fills the header and comment views from it. initView also hands the bean's reply list to the
 * adapter behind the pull-to-refresh list. Like and report requests run on background threads and
 * post their results to two Handlers, which update the views on the main thread. Replies posted
 * elsewhere arrive as EventBus string events and are put at the top of that same reply list, so
 * the adapter shows them without a reload.
 */
package com.norvatix.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.DialogUtil;
import com.welvivio.app.utils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.CommentReplyMoreAdapter;
import com.norvatix.app.bean.CommentOfDetail;
import com.norvatix.app.bean.CommentReply;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppException;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentMoreReply extends BaseFragmentActivity {


    private ImageView backButton;
    private TextView rightTv;
    private TextView shareBt;
    private TextView title;
    private PullToRefreshListView mPTRLV;
    private CommentOfDetail commentOfDetail;
    /**
     * Holds the list returned by getCommentList. The same object is given to the adapter and later
     * extended by onEvent.
     */
    private List<CommentReply> commentReplies;


    private CommentReplyMoreAdapter mBTAdapter;
    private MyOnClickListener mocl = null;

    private CircleImageView userImageView;
    private TextView usernameTextView;
    private ImageButton praiseImageButton;//点赞
    private TextView praiseNumTextView;
    private TextView levelTextView;
    private ImageButton otherMoreImageButton;//评论和扩展的按钮
    private ImageView vipImageView;//vip图标
    private TextView floorTextView;
    private TextView timeTextView;
    private TextView contentTextView;
    private ImageView commentImageView;//分享按钮
    private LinearLayout reportLinearLayout;
    private LinearLayout commentLinearLayout;
    private LinearLayout praiseLinearLayout;
    private View longLineView;
    private View shortLineView;

    private LinearLayout dialogLinearLayout;

    /**
     * Created in onCreate after initView. Only report's worker thread sends to it, and only after
     * the user confirms the dialog.
     */
    private Handler mHandler = null;
    /**
     * Receives the raw result of pubLike as the message's what; see praiseReply.
     */
    private Handler praiseHandler = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_comment_more_reply);
        // Subscribes this activity so onEvent receives string events; onDestroy removes the
        // subscription.
        EventBus.getDefault().register(this);
        Intent intent=getIntent();
        // The caller must put a Serializable CommentOfDetail under "commentOfDetailBean"; every
        // view set up below reads from this bean.
        commentOfDetail = (CommentOfDetail) intent.getExtras().getSerializable("commentOfDetailBean");
        commentReplies = commentOfDetail.getCommentList();
        // Must run after commentOfDetail and commentReplies are assigned, because initView reads
        // both.
        initView();
        mHandler = new Handler() {//举报结果回调

            @Override
            public void handleMessage(final Message msg) {
                // report sends 0 on success and -1 otherwise, so every nonzero value shows the
                // already-reported message.
                if (msg.what == 0) {
                    appContext.toast("举报成功", Toast.LENGTH_SHORT);
                } else {
                    appContext.toast("您已经举报过了", Toast.LENGTH_SHORT);
                }
            }
        };

        praiseHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // The current count is parsed back from the view rather than kept in a field. For
                // example, with "5" shown, what 0 gives "6" and what 1 gives "4".
                int praiseNum = Integer.parseInt(praiseNumTextView.getText().toString().trim());
                // Any value other than 0 or 1 leaves the count and the icon unchanged.
                switch (msg.what) {
                    case 0://点赞成功
                        praiseNumTextView.setText(String.valueOf(praiseNum + 1));
                        praiseImageButton.setImageResource(R.drawable.praise_selected_2);
                        break;
                    case 1://取消点赞
                        praiseNumTextView.setText(String.valueOf(praiseNum - 1));
                        praiseImageButton.setImageResource(R.drawable.praise_normal_1);
                        break;
                }
            }
        };
    }

    @Override
    protected void initView() {
        // Created first because initHeadView and the view setup below attach this same listener.
        mocl = new MyOnClickListener();
        initHeadView();

        mPTRLV = (PullToRefreshListView) findViewById(R.id.comment_more_reply_reply);
        mBTAdapter = new CommentReplyMoreAdapter(appContext,commentReplies);
        mPTRLV.setAdapter(mBTAdapter);

        userImageView = (CircleImageView)findViewById(R.id.comment_more_reply_userimg);
        //头像
        String imgUrl = null;
        String portraitUrl = commentOfDetail.getPortrait();
        // A value ending in jpg or png is used as the image path unchanged. Any other value is
        // treated as a bare name, so "abc" becomes "userlogo/abc.jpg".
        if (portraitUrl.endsWith("jpg") || portraitUrl.endsWith("png")) {
            imgUrl = "" + portraitUrl;
        } else {
            imgUrl = "userlogo/" + portraitUrl + ".jpg";
        }
        appContext.setImageView(R.drawable.user_portrait,
                imgUrl, userImageView);
        //用户名
        usernameTextView = (TextView) findViewById(R.id.comment_more_reply_username);
        usernameTextView.setText(commentOfDetail.getNick());

        //点赞按钮
        praiseImageButton = (ImageButton) findViewById(R.id.comment_more_reply_praise);
        // Only 1 switches to the selected icon; any other value keeps the icon from the layout.
        if (commentOfDetail.getIsLike() == 1) {
            praiseImageButton.setImageResource(R.drawable.praise_selected_2);
        }
        praiseImageButton.setOnClickListener(mocl);
        //点赞数
        praiseNumTextView = (TextView) findViewById(R.id.comment_more_reply_praise_num);
        praiseNumTextView.setText(String.valueOf(commentOfDetail.getLike()));
        //等级
        levelTextView = (TextView) findViewById(R.id.comment_more_reply_level);
        levelTextView.setText(commentOfDetail.getLevel());
        //其他更多按钮
        otherMoreImageButton = (ImageButton) findViewById(R.id.comment_more_reply_other_more);
        otherMoreImageButton.setOnClickListener(mocl);
        //VIP
        vipImageView = (ImageView) findViewById(R.id.comment_more_reply_vip);
        // A vip value of 1 shows the name in red with the VIP icon; any other value shows dark
        // gray text and removes the icon from the layout.
        if (commentOfDetail.getVip() == 1) {
            usernameTextView.setTextColor(getResources().getColor(R.color.red));
            vipImageView.setVisibility(View.VISIBLE);
        } else {
            usernameTextView.setTextColor(getResources().getColor(R.color.dark_gray));
            vipImageView.setVisibility(View.GONE);
        }
        //楼层号
        floorTextView = (TextView) findViewById(R.id.comment_more_reply_floor);
        // Wraps the loft number in the floor label, so loft 3 gives 第3楼. initHeadView uses the
        // same text for the title.
        floorTextView.setText("第" + commentOfDetail.getLoft() + "楼");
        //时间
        timeTextView = (TextView) findViewById(R.id.comment_more_reply_time);
        timeTextView.setText(commentOfDetail.getPubtime());
        //内容
        contentTextView = (TextView) findViewById(R.id.comment_more_reply_content);
        // The raw content goes through FaceConversionUtil's getExpressionString before display, so
        // the text view gets the converted string, not the bean's text.
        contentTextView.setText(FaceConversionUtil.getInstace().getExpressionString(appContext, commentOfDetail.getContent()));
        // Tapping the content opens the reply screen, the same as the more button.
        contentTextView.setOnClickListener(mocl);
        //分享按钮
        commentImageView = (ImageView)findViewById(R.id.comment_more_reply_list_share);

        mPTRLV.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // Runs last because changeSkin reads backButton and levelTextView, which are only assigned
        // above.
        changeSkin();
        changeColor();

    }

    private void initHeadView() {
        backButton=(ImageButton)findViewById(R.id.blog_back);
        backButton.setOnClickListener(mocl);
        title=(TextView)findViewById(R.id.blog_title);
        title.setText("第" + commentOfDetail.getLoft() + "楼");
        rightTv=(TextView)findViewById(R.id.blog_edit);
        // This header text view acts as the report button; its clicks reach the blog_edit case of
        // MyOnClickListener.
        rightTv.setText("举报");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(mocl);
    }

    private void report() {
        new Thread() {
            public void run()  {
                try {
                    // Opens a blog session only when the app login exists but the blog login does
                    // not. Without an app login this step is skipped and the request is sent as
                    // is.
                    if (!appContext.isBlogLogin() && appContext.isLogin()) {
                        AppClientV2.loginBlog(appContext);
                    }
                    boolean isSuccess = AppClientV2.blogReport(appContext, commentOfDetail.getRid(), -1);
                    if (isSuccess) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(-1);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens the reply editor for this comment's rid. The caller value "CommentMoreReply" is the
     * same prefix that onEvent matches.
     */
    private void comment(){
        Intent intent = new Intent(this, BlogCommentActivity.class);
        intent.putExtra("type", BlogCommentActivity.TypeComment);
        intent.putExtra("rid", commentOfDetail.getRid());
        intent.putExtra("caller","CommentMoreReply");
        startActivity(intent);
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The more button and the content text both lead to comment().
            switch(view.getId()){
                case R.id.comment_more_reply_praise://点赞
                    praiseReply();
                    break;
                case R.id.blog_back:
                    finish();
                    break;
                case R.id.comment_more_reply_other_more:
                    comment();
                    break;
                case R.id.comment_more_reply_content:
                    comment();
                    break;
                case R.id.blog_edit:
                    // Reporting needs an app login; without one the user is sent to Login instead.
                    if (!appContext.isLogin()) {
                        Intent intent = new Intent(CommentMoreReply.this, Login.class);
                        startActivity(intent);
                        Toast.makeText(appContext, "请先登录！", Toast.LENGTH_SHORT).show();
                    } else {
                        // report() runs only if the user confirms this dialog.
                        DialogUtil.dialog(CommentMoreReply.this, "是否举报该主题",
                                new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        report();
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }
                    break;
            }
        }

    }

    private void praiseReply() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!appContext.isBlogLogin() && appContext.isLogin()) {
                        AppClientV2.loginBlog(appContext);
                    }
                    // The int result is sent unchanged as the message's what. praiseHandler treats
                    // 0 as a new like and 1 as a removed like.
                    int isSuccess = AppClientV2.pubLike(appContext, -1, commentOfDetail.getRid());
                    praiseHandler.sendEmptyMessage(isSuccess);
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void changeSkin() {
        //head
        View view=findViewById(R.id.blog_header_skin_bg);
        ImageUtils.setCustomBackground(view, "bg_header", appContext);
        ImageUtils.setCustomImageView(backButton, "icon_menu_back", appContext);
        // Picks the level badge skin from the same level string shown in levelTextView.
        ImageUtils.setLevelSkin(appContext, levelTextView, commentOfDetail.getLevel());
    }

    @Override
    protected void changeColor() {
        ImageUtils.setSkinColor(rightTv, "color_head_title");
        ImageUtils.setSkinColor(title, "color_head_title");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(String event) {
        // Only events that start with "CommentMoreReply" are handled. That prefix has 16
        // characters, so substring(16) keeps just the reply text, and "CommentMoreReplyNice"
        // yields "Nice".
        if(event.startsWith("CommentMoreReply")){
            CommentReply commentReplyTemp=new CommentReply();
            // The event carries only text, so the author is taken from the current blog user.
            commentReplyTemp.setNick(appContext.getmBlogUser().getNick());
            commentReplyTemp.setContent(event.substring(16));
            // A fixed "0 minutes ago" label stands in for the publish time.
            commentReplyTemp.setPubtime("0分钟前");
            // Inserting at index 0 puts the new reply at the top of the list.
            commentReplies.add(0, commentReplyTemp);
            // The list is passed back and the adapter is told to redraw.
            mBTAdapter.setCommentReplies(commentReplies);
            mBTAdapter.notifyDataSetChanged();
        }
    }

}
