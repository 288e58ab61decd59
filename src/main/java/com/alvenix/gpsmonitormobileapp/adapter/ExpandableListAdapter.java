/*
 * Backs an expandable alarm list. A list of header strings supplies the groups, and a map from
 * each header to its Alarm list supplies the children. Every group and child lookup goes through
 * the header string, so each header must be a key in the map. Group rows show the header plus
 * details of the group's first alarm, and child rows show each alarm. Both kinds of row pick an
 * alarm icon and a vehicle-status icon by turning names into drawable resource names through
 * AlarmMapping.
 */
package com.alvenix.gpsmonitormobileapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenix.gpsmonitormobileapp.bean.Alarm;
import com.alvenix.gpsmonitormobileapp.util.AlarmMapping;
import com.timeline.teletix.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<Alarm>> _listDataChild;
	
	/**
	 * Keeps references to the caller's header list and map, so later changes to them are read on
	 * later calls.
	 */
	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<Alarm>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Resolves the header at groupPosition, then indexes that header's alarm list. A header
		// missing from the map makes the second get run on null and throw a NullPointerException.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final Alarm child = (Alarm) getChild(groupPosition, childPosition);

		// Inflates list_item only when no recycled row is passed in; a recycled row is refilled by
		// the steps below.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title_lv_child);
		TextView tv_alarm = (TextView) convertView.findViewById(R.id.tv_alarm_lv_item);
		TextView tv_vhstatus = (TextView) convertView.findViewById(R.id.tv_status_lv_item);
		ImageView iv_status = (ImageView) convertView.findViewById(R.id.iv_status_lvItem);
		ImageView iv_vehstatus = (ImageView) convertView.findViewById(R.id.iv_car_status_lv_item);
		tv_title.setText(child.getAlarmDateTime());
		tv_alarm.setText(child.getAlarmName());
		tv_vhstatus.setText(child.getVehStatus());


		// Any name containing "Geofence" is cut down to one of two labels. A name such as
		// "Geofence Out: Depot" becomes "Geofence Out", and any other geofence name becomes
		// "Geofence In". Names without "Geofence" are looked up as they are.
		String alarmName;
		if(child.getAlarmName().contains("Geofence"))
		{
			if(child.getAlarmName().contains("Geofence Out"))
			{
				alarmName="Geofence Out";
			}
			else
			{
				alarmName="Geofence In";
			}
		}
		else {
			alarmName =child.getAlarmName();
		}
		// An unmapped alarm falls back to the "Fuel Sudden Drop" icon.
		String imageName = AlarmMapping.getAlarmString(alarmName);
		if (imageName == null)
			imageName = AlarmMapping.getAlarmString("Fuel Sudden Drop");
		// getIdentifier turns the mapped name into a drawable ID inside this app's package.
		iv_status.setImageResource(_context.getResources().getIdentifier(imageName, "drawable", _context.getPackageName()));

		String status_color = child.getVehStatus();
		// An empty vehicle status gets the "Parked" icon; any other status is mapped by its own
		// text.
		if(status_color.equals("")) status_color = AlarmMapping.getAlarmString("Parked");
		else
			status_color = AlarmMapping.getAlarmString(status_color);
		iv_vehstatus.setImageResource(_context.getResources().getIdentifier(status_color, "drawable", _context.getPackageName()));
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition); // Header tag
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}
		TextView alarmHeader_tag = (TextView) convertView.findViewById(R.id.tv_header_lv_head);
		TextView date = (TextView) convertView.findViewById(R.id.tv_date_lv_head);
		TextView tv_alarm = (TextView) convertView.findViewById(R.id.tv_alarm_lv_head_group);
		TextView tv_vhstatus = (TextView) convertView.findViewById(R.id.tv_status_lv_head_group);
		ImageView iv_status = (ImageView) convertView.findViewById(R.id.iv_car_status_head_group);
		ImageView iv_status_alarm = (ImageView) convertView.findViewById(R.id.iv_status_lvHead);
		// Takes the group's first alarm for the header's date, alarm and status, so each group's
		// alarm list must hold at least one entry.
		final Alarm child = (Alarm) getChild(groupPosition, 0);
		alarmHeader_tag.setText(headerTitle);
		date.setText(child.getAlarmDateTime());

		String alarmName;
		if(child.getAlarmName().contains("Geofence"))
		{
			if(child.getAlarmName().contains("Geofence Out"))
				alarmName="Geofence Out";
			else
				alarmName="Geofence In";
		}
		else {
			alarmName =child.getAlarmName();
		}

		// Unlike child rows, which show the full alarm name, the header shows the shortened
		// geofence label.
		tv_alarm.setText(alarmName);
		tv_vhstatus.setText(child.getVehStatus());
		String imageName = AlarmMapping.getAlarmString(alarmName);
		if (imageName == null)
			imageName = AlarmMapping.getAlarmString("Fuel Sudden Drop");
		Log.e("ImageName ",imageName);
		iv_status_alarm.setImageResource(_context.getResources().getIdentifier(imageName, "drawable", _context.getPackageName()));



		String status_color = child.getVehStatus();
		if(status_color.equals("")) status_color = AlarmMapping.getAlarmString("Parked");
		else
			status_color = AlarmMapping.getAlarmString(status_color);
		Log.e("status",child.getVehStatus());
		Log.e("carColor ",status_color);
		iv_status.setImageResource(_context.getResources().getIdentifier(status_color, "drawable", _context.getPackageName()));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, so they are not declared stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Every child row is reported as selectable, so child clicks reach the list's listener.
		return true;
	}

	static private class ChildItemViewHolder{
		private TextView txtListChild,tv_alarm_lv_item,tv_status_lv_item;
		private ImageView iv_status_lvItem;

	}
}
