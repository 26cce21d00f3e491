/*
 * Abstract base for the app's dialogs. Both constructors set a theme: a default one or one the
 * caller passes. Each keeps the given context, casts its application context to AppContext and
 * takes the DBManager from it. Subclasses inherit these fields and implement the four view and
 * data hooks.
 */
package com.selnedor.tv.popup;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.db.DBManager;
import com.norvatix.app.R;

public abstract class BaseDialog extends AppCompatDialog {

	protected AppContext appContext = null ;
	protected Context mContext = null ;
	protected DBManager dbManager = null ;

	public BaseDialog(Context context) {
		super(context , R.style.Theme_Dialog) ;
		this.mContext = context ;
		// The cast needs the application object to be an AppContext, or construction throws a
		// ClassCastException.
		this.appContext = (AppContext) context.getApplicationContext();
		this.dbManager = this.appContext.getDbManager() ;
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.mContext = context ;
		this.appContext = (AppContext) context.getApplicationContext();
		this.dbManager = this.appContext.getDbManager() ;
	}

	protected abstract void initView() ;

	protected abstract void initData() ;

	protected abstract void setData() ;

	protected abstract void resetView() ;

}
