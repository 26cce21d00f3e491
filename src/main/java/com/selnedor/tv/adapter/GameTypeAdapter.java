/*
 * Feeds a grid of game types: each row shows the type's image, four badges switched on or off by
 * which content kinds the type contains, and the type's name. The name is yellow when the row's id
 * equals the selected id and black otherwise. Callers set the list, and optionally the selected
 * id, before the hosting grid calls getView for each row. A holder stored in the row's tag lets a
 * recycled row skip the view lookups. Until a selection is set, the first list entry's id becomes
 * the selection during rendering.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.model.GameTypeModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

public class GameTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<GameTypeModel> gameTypes;
	/**
	 * -1 means no selection yet. getView replaces it with the first entry's id, and it keeps that
	 * value until setCurGameTypeId is called again.
	 */
	private int curGameTypeId = -1;
	
	public GameTypeAdapter(Context appContext) {
		mContext = appContext;
	}
	
	public void setGameTypes(List<GameTypeModel> gameTypes) {
		this.gameTypes = gameTypes;
	}
	
	public void setCurGameTypeId(int curGameTypeId) {
		this.curGameTypeId = curGameTypeId;
	}
	
	@Override
	public int getCount() {
		return gameTypes == null ? 0 : gameTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return gameTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_switch_gridview_item, null);
			holder = new ViewHolder();
			holder.ivType = (ImageView)convertView.findViewById(R.id.ivType);
			holder.layoutLive = convertView.findViewById(R.id.layoutLive);
			holder.layoutVideo = convertView.findViewById(R.id.layoutVideo);
			holder.layoutNews = convertView.findViewById(R.id.layoutNews);
			holder.layoutQuiz = convertView.findViewById(R.id.layoutQuiz);
			holder.tvType = (TextView)convertView.findViewById(R.id.tvType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		GameTypeModel gameType = gameTypes.get(position);
		ImageUtils.setImage(mContext, holder.ivType, gameType.getImg(), R.drawable.bg_splash);
		// Each badge is set on both paths so a recycled row never keeps badges from the type it
		// showed earlier.
		if (gameType.containsLive()) {
			holder.layoutLive.setVisibility(View.VISIBLE);
		} else {
			holder.layoutLive.setVisibility(View.GONE);
		}
		if (gameType.containsVideo()) {
			holder.layoutVideo.setVisibility(View.VISIBLE);
		} else {
			holder.layoutVideo.setVisibility(View.GONE);
		}
		if (gameType.containsNews()) {
			holder.layoutNews.setVisibility(View.VISIBLE);
		} else {
			holder.layoutNews.setVisibility(View.GONE);
		}
		if (gameType.containsQuiz()) {
			holder.layoutQuiz.setVisibility(View.VISIBLE);
		} else {
			holder.layoutQuiz.setVisibility(View.GONE);
		}
		// Example: with no selection (-1) and a list whose first id is 7, the field becomes 7, so
		// the row with id 7 turns yellow. Later binds keep 7 even after setGameTypes swaps in a
		// new list, because only setCurGameTypeId changes it.
		curGameTypeId = curGameTypeId == -1 ? gameTypes.get(0).getId() : curGameTypeId;
		if (gameType.getId() == curGameTypeId) {
			holder.tvType.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
		} else {
			holder.tvType.setTextColor(mContext.getResources().getColor(R.color.color_black));
		}
		holder.tvType.setText(gameType.getName());
		
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView ivType;
		View layoutLive;
		View layoutVideo;
		View layoutNews;
		View layoutQuiz;
		TextView tvType;
	}

}
