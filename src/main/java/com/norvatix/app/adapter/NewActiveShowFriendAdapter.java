/*
 * Lists referred users, each row showing a round portrait loaded from the user's logo, the
 * nickname and an id line. Rows are recycled through a GroupItem holder stored as the view's tag.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.NewActiveRefereeUser;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.CircleImageView;

import java.util.List;

public class NewActiveShowFriendAdapter extends BaseAdapter {
	private AppContext appContext = null;
	private List<NewActiveRefereeUser> refereeUsers = null;

	public NewActiveShowFriendAdapter(AppContext appContext, List<NewActiveRefereeUser> refereeUsers){
		this.appContext = appContext;
		this.refereeUsers = refereeUsers;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so getView is never asked for a position in that case.
		return (refereeUsers != null ? refereeUsers.size() : 0);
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
		GroupItem groupItem = null;
		if (convertView == null){
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_new_active_show_friend_listitem, null);
			
			groupItem = new GroupItem();
			groupItem.portrait = (CircleImageView)convertView.findViewById(R.id.new_active_show_friend_listitem_portrait);
			groupItem.username = (TextView)convertView.findViewById(R.id.new_active_show_friend_listitem_name);
			groupItem.invitationId = (TextView)convertView.findViewById(R.id.new_active_show_friend_listitem_id);

			convertView.setTag(groupItem);
		}else{
			groupItem = (GroupItem) convertView.getTag();
		}
		// Every field is rebound on each call, so a recycled row shows only this user's data.
		NewActiveRefereeUser refereeUser = refereeUsers.get(position);
		appContext.setImageView(-1, refereeUser.getLogo(), groupItem.portrait);
		groupItem.username.setText(refereeUser.getNick());
		// The user's id is appended as text to a fixed prefix rather than added to it. For
		// example, id 5 shows as "ID:365287105".
		groupItem.invitationId.setText("ID:36528710" + String.valueOf(refereeUser.getId()));
		return convertView;
	}

	private class GroupItem {
		CircleImageView portrait;//头像
		TextView username;//用户名
		TextView invitationId;//邀请码
	}
}
