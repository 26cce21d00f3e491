/*
 * Feeds a list with one header row for a reply followed by one row per comment under it, all drawn
 * from a single BlogReplyBean held by the adapter. getCount, getItem and getItemViewType share one
 * offset rule: position 0 is the reply, and position n maps to comment n-1. getView inflates or
 * recycles a view holder for each view type and binds text and images through AppContext and the
 * emoji converter. It hands a tap on the header's comment button to the host Handler as a
 * JGStartComment message, and any exception thrown while binding is printed and replaced by an
 * empty TextView.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogCommentBean;
import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.emoji.FaceConversionUtil;

public class BlogReplyAdapter extends BaseAdapter {
    AppContext appContext;
    LayoutInflater mLayoutInflater;
    BlogReplyBean blogReplyBean;
    /**
     * View-type ids; ListView requires them to lie in 0..getViewTypeCount()-1, which is why they
     * are 0 and 1 and getViewTypeCount returns 2.
     */
    private static final int comment=1,reply=0;
    Handler mHandler;
    public BlogReplyBean getBlogReplyBean() {
        return blogReplyBean;
    }

    /**
     * Only swaps the reference; this method does not call notifyDataSetChanged.
     */
    public void setBlogReplyBean(BlogReplyBean blogReplyBean) {
        this.blogReplyBean = blogReplyBean;
    }

    public BlogReplyAdapter(AppContext appContext, LayoutInflater mLayoutInflater,Handler mHandler) {
        this.appContext = appContext;
        this.mLayoutInflater = mLayoutInflater;
        this.mHandler=mHandler;
    }

    @Override
    public int getCount() {

        // A null bean gives 0 rows, a bean with a null comment list gives only the header, and
        // otherwise the header plus the comments: 3 comments give 4 rows.
        return blogReplyBean==null? 0:(blogReplyBean.getBlogCommentBeans()==null?1:blogReplyBean.getBlogCommentBeans().size()+1);
    }

    @Override
    public BlogCommentBean getItem(int position) {
        // Position 0 is the header and yields null; position 3 reads comment index 2.
        return position==0?null:blogReplyBean.getBlogCommentBeans().get(position-1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row uses the reply layout; every later position is a comment.
        switch (position){
            case 0:return reply;

            default:return comment;

        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception thrown while binding is caught below, so a bad row renders as a blank
        // TextView instead of propagating.
        try {
            switch (getItemViewType(position)) {
                case reply:
                    ItemViewReply itemViewReply;
                    // The blank fallback TextView carries no holder tag, so this check forces a
                    // fresh inflate instead of a failing cast.
                    if (convertView == null || !(convertView.getTag() instanceof ItemViewReply)) {
                        convertView = mLayoutInflater.inflate(R.layout.blog_reply_reply,
                                null);

                        itemViewReply = new ItemViewReply();
                        itemViewReply.portrait=(ImageView)convertView.findViewById(R.id.reply_item_reply_userimg);
                        itemViewReply.username=(TextView)convertView.findViewById(R.id.reply_item_reply_username);
                        itemViewReply.publishTime=(TextView)convertView.findViewById(R.id.reply_item_reply_date);
                        itemViewReply.loft=(TextView)convertView.findViewById(R.id.reply_item_reply_loft);
                        itemViewReply.content=(TextView)convertView.findViewById(R.id.reply_item_reply_content);
                        itemViewReply.comment=(TextView)convertView.findViewById(R.id.reply_item_reply_comment);
                        itemViewReply.like=(TextView)convertView.findViewById(R.id.reply_item_reply_agree);
                        itemViewReply.vip=(ImageView)convertView.findViewById(R.id.reply_item_reply_vip);

                        convertView.setTag(itemViewReply);
                    }else {
                        itemViewReply=(ItemViewReply)convertView.getTag();
                    }
                    // A vip value of 1 turns the name red and shows the badge. Both branches set
                    // both properties because a recycled row keeps the previous row's state.
                    if (blogReplyBean.getVip()==1){
                        itemViewReply.username.setTextColor(appContext.getResources().getColor(R.color.red));
                        itemViewReply.vip.setVisibility(View.VISIBLE);
                    }else {
                        itemViewReply.username.setTextColor(appContext.getResources().getColor(R.color.drak_gray));
                        itemViewReply.vip.setVisibility(View.GONE);
                    }
                    // The user_portrait drawable is passed as the placeholder for the loaded
                    // portrait.
                    appContext.setImageView(R.drawable.user_portrait,blogReplyBean.getPortrait(),itemViewReply.portrait);
                    itemViewReply.username.setText(blogReplyBean.getNick());
                    itemViewReply.publishTime.setText(blogReplyBean.getPubtime());
                    // The floor number is shown with a fixed suffix appended.
                    itemViewReply.loft.setText(blogReplyBean.getLoft()+"楼");
                    itemViewReply.content.setText(FaceConversionUtil.getInstace().getExpressionString(appContext, blogReplyBean.getContent()));
                    // The empty-string prefix selects setText(CharSequence); passing a bare int
                    // would pick the overload that treats it as a string resource id.
                    itemViewReply.comment.setText(""+blogReplyBean.getComment());
                    itemViewReply.like.setText(""+blogReplyBean.getLike());
                    // Reassigned on each bind; it carries no row data because only the header has
                    // this button.
                    itemViewReply.comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ask the host to show the comment input
                            mHandler.sendEmptyMessage(JGConstant.JGStartComment);
                        }
                    });
                    return convertView;
                case comment:
                    ItemViewComment itemViewComment;
                    if (convertView == null || !(convertView.getTag() instanceof ItemViewComment)) {
                        convertView = mLayoutInflater.inflate(R.layout.blog_reply_comment,
                                null);
                        itemViewComment = new ItemViewComment();
                        itemViewComment.username = (TextView) convertView
                                .findViewById(R.id.reply_item_comment_username);
                        itemViewComment.content = (TextView) convertView
                                .findViewById(R.id.reply_item_comment_content);
                        itemViewComment.publishTime = (TextView) convertView
                                .findViewById(R.id.reply_item_comment_pubtime);
                        convertView.setTag(itemViewComment);
                    } else {
                        itemViewComment = (ItemViewComment)convertView.getTag();
                    }
                    // Positions in this branch are at least 1, so getItem never returns the
                    // header's null here.
                    BlogCommentBean blogCommentBean=getItem(position);
                    // The trailing colon separates the commenter's name from the content shown
                    // beside it.
                    itemViewComment.username.setText(blogCommentBean.getNick()+":");
                    itemViewComment.content.setText(FaceConversionUtil.getInstace().getExpressionString(appContext, blogCommentBean.getContent()));
                    itemViewComment.publishTime.setText(blogCommentBean.getPubtime());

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
     * Holder kept in the row's tag so that recycled rows skip findViewById.
     */
    class ItemViewReply{
        ImageView portrait;

        TextView username;
        TextView publishTime;
        TextView loft;
        TextView content;
        TextView comment;
        TextView like;
        ImageView vip;
    }
    class ItemViewComment{
        TextView username;
        TextView content;
        TextView publishTime;
    }
}
