/*
 * Adapts a list of NavDrawerItem to drawer rows: each position gives its item, uses the position
 * as its id, and shows the item's icon and title. The list is held by reference, not copied.
 */
package com.draroro.millioncoupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each drawer item's icon and title in a drawer_list_item row.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Only a null convertView is inflated, with attachToRoot
		// false because the ListView adds the row itself.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView iconIV = (ImageView) convertView.findViewById(R.id.iconIV);
		TextView titleTV = (TextView) convertView.findViewById(R.id.titleTV);
		// Both views are set on every call, because a reused row still shows the previous item's
		// icon and title.
		iconIV.setImageResource(navDrawerItems.get(position).icon);
		titleTV.setText(navDrawerItems.get(position).title);
		return convertView;
	}
}
