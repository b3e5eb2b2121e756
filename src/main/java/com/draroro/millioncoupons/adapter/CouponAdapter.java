/*
 * Binds each CouponItem into a recycled list row showing its distance, image, formatted date, like
 * count, title, business name and city. A ViewHolder caches the row's child views and is stored as
 * the row's tag. The same holder is also stored on the ripple area, so a tap reads whichever item
 * the row holds at that moment instead of a captured position. A tap copies that item into the
 * shared UserData.selectdCoupon and then opens CouponDetailsActivity, which can read it from
 * there.
 */
package com.draroro.millioncoupons.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gc.materialdesign.views.LayoutRipple;
import com.draroro.imageview.SmartImageView;
import com.draroro.millioncoupons.CouponDetailsActivity;
import com.draroro.millioncoupons.R;
import com.draroro.millioncoupons.entity.CouponItem;
import com.draroro.millioncoupons.userdata.UserData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ViewHolder")
public class CouponAdapter extends ArrayAdapter<CouponItem>
{
	private Context mContext;
	LayoutInflater inflater;
	UserData userData;
	ArrayList<CouponItem> arrayList;
	public CouponAdapter(Context mContext, UserData userData,ArrayList<CouponItem> arrayList)
	{
		super(mContext, 0,arrayList);
		this.mContext = mContext;
		this.userData = userData;
		// The inflater is fetched once here and reused for every row this adapter inflates.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrayList=arrayList;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		ViewHolder viewHolder;
		// findViewById runs only when a row is first inflated; recycled rows take their cached
		// views from the tag.
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_main, null);

			viewHolder.titleTV=(TextView)convertView.findViewById(R.id.titleTV);
			viewHolder.bussinessTV=(TextView)convertView.findViewById(R.id.bussinessTV);
			viewHolder.couponImageIV=(SmartImageView) convertView.findViewById(R.id.couponImageIV);
			viewHolder.addressTV=(TextView)convertView.findViewById(R.id.addressTV);
			viewHolder.distanceTV=(TextView)convertView.findViewById(R.id.distanceTV);
			viewHolder.availableTV=(TextView)convertView.findViewById(R.id.availableTV);
			viewHolder.likeTV=(TextView)convertView.findViewById(R.id.likeTV);
			viewHolder.dateTV=(TextView)convertView.findViewById(R.id.dateTV);
			viewHolder.mainlikeTV=(TextView)convertView.findViewById(R.id.mainlikeTV);
			viewHolder.rippleLayout =(LayoutRipple) convertView.findViewById(R.id.couponImageLL);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The holder's item is replaced on every bind, so a recycled row's click handler sees the
		// newly bound item.
		viewHolder.dataItem = getItem(position);
	
		// Rows are filled only when like_count is non-null; otherwise the view is returned as
		// inflated or as last bound.
		if (viewHolder.dataItem.like_count != null)
		{	
		
			// A distance of 0 shows "Here", 350 shows "350m away", and 2500 shows "2.5 km".
			if (viewHolder.dataItem.distance != 0) 
			{
				if (viewHolder.dataItem.distance < 1000) 
				{

					viewHolder.distanceTV.setText(viewHolder.dataItem.distance+ "m away");
				} 
				else 
				{
					// Dividing by 1000.0 keeps the fraction, so 1234 becomes 1.234 rather than 1.
					double dis = (viewHolder.dataItem.distance / 1000.0);
					viewHolder.distanceTV.setText(dis+ " km");
				}
			} else 
			{
				viewHolder.distanceTV.setText("Here");
			}

			if(viewHolder.dataItem.coupon_file!=null)
			{
				viewHolder.couponImageIV.setImageUrl(viewHolder.dataItem.coupon_file);
			}
			viewHolder.dateTV.setText(changeTimestampFormat(viewHolder.dataItem.create_time));

			viewHolder.likeTV.setText(viewHolder.dataItem.like_count);
			viewHolder.titleTV.setText(viewHolder.dataItem.title);
			viewHolder.availableTV.setText("Available "+viewHolder.dataItem.quantity);
			viewHolder.bussinessTV.setText(viewHolder.dataItem.businessUserData.business_name);
			viewHolder.addressTV.setText(viewHolder.dataItem.businessUserData.city);
			viewHolder.addressTV.setSelected(true);
			viewHolder.availableTV.setText(viewHolder.dataItem.quantity);
			// The holder goes on the ripple view too, because the listener gets only that view and
			// reads the item from its tag.
			viewHolder.rippleLayout.setTag(viewHolder);
			viewHolder.rippleLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					final ViewHolder holder = (ViewHolder) v.getTag();
				
					// The detail screen reads the chosen coupon from this shared Application
					// field, since the Intent carries no extras.
					userData.selectdCoupon= holder.dataItem;

					Intent intent = new Intent(mContext, CouponDetailsActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	/**
	 * Holds one row's child views and the item last bound to it.
	 */
	class ViewHolder
	{
		TextView  titleTV,bussinessTV,dateTV,likeTV,distanceTV,availableTV,mainlikeTV,addressTV;
		SmartImageView couponImageIV;
		LayoutRipple rippleLayout;
		CouponItem dataItem;
	}

	/**
	 * Parses a leading year-month-day value and rewrites it as abbreviated month, two-digit day
	 * and year in the default locale. Text after the date part is ignored by parse. If parsing
	 * fails, the input is returned unchanged.
	 */
	private String changeTimestampFormat(String timeStamp)
	{

		DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			Date date = srcDf.parse(timeStamp);
			DateFormat destDf = new SimpleDateFormat("MMM dd, yyyy");
			timeStamp = destDf.format(date);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return timeStamp;

	}
}
