package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.model.CommentModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

/**
 * Comments: the author's portrait and name, the time and the text.
 */
public class CommentAdapter extends BaseAdapter {

    private Context mContext;

    private List<CommentModel> comments;

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }

    public CommentAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_comment_listview_item, null);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentModel comment = comments.get(position);
        ImageUtils.setImage(mContext, holder.ivLogo, comment.getLogo(), R.drawable.icon_user_portrait_placeholder);
        holder.tvNickName.setText(comment.getNickName());
        holder.tvTime.setText(comment.getPubShortTime());
        holder.tvContent.setText(comment.getContent());

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivLogo;
        TextView tvNickName;
        TextView tvTime;
        TextView tvContent;
    }
}
