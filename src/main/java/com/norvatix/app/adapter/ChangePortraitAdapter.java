/*
 * Shows a grid of portraits the user can pick from and marks which one is current. Each cell shows
 * either an upload icon or a loaded image, reusing views through a holder in the tag. The mark
 * follows a chosen position when one is set, and otherwise each portrait's own current flag.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvatix.app.R;
import com.norvatix.app.bean.Portrait;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class ChangePortraitAdapter extends BaseAdapter {

	private static final String TAG = "ChangePortrait";

	/**
	 * The list is kept by reference, and getCount fails if it is null.
	 */
	private List<Portrait> portraits; // 用户头像列表
	private AppContext context;
	/**
	 * -1 means nothing has been picked yet, so each portrait's own flag decides the mark.
	 */
	private int curPosition = -1; // 用户当前头像位置

	public ChangePortraitAdapter(AppContext context, List<Portrait> portraits) {
		this.context = context;
		this.portraits = portraits;
	}

	@Override
	public int getCount() {

		return portraits.size();
	}

	@Override
	public Object getItem(int position) {

		return portraits.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	public List<Portrait> getPortraits() {
		return portraits;
	}

	public void setPortraits(List<Portrait> portraits) {
		this.portraits = portraits;
	}
	
	public int getCurPosition() {
		return curPosition;
	}

	/**
	 * Does not refresh the grid; call notifyDataSetChanged afterwards so the mark moves.
	 */
	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// Only a null view is inflated; every cell uses the same layout, so any recycled view
		// carries this holder.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(
					R.layout.page_changeportrait_griditem, null);
			itemView = new ItemView();
			itemView.portraitImageView = (ImageView) convertView.findViewById(R.id.change_portrait_img);
			itemView.curImageView = (ImageView) convertView.findViewById(R.id.change_portrait_cur);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// An entry whose URL is the string local is the upload cell and shows the upload icon
		// instead of loading an image.
		Portrait portrait = portraits.get(position);
		//"local" 项显示上传图标
		if (portrait.getImgUrl().equals("local")) {
			itemView.portraitImageView.setImageResource(R.drawable.uploadphoto);
		}else {
			context.setImageView(R.drawable.user_portrait, portrait.getImgUrl(), itemView.portraitImageView);
		}
		// 未选择位置时使用头像自带的当前标记
		if (curPosition != -1) {
			// With a chosen position, only that cell is marked; for example curPosition 2 marks
			// position 2 even if another portrait has its current flag set.
			if (curPosition == position) {
				itemView.curImageView.setVisibility(View.VISIBLE);
			} else {
				itemView.curImageView.setVisibility(View.GONE);
			}
		} else if (portrait.isCur()) {
			// With no chosen position, the portrait's own flag decides, so more than one cell can
			// be marked if several flags are set.
			itemView.curImageView.setVisibility(View.VISIBLE);
		} else {
			itemView.curImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ItemView {
		ImageView portraitImageView;
		ImageView curImageView;
	}
}
