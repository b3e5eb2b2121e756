/*
 * Turns CouponItem entries into coupon rows showing the title, business, city, distance,
 * availability, likes and a thumbnail. Tapping a row's ripple layout puts the chosen item on the
 * activity's userData, then starts CouponDetailsActivity. A fresh view is inflated for every
 * position, and one ViewHolder is shared, overwritten and used only as scratch within each getView
 * call.
 */
package com.draroro.millioncoupons.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gc.materialdesign.views.LayoutRipple;
import com.draroro.imageview.SmartImageView;
import com.draroro.millioncoupons.BaseActivity;
import com.draroro.millioncoupons.CouponDetailsActivity;
import com.draroro.millioncoupons.R;
import com.draroro.millioncoupons.entity.CouponItem;

import java.util.ArrayList;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class CategoryListItemAdapter extends ArrayAdapter<CouponItem> 
{
	private BaseActivity mContext;
	// Single holder created in the constructor; each getView call refills all its fields, so
	// nothing in it outlives that call.
	ViewHolder viewHolder;
	LayoutInflater inflater;
	ArrayList<CouponItem> arrayList;
	public CategoryListItemAdapter(BaseActivity context, ArrayList<CouponItem> arrayList)
	{
		super(context, 0, arrayList);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewHolder = new ViewHolder();
		this.arrayList = arrayList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		viewHolder.dataItem = getItem(position);
		View view = inflater.inflate(R.layout.list_item_main, null);
		LayoutRipple rippleLayout = (LayoutRipple) view.findViewById(R.id.couponImageLL);
		viewHolder.titleTV = (TextView) view.findViewById(R.id.titleTV);
		viewHolder.bussinessTV = (TextView) view.findViewById(R.id.bussinessTV);
		viewHolder.couponImageIV = (SmartImageView) view.findViewById(R.id.couponImageIV);
		viewHolder.addressTV = (TextView) view.findViewById(R.id.addressTV);
		
		viewHolder.distanceTV = (TextView) view.findViewById(R.id.distanceTV);
		viewHolder.availableTV = (TextView) view.findViewById(R.id.availableTV);
		viewHolder.likeTV = (TextView) view.findViewById(R.id.likeTV);
		viewHolder.mainlikeTV = (TextView) view.findViewById(R.id.mainlikeTV);
		// Distance 0 shows the "here" string. Below 1000 it is shown in metres, so 750 becomes
		// "750m away". Otherwise it is divided by 1000.0, so 2500 becomes "2.5 km".
		if(viewHolder.dataItem.distance != 0)
		{
			if(viewHolder.dataItem.distance < 1000)
			{
				viewHolder.distanceTV.setText(viewHolder.dataItem.distance+"m away");
			}
			else
			{
				double dis = viewHolder.dataItem.distance/1000.0;
				viewHolder.distanceTV.setText(dis+" km");
			}
		}
		else
		{
			viewHolder.distanceTV.setText(R.string.here);
		}
		// Presence is checked on coupon_file, but the smaller thumb_file is the image loaded.
		if(viewHolder.dataItem.coupon_file != null)
			viewHolder.couponImageIV.setImageUrl(viewHolder.dataItem.thumb_file);
		viewHolder.likeTV.setText(viewHolder.dataItem.like_count);
		viewHolder.titleTV.setText(viewHolder.dataItem.title);
		viewHolder.availableTV.setText("Available "+viewHolder.dataItem.quantity);
		viewHolder.bussinessTV.setText(viewHolder.dataItem.businessUserData.business_name);
		viewHolder.addressTV.setText(viewHolder.dataItem.businessUserData.city);
		// Selecting the address view lets a marquee ellipsize scroll long city names, if the
		// layout enables it.
		viewHolder.addressTV.setSelected(true);
		viewHolder.availableTV.setText(viewHolder.dataItem.quantity);
		// The position rides on the view's tag, and the listener reads it back from the clicked
		// view to index arrayList.
		rippleLayout.setTag(position);
		rippleLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int position = (Integer) v.getTag();
				// The chosen coupon is passed on through the activity's shared userData; the
				// Intent carries no extras.
				mContext.userData.selectdCoupon = arrayList.get(position);
				Intent intent = new Intent(mContext,CouponDetailsActivity.class);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder
	{
		TextView titleTV;
		TextView bussinessTV;
		SmartImageView couponImageIV;
		CouponItem dataItem;
		TextView addressTV;
		TextView distanceTV;
		TextView mainlikeTV;
		TextView likeTV;
		TextView availableTV;
	}
}
