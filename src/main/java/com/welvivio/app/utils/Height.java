/*
 * Measures list rows and views so a ListView can be sized to show all of its rows, and logs the
 * screen size and density in several ways. Each measure call passes 0, 0, which is an UNSPECIFIED
 * MeasureSpec, so every view reports the height it wants with no limit.
 */
package com.welvivio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Height {
	
	private static final String TAG = "Height";
	
	public static int getListItemHeight(ListView lv) {
		Adapter adapter = lv.getAdapter();
		
		// A null or empty adapter has no first row to measure, so the method throws rather than
		// returning 0.
		if (adapter == null || adapter.getCount() < 1) {
			throw new IllegalArgumentException();
		}
		
		// Only row 0 is measured, so the result stands for every row only when all rows have the
		// same height.
		View item = adapter.getView(0, null, lv);
        item.measure(0, 0); 
        return item.getMeasuredHeight();   
	}
	
	public static int getViewHeight(View v) {
		v.measure(0, 0);
		return v.getMeasuredHeight();
	}
	
	public static void setListViewHeight(ListView lv) {    
        ListAdapter la = lv.getAdapter();     
        // Only a null adapter throws here; an empty one gives a height of 0.
        if (la == null ) {
            throw new IllegalArgumentException();
        }

        int totalHeight = 0;     
        int count = la.getCount();
        
        for (int i = 0; i < count; i++) {
            View item = la.getView(i, null, lv);
            item.measure(0, 0); 
            totalHeight += item.getMeasuredHeight();
            // One divider is added per row, e.g. 3 rows of 50 px with a 2 px divider give 3 × 52 =
            // 156 px.
            totalHeight += lv.getDividerHeight();  
        }     
             
        ViewGroup.LayoutParams params = lv.getLayoutParams();      
        // The new height takes effect through setLayoutParams, which requests a fresh layout.
        params.height = totalHeight;     
        lv.setLayoutParams(params);    
	}
	
	/**
	 * Only logs, at error level, and returns nothing. The Context must be an Activity, or the
	 * casts throw ClassCastException.
	 */
	public static void getScreenParam(Context context) {
		// 屏幕宽度（像素）  
	    int screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();  
	    // 屏幕高度（像素）  
	    int screenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();  
	    Log.e(TAG + "  getDefaultDisplay", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);
	     
	    DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
	    // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）  
	    float density = dm.density;
	    // 屏幕密度（每寸像素：120/160/240/320）  
	    int densityDPI = dm.densityDpi;
	    // 水平方向每英寸物理像素  
	    float xdpi = dm.xdpi;
	    // 垂直方向每英寸物理像素  
	    float ydpi = dm.ydpi;
		Log.e(TAG + "  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		Log.e(TAG + "  DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);

	    // The pixel size is read again, this time from the resources' metrics rather than from the
	    // Display.
	    screenWidth = dm.widthPixels;  
	    screenHeight = dm.heightPixels;
	    Log.e(TAG + "  DisplayMetrics(111)", "screenWidth=" + screenWidth+ "; screenHeight=" + screenHeight);

		DisplayMetrics dm2 = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm2);
		density = dm2.density;
		densityDPI = dm2.densityDpi;
		xdpi = dm2.xdpi;
		ydpi = dm2.ydpi;
		Log.e(TAG + "  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		Log.e(TAG + "  DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);
		
	    screenWidth = dm2.widthPixels;  
	    screenHeight = dm2.heightPixels; 
	    Log.e(TAG + "  DisplayMetrics(222)", "screenWidthDip=" + screenWidth + "; screenHeightDip=" + screenHeight);
	   
	    // 屏幕宽度  
	    screenWidth = (int) (dm2.widthPixels * density + 0.5f);
	    // 屏幕高度  
	    screenHeight = (int) (dm2.heightPixels * density + 0.5f);
	    Log.e(TAG + "  DisplayMetrics(222)", "screenWidth=" + screenWidth+ "; screenHeight=" + screenHeight);
	}
}
