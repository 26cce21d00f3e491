/*
 * Binds search history entries to list rows. Each entry's type picks which of three layouts in the
 * row is visible: a keyword row with its text and a clear control, a "more" row, or a "clear all"
 * row. The host sets the entries and an OnItemDeleteListener. A click on a row's clear control
 * reports that row's position to the listener, which handles removing the entry and refreshing the
 * list. Row views are inflated once, held in a ViewHolder tag, and rebound on reuse.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnedor.tv.model.SearchHistoryModel;
import com.norvatix.app.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    /**
     * Receives the list position of the entry whose clear control was clicked.
     */
    public interface OnItemDeleteListener {
        void deleteSearchHistory(int position);
    }

    private Context mContext;

    private List<SearchHistoryModel> searchHistories;

    private OnItemDeleteListener onItemDeleteListener;

    public void setSearchHistories(List<SearchHistoryModel> searchHistories) {
        this.searchHistories = searchHistories;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public SearchHistoryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (searchHistories != null) ? searchHistories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return searchHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_search_listview_item, null);

            holder = new ViewHolder();
            holder.layoutNormal = convertView.findViewById(R.id.layoutNormal);
            holder.tvSearchHistory = (TextView) convertView.findViewById(R.id.tvSearchHistory);
            holder.layoutClear = convertView.findViewById(R.id.layoutClear);
            // The click handler is attached once per inflated row, so the position must come from
            // the view's tag, which is rewritten on every bind. The listener field is read at
            // click time, so it must be set before any clear control is clicked.
            holder.layoutClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    onItemDeleteListener.deleteSearchHistory(position);
                }
            });
            holder.layoutMore = convertView.findViewById(R.id.layoutMore);
            holder.layoutClearAll = convertView.findViewById(R.id.layoutClearAll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows must point at their current position
        holder.layoutClear.setTag(position);

        SearchHistoryModel searchHistory = searchHistories.get(position);
        // Each case sets all three layouts because a recycled row may still show the layout of the
        // type it last held. A type that no case matches leaves the layouts as the recycled row
        // had them.
        switch (searchHistory.getType()) {
            case SearchHistoryModel.TYPE_KEYWORD: // 普通
                holder.layoutNormal.setVisibility(View.VISIBLE);
                holder.layoutMore.setVisibility(View.GONE);
                holder.layoutClearAll.setVisibility(View.GONE);
                holder.tvSearchHistory.setText(searchHistory.getKeyword());
                break;
            case SearchHistoryModel.TYPE_MORE: // 更多
                holder.layoutNormal.setVisibility(View.GONE);
                holder.layoutMore.setVisibility(View.VISIBLE);
                holder.layoutClearAll.setVisibility(View.GONE);
                break;
            case SearchHistoryModel.TYPE_CLEAR_ALL: // 清空所有
                holder.layoutNormal.setVisibility(View.GONE);
                holder.layoutMore.setVisibility(View.GONE);
                holder.layoutClearAll.setVisibility(View.VISIBLE);
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        private View layoutNormal;

        private TextView tvSearchHistory;

        private View layoutClear;

        private View layoutMore;

        private View layoutClearAll;
    }
}
