/*
 * Adapts a list of CouponTypeItem into category rows. Each row shows the title, the total coupon
 * count and the image when the item has one. getView inflates and fills a new row on every call
 * without reusing convertView, and extra padding is added on large screens.
 */
package com.draroro.millioncoupons.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroro.imageview.SmartImageView;
import com.draroro.millioncoupons.R;
import com.draroro.millioncoupons.entity.CouponTypeItem;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CouponTypeItem> 
{
	private Context mContext;
	public int count = 0;
	private Typeface typeface;
	public CategoryAdapter(Context context, ArrayList<CouponTypeItem> preferenceArray)
	{
		super(context, 0, preferenceArray);
		mContext = context;
	}

	/**
	 * Title of the item at position, read straight from the backing list.
	 */
	public String getName(int position) 
	{
		return getItem(position).title;
	}
	
	@SuppressLint("ViewHolder") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = new ViewHolder();
		holder.dataItem = getItem(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_category, parent, false);
		holder.couponNameTV = (TextView) view.findViewById(R.id.couponnameTV);
		holder.relativeRL = (RelativeLayout) view.findViewById(R.id.relativeRL);
		// The masked value is the screen size code, for example NORMAL 2, LARGE 3 or XLARGE 4.
		// Testing (size & 3) == 3 matches only LARGE: 2&3 is 2 and 4&3 is 0, so only large screens
		// get the 15-pixel left padding.
		int screenSize = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if ((screenSize & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			holder.relativeRL.setPadding(15, 10, 10, 10);
		}
		
		holder.totalCouponTV = (TextView) view.findViewById(R.id.totalcouponTV);
		holder.couponNameTV.setTypeface(typeface);     
		holder.totalCouponTV.setTypeface(typeface);   

		holder.couponImageIV = (SmartImageView) view.findViewById(R.id.couponImageIV);
		// Items without coupon_file keep the layout's default image.
		if(holder.dataItem.coupon_file != null)
		{
			holder.couponImageIV.setImageUrl(holder.dataItem.coupon_file, R.drawable.ic_launcher);
		}
		holder.couponNameTV.setText(holder.dataItem.title);
		// Concatenating with "" passes a String to setText, so the int count is shown as text and
		// not taken as a resource id.
		holder.totalCouponTV.setText(""+holder.dataItem.total_coupon_count);
		return view;
	}
	class ViewHolder
	{
		TextView couponNameTV;
		TextView totalCouponTV;
		RelativeLayout relativeRL;
		SmartImageView couponImageIV;
		CouponTypeItem dataItem;
	}
}
