/*
 * Adapts a list of map search results (PoiItem) to list rows, writing each item's title into the
 * row's title view and its snippet into the address view. Rows come from the layout id given to
 * the constructor and are reused through a ViewHolder kept in each row's tag.
 */
package com.hg.shuke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItem;
import com.hg.shuke.R;

import java.util.List;

/**
 * SearchResultAdapter.地点搜索结果，每行显示名称和地址
 */
public class SearchResultAdapter extends ArrayAdapter<PoiItem> {

    /**
     * The layout must contain TextViews with ids title and address, or getView fails on the first
     * row.
     */
    private int resourceId;

    private LayoutInflater inflater;

    public SearchResultAdapter(@NonNull Context context, int resource, @NonNull List<PoiItem> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PoiItem item = getItem(position);
        ViewHolder viewHolder;
        // No row to reuse: inflate without attaching, since the list attaches the row itself. A
        // recycled row carries its holder in the tag, so findViewById runs only once per row.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.address = convertView.findViewById(R.id.address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(item.getTitle());
        viewHolder.address.setText(item.getSnippet());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView address;
    }
}
