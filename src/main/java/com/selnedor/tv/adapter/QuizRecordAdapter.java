/*
 * Shows quiz bet records as rows with both sides' logos and names, the score, a title coloured by
 * quiz status, the status label, the chosen option, the stake and the bet time. Records flagged as
 * prized reveal the result label and info with odds and prize amount. Other records hide those
 * views and show the failure text instead. A holder tagged on each inflated row caches the fifteen
 * view lookups.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.model.QuizRecordModel;
import com.selnedor.tv.utils.EnumUtils;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

public class QuizRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<QuizRecordModel> quizRecords;
	
	public QuizRecordAdapter(Context appContext) {
		this.mContext = appContext;
	}
	
	public void setQuizRecords(List<QuizRecordModel> quizRecords) {
		this.quizRecords = quizRecords;
	}

	@Override
	public int getCount() {
		return quizRecords != null ? quizRecords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return quizRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_quiz_record_listview_item, null);
			holder = new ViewHolder();
			holder.ivALogo = (ImageView)convertView.findViewById(R.id.ivALogo);
			holder.tvAName = (TextView)convertView.findViewById(R.id.tvAName);
			holder.ivBLogo = (ImageView)convertView.findViewById(R.id.ivBLogo);
			holder.tvBName = (TextView)convertView.findViewById(R.id.tvBName);
			holder.tvScore = (TextView)convertView.findViewById(R.id.tvScore);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.tvState = (TextView)convertView.findViewById(R.id.tvState);
			holder.tvBetOption = (TextView)convertView.findViewById(R.id.tvBetOption);
			holder.tvBetAmount = (TextView)convertView.findViewById(R.id.tvBetAmount);
			holder.tvBetTime = (TextView)convertView.findViewById(R.id.tvBetTime);
			holder.layoutResultLabel = convertView.findViewById(R.id.layoutResultLabel);
			holder.layoutResultInfo = convertView.findViewById(R.id.layoutResultInfo);
			holder.tvOdds = (TextView)convertView.findViewById(R.id.tvOdds);
			holder.tvBonus = (TextView)convertView.findViewById(R.id.tvBonus);
			holder.tvFail = (TextView)convertView.findViewById(R.id.tvFail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		QuizRecordModel quizRecord = quizRecords.get(position);
		// Logos load through the three-argument ImageUtils.setImage, without a placeholder
		// drawable.
		ImageUtils.setImage(mContext, holder.ivALogo, quizRecord.getALogo());
		holder.tvAName.setText(quizRecord.getAName());
		ImageUtils.setImage(mContext, holder.ivBLogo, quizRecord.getBLogo());
		holder.tvBName.setText(quizRecord.getBName());
		holder.tvScore.setText(quizRecord.getScore());
		holder.tvTitle.setText(quizRecord.getTitle());
		// The status is read once and used for both the title colour and the label. Green, blue
		// and grey match the ready, started and ended keys. Any other status leaves the colour
		// from the row's previous binding.
		int status = quizRecord.getStatus();
		if (status == EnumUtils.QuizStatus.READY.getKey()) {
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_green));
		} else if (status == EnumUtils.QuizStatus.START.getKey()) {
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_blue));
		} else if (status == EnumUtils.QuizStatus.END.getKey()) {
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_middle_gray));
		}
		// The label comes from getValueByKey rather than from per-branch getValue calls, so it is
		// set even for a status outside the three colour branches.
		holder.tvState.setText(EnumUtils.QuizStatus.getValueByKey(status));
		holder.tvBetOption.setText(quizRecord.getContent());
		holder.tvBetAmount.setText(quizRecord.getBetAmount());
		holder.tvBetTime.setText(quizRecord.getBetTime());
		// Each branch sets the visibility of all three result views, so a recycled row never keeps
		// the other outcome's layout.
		if (quizRecord.getIsPrize()) {
			holder.layoutResultLabel.setVisibility(View.VISIBLE);
			holder.layoutResultInfo.setVisibility(View.VISIBLE);
			holder.tvFail.setVisibility(View.GONE);
			holder.tvOdds.setText(quizRecord.getOdds());
			holder.tvBonus.setText(quizRecord.getPrizeAmount());
		} else {
			// Odds and bonus keep whatever text they last had. Only the visibility of the result
			// label, result info and failure text changes here.
			holder.layoutResultLabel.setVisibility(View.GONE);
			holder.layoutResultInfo.setVisibility(View.GONE);
			holder.tvFail.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView ivALogo;
		TextView tvAName;
		ImageView ivBLogo;
		TextView tvBName;
		TextView tvScore;
		TextView tvTitle;
		TextView tvState;
		TextView tvBetOption;
		TextView tvBetAmount;
		TextView tvBetTime;
		View layoutResultLabel;
		View layoutResultInfo;
		TextView tvOdds;
		TextView tvBonus;
		TextView tvFail;
	}

}
