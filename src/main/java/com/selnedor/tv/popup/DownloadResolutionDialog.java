package com.selnedor.tv.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnedor.tv.utils.ResolutionUtils;
import com.norvatix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer listing the resolutions a video can be downloaded in (the layout the main app's download
 * dialog shares); a tap goes to the listener with the row's position in the list given.
 */
public class DownloadResolutionDialog extends BaseDialog {

	private List<String> resolutions;
	private AdapterView.OnItemClickListener onResolutionClickListener;
	private ListView lvResolution;

	public void setResolutions(List<String> resolutions) {
		this.resolutions = resolutions;
		if (lvResolution != null) {
			setData();
		}
	}

	public void setOnResolutionClickListener(AdapterView.OnItemClickListener listener) {
		this.onResolutionClickListener = listener;
	}

	public DownloadResolutionDialog(Context context) {
		super(context, R.style.Theme_Dialog_SlideFromBottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);
		initView();
		setData();
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initView() {
		lvResolution = (ListView) findViewById(R.id.resolution_lv);
		lvResolution.setOnItemClickListener(onResolutionClickListener);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void initData() {
	}

	/** Rows show the resolution's label (ResolutionUtils), the list keeps the server's values. */
	@Override
	protected void setData() {
		List<String> names = new ArrayList<>();
		if (resolutions != null) {
			for (String resolution : resolutions) {
				names.add(ResolutionUtils.getFullLabelByValue(resolution));
			}
		}
		lvResolution.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void resetView() {
	}
}
