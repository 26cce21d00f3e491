package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.model.NewsSummaryModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

/**
 * List of news: image, title and time. With the menu shown (the collection list), each row's more
 * icon reports taps to the listener, tagged with the news id.
 */
public class NewsAdapter extends BaseAdapter {

    private Context mContext;

    private boolean isMenuShown;

    private List<NewsSummaryModel> newsList;

    private View.OnClickListener onMenuShownListener;

    public void setOnMenuShownListener(View.OnClickListener listener) {
        this.onMenuShownListener = listener;
    }

    public void setNewsList(List<NewsSummaryModel> newsList) {
        this.newsList = newsList;
    }

    public NewsAdapter(Context context, boolean isMenuShown) {
        this.mContext = context;
        this.isMenuShown = isMenuShown;
    }

    @Override
    public int getCount() {
        return newsList != null ? newsList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return newsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        NewsSummaryModel news = newsList.get(i);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_news_listview_item, null);
            holder = new ViewHolder();
            holder.ivNews = (ImageView) convertView.findViewById(R.id.ivNews);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
            holder.ivMore.setVisibility(isMenuShown ? View.VISIBLE : View.GONE);
            holder.ivMore.setOnClickListener(onMenuShownListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivMore.setTag(news.getId());
        ImageUtils.setImage(mContext, holder.ivNews, news.getImg(), R.drawable.icon_placeholder_horizontal);
        holder.tvTitle.setText(news.getTitle());
        holder.tvTime.setText(news.getUpdateTime());

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivNews;
        TextView tvTitle;
        TextView tvTime;
        ImageView ivMore;
    }
}
