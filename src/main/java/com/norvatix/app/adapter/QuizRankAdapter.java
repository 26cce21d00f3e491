/*
 * Builds one leaderboard row per quiz rank with a rank badge, an avatar, a name, a VIP mark and a
 * gold amount. The rank shown is the row position plus one, not a value from the bean, so the list
 * must already be in rank order. The list is given with setRankList, and a null list shows no
 * rows.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.QuizRank;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class QuizRankAdapter extends BaseAdapter {
	private AppContext appContext = null;
	private List<QuizRank> rankList = null;

	public List<QuizRank> getRankList() {
		return rankList;
	}

	public void setRankList(List<QuizRank> rankList) {
		this.rankList = rankList;
	}

	public QuizRankAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public int getCount() {
		return this.rankList != null ? this.rankList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(
					R.layout.page_quiz_rank_item, null);
			holder = new ViewHolder();
			holder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);
			holder.ivUser = (CircleImageView) convertView
					.findViewById(R.id.ivUser);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			holder.ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
			holder.tvJggold = (TextView) convertView.findViewById(R.id.tvJggold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QuizRank qtRank = rankList.get(position);
		int resId; //等级排名的背景图
		// Only the first three positions get their own badge backgrounds; every later row shares
		// icon_rank.
		switch (position) {
		case 0:
			resId = R.drawable.icon_rank_1;
			break;
		case 1:
			resId = R.drawable.icon_rank_2;
			break;
		case 2:
			resId = R.drawable.icon_rank_3;
			break;
		default:
			resId = R.drawable.icon_rank;
			break;
		}
		holder.tvRank.setBackgroundResource(resId);
		// Position 0 shows as 1 and position 9 as 10.
		holder.tvRank.setText(String.valueOf(position +1));
		appContext.setImageView(R.drawable.user_portrait, qtRank.getLogo(),
				holder.ivUser);
		holder.tvUserName.setText(qtRank.getName());
		
		// Only a vip value of exactly 1 shows the mark; any other value hides it with GONE so it
		// takes no space.
		if(qtRank.getVip()==1){
			holder.ivVip.setVisibility(View.VISIBLE);
		}else{
			holder.ivVip.setVisibility(View.GONE);
		}
		
		// The pattern always prints two decimals and appends the trailing characters as a literal
		// suffix. A gold of 12.5 prints as 12.50 followed by the suffix, and 3 prints as 3.00.
		DecimalFormat df = new DecimalFormat("0.00玖果币");
		holder.tvJggold.setText(df.format(qtRank.getGold().doubleValue()));

		return convertView;
	}

	private class ViewHolder {
		TextView tvRank;
		CircleImageView ivUser;
		TextView tvUserName;
		ImageView ivVip;
		TextView tvJggold;
	}
}
