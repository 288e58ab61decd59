/*
 * Feeds a fixed string array into a spinner or list widget. Each position's item and ID come
 * straight from the array index, and each row shows that position's string in the heading text of
 * the report spinner layout.
 */
package com.alvenix.gpsmonitormobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.timeline.teletix.R;

public class CustomSpinnerAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    String[] entries;
    /**
     * The inflater is built once from the given context so that getView can reuse it for every
     * row.
     */
    public CustomSpinnerAdapter(Context context,String[] entries){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.entries=entries;
    }
    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView = inflater.inflate(R.layout.spinner_item_reports,null);
        TextView tv = (TextView)myView.findViewById(R.id.tv_heading_sp_item);
        tv.setText(entries[position]);
        return myView;
    }

}
