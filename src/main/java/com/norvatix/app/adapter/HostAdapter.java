/*
 * Lists hot hosts with rank, avatar, name, count, subscriber total, up to three tags and a
 * subscribe toggle. When the user is logged in, a tap on subscribe calls postsubscribe or
 * delsubscribe depending on the host's issub and updates issub on success. Every outcome is
 * reported as a code to the Handler given to the constructor: 1/-1 for subscribe, 2/-2 for
 * unsubscribe, 3 when not logged in, 4 for the more button. The adapter never calls
 * notifyDataSetChanged, so the subscribe icon changes only when getView runs again.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;
import com.norvatix.app.bean.Host;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cz.msebera.android.httpclient.Header;

/*
 * 显示热门主播
 */
public class HostAdapter extends BaseAdapter {
	private AppContext appContext;
	/**
	 * Receives every result code, so it must not be null.
	 */
	private Handler postSubscribeHandler;

	/**
	 * Replaced by the constructor's list, which may be null; getCount treats null as 0.
	 */
	private List<Host> hosts=new ArrayList<Host>();
	
	/**
	 * Seven ARGB text colours for tags; random.nextInt(7) below matches this length.
	 */
	private int[] COLOR={0xFFFA5D5D,0xFFD75DFA,0xFFFF801A,0xFF36EE84,0xFF5DAEFA,0xFF6E3FE6,0xFFFF5400};

	public HostAdapter(AppContext context, List<Host> list, Handler handler) {
		hosts = list;
		this.appContext = context;
		postSubscribeHandler = handler;
	}

	@Override
	public int getCount() {
		return hosts == null ? 0 : hosts.size();
	}

