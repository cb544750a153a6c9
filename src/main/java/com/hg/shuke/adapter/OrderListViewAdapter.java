/*
 * Binds a list of OrderBean records to the rows of a list view, one inflated layout per visible
 * row. getView reuses a recycled row through a ViewHolder stored as the view's tag. It then fills
 * the row's text fields from the order, formatting times with DateUtils and amounts to two
 * decimals. Finally it wires a click that opens OrderDetailActivity with the order id. The layout
 * id passed to the constructor must contain every view id looked up in getView.
 */
package com.hg.shuke.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hg.shuke.R;
import com.hg.shuke.activity.OrderDetailActivity;
import com.hg.shuke.bean.OrderBean;
import com.hg.shuke.utils.DateUtils;

import java.util.List;

/**
 * OrderListViewAdapter.
 */
public class OrderListViewAdapter extends ArrayAdapter<OrderBean> {

    private int resourceId;

    private LayoutInflater inflater;

    public OrderListViewAdapter(@NonNull Context context,
                                      int resource,
                                      @NonNull List<OrderBean> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OrderBean item = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up only once; later binds read them back from the tag instead of
        // searching the tree again.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
            viewHolder  = new ViewHolder();
            viewHolder.startAddress = convertView.findViewById(R.id.start_address);
            viewHolder.endAddress = convertView.findViewById(R.id.end_address);
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.startTime = convertView.findViewById(R.id.start_time);
            viewHolder.endTime = convertView.findViewById(R.id.end_time);
            viewHolder.distance = convertView.findViewById(R.id.distance);
            viewHolder.money = convertView.findViewById(R.id.money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)  convertView.getTag();
        }
        // Both branches are needed because a recycled row keeps the date visibility set for the
        // order it showed before.
        if (item.isShowDate()) {
            viewHolder.date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.date.setVisibility(View.GONE);
        }
        viewHolder.startAddress.setText(item.getStartAddress());
        viewHolder.endAddress.setText(item.getEndAddress());
        viewHolder.date.setText(item.getDate());
        viewHolder.startTime.setText(DateUtils.longToDate(item.getStartTime(), DateUtils.DATE_E2));
        viewHolder.endTime.setText(DateUtils.longToDate(item.getEndTime(), DateUtils.DATE_E2));
        viewHolder.distance.setText(String.format("%.2f", item.getDistance() / 1000));
        // Money is divided by 100.0F and printed with two decimals, e.g. 1234 shows as "12.34".
        viewHolder.money.setText(String.format("%.2f", item.getMoney() / 100.0F));

        // 查看订单详情
        convertView.findViewById(R.id.order_item).setOnClickListener(v -> {
            // The lambda captures this bind's item, and the listener set on every bind replaces
            // the old one, so a recycled row opens the order it now shows.
            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
            intent.putExtra("id", item.getId());
            getContext().startActivity(intent);
        });

        return convertView;
    }

    class ViewHolder {
        TextView startAddress;
        TextView endAddress;
        TextView date;
        TextView startTime;
        TextView endTime;
        TextView distance;
        TextView money;
    }
}
