package com.jalrono.train.ixitrain.local.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;

import java.util.List;

/**
 * The rows of the local train and metro lists: a title, a subtitle and a detail line per item.
 */
abstract class LocalRowAdapter<T> extends ArrayAdapter<T> {

    LocalRowAdapter(Context context, List<T> items) {
        super(context, R.layout.row_local_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_local_item, parent, false);
        T item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_local_title)).setText(title(item));
        ((TextView) row.findViewById(R.id.tv_local_subtitle)).setText(subtitle(item));
        TextView detail = (TextView) row.findViewById(R.id.tv_local_detail);
        detail.setText(detail(item));
        detail.setVisibility(detail.length() == 0 ? View.GONE : View.VISIBLE);
        return row;
    }

    abstract String title(T item);

    abstract String subtitle(T item);

    abstract String detail(T item);
}
