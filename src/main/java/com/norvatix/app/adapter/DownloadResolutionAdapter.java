/*
 * Shows the streams a video can be downloaded in as list rows, one TextView per stream with its
 * short resolution label and its size in MB. The list comes from the constructor or from setUrls,
 * which replaces it, and the adapter reports no rows while it is null. getView reuses recycled
 * rows through a holder kept in each row's tag.
 */
package com.norvatix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.UrlBean;

import java.util.List;

/**
 * The streams a video can be downloaded in, each with its resolution and size, for the download
 * dialog.
 */
public class DownloadResolutionAdapter extends BaseAdapter {
        private List<UrlBean> mUrlBeans;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public DownloadResolutionAdapter(Context context) {
            this(context, null);
        }

        public DownloadResolutionAdapter(Context context, List<UrlBean> urlBeans) {
            mContext = context;
            mUrlBeans = urlBeans;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void setUrls(List<UrlBean> urlBeans) {
            mUrlBeans = urlBeans;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list shows empty rather than failing.
            return mUrlBeans == null ? 0 : mUrlBeans.size();
        }

        @Override
        public UrlBean getItem(int position) {
            return mUrlBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids follow list order and change when setUrls replaces
            // the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.downloadresolution_listitem, null);
                itemView = new ItemView();
                itemView.textView = (TextView) convertView.findViewById(R.id.resolution_list_tv);

                // Keeping the holder in the tag lets recycled rows skip the findViewById lookup.
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            UrlBean urlBean = mUrlBeans.get(position);
            // A stream labelled "高清" with size 120 shows as "高清 120M".
            itemView.textView.setText(urlBean.getShowName() + " " + urlBean.getSize() + "M");
            itemView.textView.setTextColor(mContext.getResources().getColor(R.color.color11));
            return convertView;
        }

        class ItemView {
        	TextView textView;
        }
}
