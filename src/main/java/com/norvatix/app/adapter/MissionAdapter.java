/*
 * Shows missions as rows with an optional section title, a name, a bonus text and one action
 * button whose label and background follow the mission state 0, 1 or 2. A button click reads the
 * row position from the button's tag and looks the mission up through getItem. For state 1 it
 * passes the claim to the owning screen's Handler as a message, and for the other states it only
 * shows a toast. The adapter never changes a mission's state itself; the list can be swapped whole
 * with setMissions.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.app.bean.Mission;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.FreeTaskActivity;

import java.util.List;

public class MissionAdapter extends BaseAdapter {
	private static final String TAG = "MissionAdapter";
	/**
	 * Must not be null: getCount and getView call it directly. It is replaced whole by
	 * setMissions.
	 */
	private List<Mission> missions;
	private AppContext appContext;
	private Handler mHandler;
	/**
	 * Button backgrounds indexed by mission state, so entries 0, 1 and 2 match the three cases in
	 * getView.
	 */
	private static final int[] opRes = {R.drawable.vip_background,
		R.drawable.vip_background2,R.drawable.vip_background3};
	public MissionAdapter(AppContext appContext,List<Mission> missions,Handler mHandler) {
		this.appContext = appContext;
		this.missions = missions;
		this.mHandler=mHandler;
	}

	@Override
	public int getCount() {
		return missions.size();
	}

	@Override
	public Object getItem(int position) {
		return missions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Mission> getMissions() {
		return missions;
	}

	public void setMissions(List<Mission> missions) {
		this.missions = missions;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemView itemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(
					R.layout.page_task_listitem, null);
			itemView = new ItemView();

			itemView.missionView = convertView
					.findViewById(R.id.freegold_list_content);
			itemView.titleTextView = (TextView) convertView
					.findViewById(R.id.freegold_list_title);
			itemView.nameTextView = (TextView) convertView
					.findViewById(R.id.freegold_list_name);
			itemView.bonusTextView = (TextView) convertView
					.findViewById(R.id.freegold_list_bonus);
			itemView.opButton = (Button) convertView
					.findViewById(R.id.freegold_list_btn);
			// The listener is made once per inflated view and survives recycling, so it cannot
			// capture a position. It reads the position from the button tag that getView sets
			// last.
			itemView.opButton.setOnClickListener(new View.OnClickListener() {
				// Debounce per listener: a click within 1000 ms of the last accepted click is
				// dropped. For clicks at t, t+600 and t+1200 ms, the first and third are accepted
				// and the second is ignored.
				long lastClick=0;
				@Override
				public void onClick(View v) {
		        	if((System.currentTimeMillis()- lastClick)>=1000){
		        		lastClick=System.currentTimeMillis();
		        	}else{
		        		return;
		        	}
					int position = (Integer)v.getTag();
					// Looks the mission up at click time, so it reads whatever list setMissions
					// last installed.
					Mission mission = (Mission)MissionAdapter.this.getItem(position);
					
					// States 0 and 2 only show a toast; only state 1 sends message MSG_COMPLETE_MISSION with the
					// mission id as arg1 and the position as arg2.
					switch (mission.getState()) {
					case 0:
						appContext.toast("您还没有完成任务列，加油哦！",Toast.LENGTH_SHORT);
						break;
						
					case 1:
						Message msg = mHandler.obtainMessage(FreeTaskActivity.MSG_COMPLETE_MISSION, mission.getId(), position);
						mHandler.sendMessage(msg);
						break;
					case 2:
						appContext.toast("不能重复领取奖励了哦！",Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				}
			});
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		// Only missions flagged first show the title, so titles act as group headers. Other rows
		// use GONE so the hidden title takes no space.
		Mission mission = missions.get(position);
		if (mission.isFirst()) {
			itemView.titleTextView.setVisibility(View.VISIBLE);
			itemView.titleTextView.setText(mission.getTitle());
		} else {
			itemView.titleTextView.setVisibility(View.GONE);
		}
		itemView.nameTextView.setText(mission.getName());
		itemView.bonusTextView.setText(mission.getBonus());

		// A state other than 0, 1 or 2 leaves the button text and background from whichever row
		// this recycled view showed before.
		switch (mission.getState()) {
		case 0:
			itemView.opButton.setText("未完成");
			itemView.opButton.setBackgroundDrawable(appContext.getResources().getDrawable(opRes[0]));
			break;

		case 1:
			itemView.opButton.setText("领取");
			itemView.opButton.setBackgroundDrawable(appContext.getResources().getDrawable(opRes[1]));
			
			break;
		case 2:
			itemView.opButton.setText("已领取");
			itemView.opButton.setBackgroundDrawable(appContext.getResources().getDrawable(opRes[2]));
			break;
		default:
			break;
		}
		// Set on every bind, because a recycled button still carries the position of the row it
		// showed before.
		itemView.opButton.setTag(position);
		return convertView;
	}

	/**
	 * Holds the row's child views and is stored as the row tag, so recycled rows skip
	 * findViewById.
	 */
	public class ItemView {
		View missionView;
		TextView titleTextView;
		TextView nameTextView;
		TextView bonusTextView;
		Button opButton;
	}
}
