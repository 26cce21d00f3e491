/*
 * Binds HomeModuleQuiz matches to cells that show two sides' logos and names, a game logo, a
 * title, a score and a status badge. A match in READY status shows "VS" on a blue badge. Any other
 * status shows the score on a gray badge, labelled START or END. Dividers are chosen by position
 * parity so that cells read as pairs.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.HomeModuleQuiz;
import com.norvatix.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class HomeModuleQuizAdapter extends BaseAdapter {

	private AppContext appContext;
	private List<HomeModuleQuiz> quizList = new ArrayList<HomeModuleQuiz>();

	public HomeModuleQuizAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	public List<HomeModuleQuiz> getQuizList() {
		return quizList;
	}

	public void setQuizList(List<HomeModuleQuiz> quizList) {
		this.quizList = quizList;
	}

	@Override
	public int getCount() {
		return quizList.size();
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
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_quiz_item, null);
			holder = new ViewHolder();
			holder.ivALogo = (ImageView) convertView.findViewById(R.id.ivALogo);
			holder.tvAName = (TextView) convertView.findViewById(R.id.tvAName);
			holder.ivBLogo = (ImageView) convertView.findViewById(R.id.ivBLogo);
			holder.tvBName = (TextView) convertView.findViewById(R.id.tvBName);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.ivGameLogo = (ImageView) convertView.findViewById(R.id.ivGameLogo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.leftDivider = convertView.findViewById(R.id.leftDivider);
			holder.rightDivider = convertView.findViewById(R.id.rightDivider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeModuleQuiz quiz = quizList.get(position);
		// All three logos fall back to user_portrait.
		appContext.setImageView(R.drawable.user_portrait, quiz.getALogo(), holder.ivALogo);
		appContext.setImageView(R.drawable.user_portrait, quiz.getBLogo(), holder.ivBLogo);
		appContext.setImageView(R.drawable.user_portrait, quiz.getGameLogo(), holder.ivGameLogo);
		holder.tvAName.setText(quiz.getAName());
		holder.tvBName.setText(quiz.getBName());
		holder.tvTitle.setText(quiz.getTitle());

		// Only the READY key shows "VS"; any status that is neither READY nor START is labelled
		// END.
		if (quiz.getStatus() == HomeModuleQuiz.QuizStatus.READY.getKey()) {
			holder.tvScore.setText("VS");
			holder.tvStatus.setBackgroundResource(R.drawable.corner_bg_blue);
			holder.tvStatus.setText(HomeModuleQuiz.QuizStatus.READY.getValue());
		} else {
			holder.tvScore.setText(quiz.getScore());
			holder.tvStatus.setBackgroundResource(R.drawable.corner_bg_gray);
			if (quiz.getStatus() == HomeModuleQuiz.QuizStatus.START.getKey()) {
				holder.tvStatus.setText(HomeModuleQuiz.QuizStatus.START.getValue());
			} else {
				holder.tvStatus.setText(HomeModuleQuiz.QuizStatus.END.getValue());
			}
		}

		// Both dividers are hidden first so that a reused cell drops the previous position's
		// divider.
		holder.leftDivider.setVisibility(View.GONE);
		holder.rightDivider.setVisibility(View.GONE);
		// An even position gets a right divider only if a next item exists; an odd position always
		// gets a left divider. With 5 items, position 4 is even and last, so it shows no divider,
		// while position 3 shows its left one.
		if (position % 2 == 0 && position + 1 < quizList.size()) {
			holder.rightDivider.setVisibility(View.VISIBLE);
		} else if (position % 2 == 1) {
			holder.leftDivider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView ivALogo;
		TextView tvAName;
		ImageView ivBLogo;
		TextView tvBName;
		TextView tvScore;
		TextView tvStatus;
		ImageView ivGameLogo;
		TextView tvTitle;
		View leftDivider;
		View rightDivider;
	}

}
