package com.draroro.millioncoupons;

/**
 * One drawer row: a title and its icon resource.
 */
public class NavDrawerItem {

	String title;
	int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
}
