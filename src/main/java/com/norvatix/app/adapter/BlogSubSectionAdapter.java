/*
 * Lists the topic summaries of a sub-section, choosing for each topic between a text-only row and
 * a row with a thumbnail, depending on whether its image string is empty. The list passed in is
 * held by reference and read on every getCount, getItem and getView call. Each bind recycles or
 * inflates a holder and fills the name, date, title, content, counts and vip styling. It then
 * attaches three listeners: the agree count raises its own text and posts JGTopicLike with the
 * topic id, the comment count opens BlogCommentActivity or LoginActivity depending on login state,
 * and the whole row posts JGTopic with the topic bean. A failure while binding is printed and
 * yields an empty TextView.
 */
package com.norvatix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.app.ui.BlogCommentActivity;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.widget.GridViewForScrollView;

import java.util.List;

public class BlogSubSectionAdapter extends BaseAdapter {
    private AppContext appContext;
    /**
     * The backing list, held by reference. getCount reads its size directly, so it must be set
     * before the list asks for rows.
     */
    private List<BlogTopicBean> mBlogTopicBeans;
    private LayoutInflater mLayoutInflater;
    /**
     * View-type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1.
     */
    public static final int TypeWOPic=0;
    public static final int TypePic=1;
    /**
     * Receives the like and open-topic messages posted by the row listeners.
     */
    private Handler mHandler;
    /**
     * Serves as the Context for the comment and login Intents and starts those activities.
     */
    private Activity mActivity;
    public BlogSubSectionAdapter(Activity mActivity,AppContext appContext, LayoutInflater mLayoutInflater,
                                 Handler mHandler,List<BlogTopicBean>blogTopicBean) {
        this.appContext = appContext;
        this.mHandler=mHandler;
        this.mLayoutInflater=mLayoutInflater;
        // The initial list is stored through the same setter that callers can use later.
        this.setmBlogTopicBeans(blogTopicBean);
        this.mActivity=mActivity;
    }

    @Override
    public int getCount() {
        return mBlogTopicBeans.size();
    }

