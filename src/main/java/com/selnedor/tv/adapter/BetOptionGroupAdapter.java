/*
 * Shows groups of bet options, each a title above a nested list driven by its own
 * BetOptionAdapter. The nested adapter is made once per inflated row and kept in the holder, so a
 * recycled row reuses it and only its data is replaced. On each bind, the group's options, chosen
 * option id and team id, plus the quizStatus shared by all groups, are copied into the nested
 * adapter before it is refreshed.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnedor.tv.model.BetOptionGroupModel;
import com.norvatix.widget.ListViewForScrollView;
import com.norvatix.app.R;

import java.util.List;

public class BetOptionGroupAdapter extends BaseAdapter {

    private Context mContext;
    private List<BetOptionGroupModel> betOptionGroups;

    /**
     * One status for every group; it is 0 until set, and reaches the nested adapters only when
     * rows are next bound.
     */
    private int quizStatus;

    public void setQuizStatus(int quizStatus) {
        this.quizStatus = quizStatus;
    }

    public void setBetOptionGroups(List<BetOptionGroupModel> betOptionGroups) {
        this.betOptionGroups = betOptionGroups;
    }

    public BetOptionGroupAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return betOptionGroups != null ? betOptionGroups.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return betOptionGroups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final BetOptionGroupModel betOptionGroup = betOptionGroups.get(i);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_bet_option_group_listview_item, null);
            holder = new ViewHolder();
            holder.tvBetOptionGroup = (TextView) convertView.findViewById(R.id.tvBetOptionGroup);
            holder.lvBetOption = (ListViewForScrollView) convertView.findViewById(R.id.lvBetOption);
            // Created with the row, not on each bind, so the nested list keeps one adapter for its
            // whole lifetime.
            holder.adapter = new BetOptionAdapter(mContext);
            holder.lvBetOption.setAdapter(holder.adapter);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvBetOptionGroup.setText(betOptionGroup.getTitle());
        holder.adapter.setQuizStatus(quizStatus);
        holder.adapter.setBetOptions(betOptionGroup.getBetOptions());
        holder.adapter.setBetOptionId(betOptionGroup.getBetOptionId());
        holder.adapter.setTeamId(betOptionGroup.getTeamId());
        // Called after all four setters, so the nested rows redraw with this group's full state.
        holder.adapter.notifyDataSetChanged();

        return convertView;
    }

    private static class ViewHolder {
        TextView tvBetOptionGroup;
        ListViewForScrollView lvBetOption;
        BetOptionAdapter adapter;
    }
}
