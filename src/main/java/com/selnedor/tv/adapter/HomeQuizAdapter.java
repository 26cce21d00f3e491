/*
 * Turns quiz summaries into list rows that pair two sides by name and logo, with a status strip,
 * start time, title, bet marker and centre score field. The status key picks one of three styles.
 * Ready and started rows share a bold grey 24sp "VS" and differ only in strip colour. Ended rows
 * show the actual score in plain dark grey at 18sp. Each style colours both the strip background
 * and the LadderView cover, so the two always match.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.model.QuizSummaryModel;
import com.selnedor.tv.utils.EnumUtils;
import com.welvivio.app.utils.ImageUtils;
import com.selnedor.tv.widget.common.LadderView;
import com.norvatix.app.R;

import java.util.List;

public class HomeQuizAdapter extends BaseAdapter {
	private Context mContext;
	private List<QuizSummaryModel> quizList;
	
	public HomeQuizAdapter(Context appContext) {
		mContext = appContext;
	}
	
	public void setQuizList(List<QuizSummaryModel> quizList) {
		this.quizList = quizList;
	}

	@Override
	public int getCount() {
		return quizList == null ? 0 : quizList.size();
	}

	@Override
	public Object getItem(int position) {
		return quizList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_home_quiz_listview_item, null);
			holder = new ViewHolder();
			holder.viewState = convertView.findViewById(R.id.viewState);
			holder.viewStateCover = (LadderView)convertView.findViewById(R.id.viewStateCover);
			holder.tvState = (TextView)convertView.findViewById(R.id.tvState);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.tvBetStatus = (TextView)convertView.findViewById(R.id.tvBetStatus);
			holder.tvAName = (TextView)convertView.findViewById(R.id.tvAName);
			holder.ivALogo = (ImageView)convertView.findViewById(R.id.ivALogo);
			holder.tvBName = (TextView)convertView.findViewById(R.id.tvBName);
			holder.ivBLogo = (ImageView)convertView.findViewById(R.id.ivBLogo);
			holder.tvScore = (TextView)convertView.findViewById(R.id.tvScore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The status is compared against each QuizStatus key in turn. A status matching none of
		// them leaves the strip, label and score as the reused row last set them.
		QuizSummaryModel quiz = quizList.get(position);
		if (quiz.getStatus() == EnumUtils.QuizStatus.READY.getKey()) {
			holder.viewState.setBackgroundResource(R.color.color_green);
			holder.viewStateCover.setColor(mContext.getResources().getColor(R.color.color_green));
			holder.tvState.setText(EnumUtils.QuizStatus.READY.getValue());
			// Bold, colour and size are all set in every branch because a recycled row may arrive
			// styled by another branch.
			holder.tvScore.getPaint().setFakeBoldText(true);
			holder.tvScore.setTextColor(mContext.getResources().getColor(R.color.color_middle_gray));
			// Example: a quiz with status START gets a blue strip, START's label and "VS" at 24sp.
			// Only once its status equals END does the score text replace VS.
			holder.tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			holder.tvScore.setText("VS");
		} else if (quiz.getStatus() == EnumUtils.QuizStatus.START.getKey()) {
			holder.viewState.setBackgroundResource(R.color.color_blue);
			holder.viewStateCover.setColor(mContext.getResources().getColor(R.color.color_blue));
			holder.tvState.setText(EnumUtils.QuizStatus.START.getValue());
			holder.tvScore.getPaint().setFakeBoldText(true);
			holder.tvScore.setTextColor(mContext.getResources().getColor(R.color.color_middle_gray));
			holder.tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			holder.tvScore.setText("VS");
		} else if (quiz.getStatus() == EnumUtils.QuizStatus.END.getKey()) {
			holder.viewState.setBackgroundResource(R.color.color_middle_gray);
			holder.viewStateCover.setColor(mContext.getResources().getColor(R.color.color_middle_gray));
			holder.tvState.setText(EnumUtils.QuizStatus.END.getValue());
			// Bold is turned off here so that a row reused from a ready or started quiz does not
			// keep its bold VS styling.
			holder.tvScore.getPaint().setFakeBoldText(false);
			holder.tvScore.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
			holder.tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			holder.tvScore.setText(quiz.getScore());
		}
		holder.tvTime.setText(quiz.getStartDate());
		holder.tvTitle.setText(quiz.getTitle());
		// Both branches set the visibility, so a recycled row never keeps the bet marker of a quiz
		// it showed earlier.
		if (quiz.getIsBet()) {
			holder.tvBetStatus.setVisibility(View.VISIBLE);
		} else {
			holder.tvBetStatus.setVisibility(View.GONE);
		}
		holder.tvAName.setText(quiz.getAName());
		holder.tvBName.setText(quiz.getBName());
		// Logos load through the three-argument ImageUtils.setImage, without the placeholder
		// drawable that the other adapters pass.
		ImageUtils.setImage(mContext, holder.ivALogo, quiz.getALogo());
		ImageUtils.setImage(mContext, holder.ivBLogo, quiz.getBLogo());
		
		return convertView;
	}
	
	private static class ViewHolder {
		View viewState;
		LadderView viewStateCover;
		TextView tvState;
		TextView tvTime;
		TextView tvTitle;
		TextView tvBetStatus;
		TextView tvAName;
		ImageView ivALogo;
		TextView tvBName;
		ImageView ivBLogo;
		TextView tvScore;
	}

}
