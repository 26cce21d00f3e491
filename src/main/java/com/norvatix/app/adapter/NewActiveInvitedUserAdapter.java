/*
 * Binds referee users to rows showing a round avatar, a nickname and the user id after an "ID："
 * prefix. The list comes from setRefereeUsers after construction; until then getCount reports zero
 * and no rows are built. getItem always returns null and getItemId always returns 0, so callers
 * read users by position from getRefereeUsers.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.RefereeUser;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.CircleImageView;

import java.util.List;

public class NewActiveInvitedUserAdapter extends BaseAdapter {
	private AppContext appContext = null;
	private List<RefereeUser> refereeUsers = null;

	public List<RefereeUser> getRefereeUsers() {
		return refereeUsers;
	}

	public void setRefereeUsers(List<RefereeUser> refereeUsers) {
		this.refereeUsers = refereeUsers;
	}

	public NewActiveInvitedUserAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public int getCount() {
		return this.refereeUsers != null ? this.refereeUsers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(
					R.layout.page_new_active_invited_user_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivUser = (CircleImageView) convertView
					.findViewById(R.id.ivUser);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvUserId = (TextView) convertView
					.findViewById(R.id.tvUserId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RefereeUser refereeUser = this.refereeUsers.get(position);
		// Passes the mine_photo drawable, the user's logo value and the avatar view to the app
		// context's image helper.
		appContext.setImageView(R.drawable.mine_photo, refereeUser.getLogo(),
				viewHolder.ivUser);
		viewHolder.tvUserName.setText(refereeUser.getNick());
		viewHolder.tvUserId.setText("ID：" + refereeUser.getId());
		return convertView;
	}

	/**
	 * Holds the three child views and is stored as the row tag, so a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		CircleImageView ivUser;
		TextView tvUserName;
		TextView tvUserId;
	}
}
