/*
 * Feeds album rows to a list or grid. setAlbums replaces the backing list, and getView inflates a
 * row only when none is recycled. It then passes the album's picture url, with the
 * default_carousel drawable, to AppContext.setImageView and sets the album's name.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.HomeModuleAlbum;
import com.norvatix.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the albums of a home-page module, in a row: picture and name.
 */
public class HomeModuleAlbumAdapter extends BaseAdapter {

	private AppContext appContext;
	/**
	 * The list starts empty, so getCount returns 0 before setAlbums is called.
	 */
	private List<HomeModuleAlbum> albums = new ArrayList<HomeModuleAlbum>();

	public HomeModuleAlbumAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * The given list is kept by reference rather than copied, and the adapter is not notified.
	 */
	public void setAlbums(List<HomeModuleAlbum> albums) {
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The image and name views are looked up on every call, because no holder is kept in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_album_item, null);
		}
		HomeModuleAlbum album = albums.get(position);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		appContext.setImageView(R.drawable.default_carousel, album.getImg(), ivImage);
		((TextView) convertView.findViewById(R.id.tvName)).setText(album.getName());
		return convertView;
	}
}