	@Override
	public Object getItem(int position) {
		return hosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public List<Host> getListHosts() {
		return hosts;
	}

	public void setListHosts(List<Host> listHosts) {
		this.hosts = listHosts;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater  inflate = LayoutInflater.from(appContext);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.page_hot_host, null);
			holder = new ViewHolder();
			holder.hostAppleNumberTv = (TextView) convertView.findViewById(R.id.host_apple_number);
			holder.hostPosterImg = (CircleImageView) convertView.findViewById(R.id.host_poster_img);
			holder.hostRankIV = (ImageView) convertView.findViewById(R.id.host_rank_img);
			holder.hostRankTV = (TextView) convertView.findViewById(R.id.host_rank);
			holder.hostSubNumber = (TextView) convertView.findViewById(R.id.host_subscribe_count_tv);
			holder.hostSubscribeIV = (ImageView) convertView.findViewById(R.id.host_subscribe);
			holder.posterName = (TextView) convertView.findViewById(R.id.host_postername);
			holder.tag1 = (TextView) convertView.findViewById(R.id.tag_tv1);
			holder.tag2 = (TextView) convertView.findViewById(R.id.tag_tv2);
			holder.tag3 = (TextView) convertView.findViewById(R.id.tag_tv3);
			holder.hostMore = (ImageView) convertView.findViewById(R.id.host_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listeners below capture this host. They are set again on each bind, so the buttons
		// of a reused row act on the current host.
		Host host = (Host) getItem(position);
		
		/*
		 * 关注按钮事件
		 */
		holder.hostSubscribeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (appContext.isLogin()) {
					Map<String, Object> param = new HashMap<String, Object>();
					// The request carries the login id, the token and the host's id.
					param.put("user_id", appContext.getLoginId());
					param.put("user_token", appContext.getLoginToken());
					param.put("posterid", host.getId());
					// An issub of 0 sends postsubscribe; any other value sends delsubscribe.
					if (host.getIssub() == 0) {
						AppClient.get("https://api.videoapp.example/api/action=postsubscribe", param, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postsubscribe");
								JSONObject json = JSON.parseObject(new String(responseBody));
								// A reply without a "success" key sends no message at all, and
								// issub stays unchanged.
								if (json.containsKey("success")) {
									int status = json.getIntValue("success");
									if (status == 1) {
										host.setIssub(1);
									}
									// success 1 sets issub to 1 and sends 1; any other value, such
									// as 0, sends -1.
									Message msg = postSubscribeHandler.obtainMessage(status == 1 ? 1 : -1);
									postSubscribeHandler.sendMessage(msg);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
								// An HTTP or network failure sends -1 and leaves issub as it was.
								postSubscribeHandler.sendEmptyMessage(-1);
							}

						});
					} else {
						AppClient.get("https://api.videoapp.example/api/action=delsubscribe", param, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delsubscribe");
								JSONObject json = JSON.parseObject(new String(responseBody));
								if (json.containsKey("success")) {
									int status = json.getIntValue("success");
									if (status == 1) {
										host.setIssub(0);
									}
									// success 1 clears issub and sends 2; anything else sends -2.
									Message msg = postSubscribeHandler.obtainMessage(status == 1 ? 2 : -2);
									postSubscribeHandler.sendMessage(msg);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
								postSubscribeHandler.sendEmptyMessage(-2);
							}

						});
					}
				} else {
					// Not logged in: no request is made, only code 3.
					postSubscribeHandler.sendEmptyMessage(3); // 前往登录
				}
			}
		});

		// “更多”属性按钮
		holder.hostMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Code 4 carries neither the position nor the host.
				postSubscribeHandler.sendEmptyMessage(4); //更多
			}
		});
				
		// Prefixing "" makes a String; setText with a bare int would treat the number as a
		// resource id.
		holder.hostAppleNumberTv.setText("" + host.getAccount());
		holder.posterName.setText(host.getName());
		
		// All three tags are hidden first; the switch shows only as many as the host has.
		holder.tag1.setVisibility(View.GONE);
		holder.tag2.setVisibility(View.GONE);
		holder.tag3.setVisibility(View.GONE);
		// A new Random on each bind means tag colours change whenever the row is rebound.
		Random random = new Random();
		if (host.getTag() != null) {
			// Lists of size 1 to 3 fill tag1 to tagN in order. A size of 0 or more than 3 hits
			// default, so 4 tags show none.
			switch (host.getTag().size()) {
			case 1:
				holder.tag1.setText(host.getTag().get(0));
				holder.tag1.setTextColor(COLOR[random.nextInt(7)]);
				holder.tag1.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.tag2.setText(host.getTag().get(1));
				holder.tag2.setTextColor(COLOR[random.nextInt(7)]);
				holder.tag2.setVisibility(View.VISIBLE);
				holder.tag1.setText(host.getTag().get(0));
				holder.tag1.setTextColor(COLOR[random.nextInt(7)]);
				holder.tag1.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.tag3.setText(host.getTag().get(2));
				holder.tag3.setTextColor(COLOR[random.nextInt(7)]);
				holder.tag3.setVisibility(View.VISIBLE);
				holder.tag2.setText(host.getTag().get(1));
				holder.tag2.setTextColor(COLOR[random.nextInt(7)]);
				holder.tag2.setVisibility(View.VISIBLE);
				holder.tag1.setText(host.getTag().get(0));
				holder.tag1.setTextColor(COLOR[random.nextInt(7)]);
				holder.tag1.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

		// Logo Image
		appContext.setImageView(R.drawable.user_portrait, host.getLogoUrl(), holder.hostPosterImg);

		// The icon reflects issub at bind time.
		if (host.getIssub() == 0)// 未订阅
			holder.hostSubscribeIV.setImageResource(R.drawable.icon_detail_book);
		else // 已订阅
			holder.hostSubscribeIV.setImageResource(R.drawable.icon_detail_booked);

		// Positions 0 to 2 show the apple01 to apple03 images with blank text. From position 3 on,
		// the image is hidden and the 1-based rank is shown, so position 3 reads "4".
		switch (position) {
		case 0:
			holder.hostRankIV.setVisibility(View.VISIBLE);
			holder.hostRankIV.setImageResource(R.drawable.apple01);
			holder.hostRankTV.setText("");
			holder.hostRankTV.setBackgroundColor(appContext.getResources().getColor(R.color.full_transparent));
			break;
		case 1:
			holder.hostRankIV.setVisibility(View.VISIBLE);
			holder.hostRankIV.setImageResource(R.drawable.apple02);
			holder.hostRankTV.setText("");
			holder.hostRankTV.setBackgroundColor(appContext.getResources().getColor(R.color.full_transparent));
			break;
		case 2:
			holder.hostRankIV.setVisibility(View.VISIBLE);
			holder.hostRankIV.setImageResource(R.drawable.apple03);
			holder.hostRankTV.setText("");
			holder.hostRankTV.setBackgroundColor(appContext.getResources().getColor(R.color.full_transparent));
			break;
		default:
			holder.hostRankIV.setVisibility(View.GONE);
			holder.hostRankTV.setText("" + (position + 1));
			holder.hostRankTV.setTextColor(appContext.getResources().getColor(R.color.color2));
			holder.hostRankTV.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.apple00));
			break;
		}
		// A subnumber of 50 displays as "关注:50人".
		holder.hostSubNumber.setText("关注:" + host.getSubnumber() + "人");

		return convertView;
	}


	// @内容视图
	class ViewHolder {
		TextView posterName;
		TextView hostAppleNumberTv;
		ImageView hostSubscribeIV;
		ImageView hostRankIV;
		TextView hostRankTV;
		TextView hostSubNumber;
		CircleImageView hostPosterImg;
		TextView tag1, tag2, tag3;
		ImageView hostMore;
	}
}
