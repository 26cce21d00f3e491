/*
 * Feeds a SpanVariableGridView with game-type cells. Each GameType becomes one of three kinds of
 * cell: a blank placeholder, a tip cell spanning colCount columns, or a one-column cell with an
 * icon and a name. getView reuses a holder-tagged view and builds fresh span layout params on
 * every call. It also highlights the cell whose gtype equals curGameType. The setters only store
 * values and never call notifyDataSetChanged, so callers must set types, colCount and curGameType
 * before the grid next asks for views.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.cooldraganddrop.SpanVariableGridView;

import java.util.List;

public class DynamicGameTypeAdapter extends BaseAdapter implements SpanVariableGridView.CalculateChildrenPosition {

	private AppContext appContext;
	private List<GameType> types;
	/**
	 * Each item's gtype is compared with this value. The empty default never highlights anything,
	 * because items with an empty gtype take the placeholder branch before the comparison.
	 */
	private String curGameType = "";	// 当前所选游戏类型
	/**
	 * Span given to tip cells so that they fill a whole row; the other cells always span 1.
	 */
	private int colCount = 3;

	public List<GameType> getTypes() {
		return types;
	}

	public void setTypes(List<GameType> types) {
		this.types = types;
	}

	public String getCurGameType() {
		return curGameType;
	}

	public void setCurGameType(String curGameType) {
		this.curGameType = curGameType;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public DynamicGameTypeAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report 0, so the grid never calls getItem or getView
		// on a missing list.
		return (types == null || types.size() == 0) ? 0 : types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
		    GridViewItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(appContext).inflate(R.layout.page_game_type_grid_view_item, null);
				holder = new GridViewItemHolder();
				holder.layoutItem = convertView.findViewById(R.id.layoutItem);
				holder.layoutTip = convertView.findViewById(R.id.layoutTip);
				holder.ivGameType = (ImageView) convertView.findViewById(R.id.ivGameType);
				holder.tvGameType = (TextView) convertView.findViewById(R.id.tvGameType);
				convertView.setTag(holder);
			} else {
				holder = (GridViewItemHolder) convertView.getTag();
			}
			GameType type = types.get(position);
			// Views inflated with a null parent have no layout params yet, so a wrap-content pair
			// is made. Wrapping it in new span params on every call keeps a reused view from
			// carrying the previous position's span.
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			SpanVariableGridView.LayoutParams lpItem = new SpanVariableGridView.LayoutParams(lp);
			// Resets the background first so that a reused view that was highlighted does not stay
			// gray in the placeholder or tip branches.
			convertView.setBackgroundColor(appContext.getResources().getColor(R.color.full_transparent));
			// 如果gtype为空，表示此项只占位用
			if (type.getGtype() == null || "".equals(type.getGtype())) {
				// A placeholder still occupies one grid slot. Its image and text are blanked so
				// that a reused view shows none of the previous item's content.
				lpItem.span = 1;
				convertView.setLayoutParams(lpItem);
				// item布局
				holder.layoutItem.setVisibility(View.VISIBLE);
				holder.layoutTip.setVisibility(View.GONE);
				// 图片
				holder.ivGameType.setImageResource(R.color.full_transparent);
				holder.tvGameType.setText("");
			} else {
				if (type.isTip()) {
					// With colCount 3, a tip cell spans 3 columns and takes the whole row; its
					// normal item layout is hidden.
					lpItem.span = colCount;
					convertView.setLayoutParams(lpItem);
					holder.layoutItem.setVisibility(View.GONE);
					holder.layoutTip.setVisibility(View.VISIBLE);
				} else {
					lpItem.span = 1;
					convertView.setLayoutParams(lpItem);
					// item布局
					holder.layoutItem.setVisibility(View.VISIBLE);
					holder.layoutTip.setVisibility(View.GONE);
					// 图片
					String img = type.getImg();
					// Values starting with "http" are loaded through setImageView with
					// user_portrait as the default. Any other value is looked up by name as a
					// drawable in this app's package.
					if (img.startsWith("http")) {
						appContext.setImageView(R.drawable.user_portrait, img, holder.ivGameType);
					} else {
						int resId = appContext.getResources().getIdentifier(img, "drawable", appContext.getApplicationInfo().packageName);
						holder.ivGameType.setImageResource(resId);
					}
					// 文字
					holder.tvGameType.setText(type.getName());
					// 当前所选游戏项背景色
					if (type.getGtype().equals(curGameType)) {
						convertView.setBackgroundColor(appContext.getResources().getColor(R.color.color_bright_gray));	// 当前所选游戏背景色
					} else {
						convertView.setBackgroundColor(appContext.getResources().getColor(R.color.full_transparent));	// 非当前所选游戏默认背景色
					}
				}
			}
		} catch (Exception e) {
			// Any exception thrown while binding is printed, and the view is returned as far as it
			// was bound.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Position callback from SpanVariableGridView; the empty body ignores row and column.
	 */
	@Override
	public void onCalculatePosition(View view, int position, int row, int column) {
	}

	/**
	 * Caches the four child views of each inflated cell, stored as the view's tag.
	 */
	private class GridViewItemHolder {
		View layoutItem, layoutTip;
		ImageView ivGameType;
		TextView tvGameType;
	}

}