    @Override
    public BlogTopicBean getItem(int position) {
        return mBlogTopicBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than topic identity.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A switch on a String compares with equals, so only an exactly empty image string selects
        // the text-only layout. Any other value, even whitespace, selects the picture layout: img
        // "" gives TypeWOPic (0), and img "a.jpg" gives TypePic (1).
        switch (getItem(position).getImg()){
            case "":return TypeWOPic;
            default:return TypePic;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // The type is recomputed here, so an exception from getItemViewType also lands in the
            // catch below and the row renders blank.
            switch (getItemViewType(position)) {
                case TypeWOPic:
                    ItemView1 itemView1;

                    // Recycled views only come from the same view type, but a blank fallback row
                    // carries no ItemView1 tag, so it is replaced by a freshly inflated row.
                    if (convertView == null || !(convertView.getTag() instanceof ItemView1)) {
                        convertView = mLayoutInflater.inflate(R.layout.blog_subsection_item1,
                                null);

                        itemView1 = new ItemView1();
                        itemView1.userImg=(ImageView)convertView.findViewById(R.id.subsection_item1_userimg);
                        itemView1.username=(TextView)convertView.findViewById(R.id.subsection_item1_username);
                        itemView1.date=(TextView)convertView.findViewById(R.id.subsection_item1_date);
                        itemView1.title=(TextView)convertView.findViewById(R.id.subsection_item1_title);
                        itemView1.content=(TextView) convertView.findViewById(R.id.subsection_item1_content);
                        itemView1.commentNum=(TextView) convertView.findViewById(R.id.subsection_item1_comment);
                        itemView1.agreeNum=(TextView) convertView.findViewById(R.id.subsection_item1_agree);
                        itemView1.vip=(ImageView) convertView.findViewById(R.id.subsection_item1_vip);
                        convertView.setTag(itemView1);
                    }else {
                        itemView1=(ItemView1)convertView.getTag();
                    }
                    // Declared final so that the agree and comment listeners below refer to the
                    // topic of this bind.
                    final BlogTopicBean blogTopicBean=getItem(position);

                    // A null or empty portrait shows the default drawable directly; otherwise the
                    // loader receives the same drawable as its placeholder.
                    if (blogTopicBean.getPortrait()==null||blogTopicBean.getPortrait().equals(""))
                        itemView1.userImg.
                                setImageResource(R.drawable.user_portrait);
                    else
                        appContext.setImageView(R.drawable.user_portrait,blogTopicBean.getPortrait(),itemView1.userImg);

                    itemView1.username.setText(blogTopicBean.getNick());
                    itemView1.date.setText(blogTopicBean.getPubtime());
                    itemView1.title.setText(blogTopicBean.getTitle());
                    // Only type 0 topics show a content preview, run through the emoji converter.
                    // Other types hide the view so that a recycled row cannot show stale text.
                    if (blogTopicBean.getType()==0) {
                        itemView1.content.setVisibility(View.VISIBLE);
                        itemView1.content.setText(FaceConversionUtil.getInstace().getExpressionString(appContext, blogTopicBean.getContent()));
                    } else
                        itemView1.content.setVisibility(View.GONE);
                    // The empty-string prefix selects setText(CharSequence); an int alone would be
                    // read as a string resource id.
                    itemView1.commentNum.setText(""+blogTopicBean.getReply());
                    itemView1.agreeNum.setText(""+blogTopicBean.getLike());
                    // Both branches reset both the colour and the badge, because a recycled row
                    // keeps whatever the previous topic set.
                    if (blogTopicBean.getVip()==1){
                        itemView1.username.setTextColor(appContext.getResources().getColor(R.color.red));
                        itemView1.vip.setVisibility(View.VISIBLE);
                    }else {
                        itemView1.username.setTextColor(appContext.getResources().getColor(R.color.drak_gray));
                        itemView1.vip.setVisibility(View.GONE);
                    }

                    // A final local copy of the holder field lets the anonymous listener reach
                    // this row's count view.
                    final TextView agreeNum=itemView1.agreeNum;

                    // Listeners are reassigned on every bind, so a recycled row never keeps
                    // handlers tied to the topic it showed before.
                    itemView1.agreeNum.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Shows like+1 without changing the bean. With 5 likes the first tap
                            // shows 6, and later taps still show 6, although each tap sends
                            // another message.
                            agreeNum.setText(""+(blogTopicBean.getLike()+1));
                            // agree message carrying the topic id
                            Message msg=mHandler.obtainMessage(JGConstant.JGTopicLike, blogTopicBean.getTid(), -1);

                            // obtainMessage already targets mHandler; what is JGTopicLike, arg1 is
                            // the topic id and arg2 is -1.
                            mHandler.sendMessage(msg);
                        }
                    });
                    itemView1.commentNum.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Logged-in users open the reply screen for this topic, keyed by tid
                            // and marked with type TypeReply; everyone else is sent to
                            // LoginActivity instead.
                            if (appContext.isLogin()) {
                                Intent intent = new Intent(mActivity,
                                        BlogCommentActivity.class);
                                intent.putExtra("type", BlogCommentActivity.TypeReply);

                                intent.putExtra("tid", blogTopicBean.getTid());
                                mActivity.startActivity(intent);
                            }else {
                                Intent intent = new Intent(mActivity,
                                        LoginActivity.class);
                                mActivity.startActivity(intent);
                            }
                        }
                    });
                    // The row tap looks up getItem(position) when it fires rather than using the
                    // captured bean, so it sends whatever topic sits at that position at tap time.
                    convertView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // open the replies of this topic
                            Message msg=Message.obtain();
                            msg.what =JGConstant.JGTopic;
                            Bundle bundle=new Bundle();
                            // putSerializable requires BlogTopicBean to be Serializable; the bean
                            // travels in the message data under the key topicbean.
                            bundle.putSerializable("topicbean",getItem(position));
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });

                    return convertView;


                case TypePic:
                    ItemView2 itemView2;

                    // Same tag check as in the text-only branch: a blank fallback row or a holder
                    // of the other type forces a fresh inflate.
                    if (convertView == null || !(convertView.getTag() instanceof ItemView2)) {
                        convertView = mLayoutInflater.inflate(R.layout.blog_subsection_item2,
                                null);

                        itemView2 = new ItemView2();
                        itemView2.picture=(ImageView)convertView.findViewById(R.id.subsection_item2_img);
                        itemView2.userImg=(ImageView)convertView.findViewById(R.id.subsection_item2_userimg);
                        itemView2.username=(TextView)convertView.findViewById(R.id.subsection_item2_username);
                        itemView2.date=(TextView)convertView.findViewById(R.id.subsection_item2_date);
                        itemView2.title=(TextView)convertView.findViewById(R.id.subsection_item2_title);
                        itemView2.content=(TextView) convertView.findViewById(R.id.subsection_item2_content);
                        itemView2.commentNum=(TextView) convertView.findViewById(R.id.subsection_item2_comment);
                        itemView2.agreeNum=(TextView) convertView.findViewById(R.id.subsection_item2_agree);
                        itemView2.vip=(ImageView) convertView.findViewById(R.id.subsection_item2_vip);
                        convertView.setTag(itemView2);
                    }else {
                        itemView2=(ItemView2)convertView.getTag();
                    }
                    final BlogTopicBean blogTopicBean2=getItem(position);
                    // The vip styling is reset in both branches for the same recycling reason as
                    // in the text-only row.
                    if (blogTopicBean2.getVip()==1){
                        itemView2.username.setTextColor(appContext.getResources().getColor(R.color.red));
                        itemView2.vip.setVisibility(View.VISIBLE);
                    }else {
                        itemView2.username.setTextColor(appContext.getResources().getColor(R.color.drak_gray));
                        itemView2.vip.setVisibility(View.GONE);
                    }
                    // Unlike the text-only branch, the portrait is always handed to the loader,
                    // which falls back to the default drawable as its placeholder.
                    appContext.
                            setImageView(R.drawable.user_portrait,blogTopicBean2.getPortrait(),itemView2.userImg);
                    // The picture loads the thumbnail address that ImageUtils.getThumb derives
                    // from img, with the portrait drawable as the placeholder.
                    appContext.
                            setImageView(R.drawable.user_portrait, ImageUtils.getThumb(blogTopicBean2.getImg()),itemView2.picture);
                    itemView2.username.setText(blogTopicBean2.getNick());
                    itemView2.date.setText(blogTopicBean2.getPubtime());
                    itemView2.title.setText(blogTopicBean2.getTitle());
                    // Only type 0 topics show content; the view is hidden otherwise so that
                    // recycled rows do not keep old text.
                    if (blogTopicBean2.getType()==0) {
                        itemView2.content.setVisibility(View.VISIBLE);
                        itemView2.content.setText(FaceConversionUtil.getInstace()
                            .getExpressionString(appContext, blogTopicBean2.getContent()));
                    } else
                        itemView2.content.setVisibility(View.GONE);
                    itemView2.commentNum.setText(""+blogTopicBean2.getReply());
                    itemView2.agreeNum.setText(""+blogTopicBean2.getLike());
                    final TextView agreeNum2=itemView2.agreeNum;
                    // Behaves as in the text-only row: the count shows like+1 locally, and
                    // JGTopicLike is posted with the tid in arg1 on each tap.
                    itemView2.agreeNum.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            agreeNum2.setText(""+(blogTopicBean2.getLike()+1));
                            // agree message carrying the topic id
                            Message msg=mHandler.obtainMessage(JGConstant.JGTopicLike, blogTopicBean2.getTid(), -1);

                            mHandler.sendMessage(msg);
                        }
                    });
                    itemView2.commentNum.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The login check runs at tap time, so logging in after the row was
                            // bound takes effect without a rebind.
                            if (appContext.isLogin()) {
                                Intent intent = new Intent(mActivity,
                                        BlogCommentActivity.class);
                                intent.putExtra("type", BlogCommentActivity.TypeReply);
                                intent.putExtra("tid", blogTopicBean2.getTid());
                                mActivity.startActivity(intent);
                            }else {
                                Intent intent = new Intent(mActivity,
                                        LoginActivity.class);
                                mActivity.startActivity(intent);
                            }
                        }
                    });
                    // As in the text-only row, the topic is read by position when the tap happens
                    // and is sent as JGTopic under the key topicbean.
                    convertView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // open the replies of this topic
                            Message msg=Message.obtain();
                            msg.what =JGConstant.JGTopic;
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("topicbean",getItem(position));
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });

                    return convertView;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when binding threw; returning a bare TextView keeps getView from returning
        // null.
        return new TextView(appContext);
    }
    /**
     * Holder for the text-only layout, cached in the row's tag so that recycled rows skip
     * findViewById.
     */
    class ItemView1{
        ImageView userImg;
        TextView username;
        TextView date;
        TextView title;
        TextView content;
        TextView commentNum;
        TextView agreeNum;
        GridViewForScrollView scrollGridView;

        ImageView vip;
    }
    /**
     * Holder for the picture layout; it adds the thumbnail view to the fields of the text-only
     * holder.
     */
    class ItemView2{
        ImageView picture;
        ImageView userImg;
        TextView username;
        TextView date;
        TextView title;
        TextView content;
        TextView commentNum;
        TextView agreeNum;
        ImageView vip;
    }

    /**
     * Returns the same list the adapter reads, so changes made through it appear in the rows the
     * adapter produces.
     */
    public List<BlogTopicBean> getmBlogTopicBeans() {
        return mBlogTopicBeans;
    }

    /**
     * Replaces only the backing reference and does not call notifyDataSetChanged.
     */
    public void setmBlogTopicBeans(List<BlogTopicBean> mBlogTopicBeans) {
        this.mBlogTopicBeans = mBlogTopicBeans;
    }
}
