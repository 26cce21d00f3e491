/*
 * Lists storage locations given to the constructor. Each row shows a numbered path plus the
 * available and total space, each divided by 1024 twice and labelled with M. Row views are
 * inflated once and their two text views are cached in an ItemView tag.
 */
package com.norvatix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.Storage;

import java.util.List;

public class StoragePathAdapter extends BaseAdapter {
    private Context mContext;
    private List<Storage> storages;

    public StoragePathAdapter(Context mContext, List<Storage> storages) {
        this.mContext = mContext;
        this.storages = storages;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows.
        return storages == null ? 0 : storages.size();
    }

    @Override
    public Object getItem(int position) {
        return storages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.page_storagepath_listitem, null);
            itemView = new ItemView();
            itemView.pathTextView = (TextView) convertView.findViewById(R.id.storagepath_title);
            itemView.sizeTextView = (TextView) convertView.findViewById(R.id.storagepath_size);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }

        Storage storage = storages.get(position);
        // Numbering starts at 1, so position 0 is shown as "路径1:" followed by its path.
        itemView.pathTextView.setText("路径" + (position + 1) + ":" + storage.getPath());
        // Each size is divided by 1024 twice, that is by 1,048,576, before the M suffix is added.
        itemView.sizeTextView.setText("可用空间：" + storage.getAvailableSize() / 1024 / 1024 +
				"M/总空间：" + storage.getTotalSize()/1024 / 1024 + "M");
        return convertView;
    }

    /**
     * Caches the two text views of a row for reuse.
     */
    class ItemView {
        TextView pathTextView;
        TextView sizeTextView;
    }
}
