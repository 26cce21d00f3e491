/*
 * Abstract base that stores the app context, a layout inflater and a handler for subclasses;
 * subclasses still supply the count, item and view methods of BaseAdapter.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.norvatix.app.core.AppContext;

public abstract class JGBaseAdapter extends BaseAdapter {
	protected AppContext appContext;
	protected LayoutInflater mLayoutInflater;
	protected Handler mHandler;
	
	public JGBaseAdapter(AppContext appContext, LayoutInflater mLayoutInflater,
			Handler mHandler) {
		super();
		this.appContext = appContext;
		this.mLayoutInflater = mLayoutInflater;
		this.mHandler = mHandler;
	}

}
