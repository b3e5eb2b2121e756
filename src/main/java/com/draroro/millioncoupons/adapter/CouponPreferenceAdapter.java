/*
 * Shows coupon types as rows with a checkbox, where state_id 1 means checked and any other value
 * means unchecked. Each toggle is written back to the item's state_id and moves a running count.
 * Unchecking any row also clears the select-all checkbox handed in by the activity. A new row is
 * inflated on every call and convertView is never reused.
 */
package com.draroro.millioncoupons.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draroro.imageview.SmartImageView;
import com.draroro.millioncoupons.PreferenceCouponsActivity;
import com.draroro.millioncoupons.R;
import com.draroro.millioncoupons.entity.CouponTypeItem;

import java.util.ArrayList;

public class CouponPreferenceAdapter extends ArrayAdapter<CouponTypeItem>
{

	/**
	 * Starts at 0 and changes only on user toggles: plus one on each check, minus one on each
	 * uncheck. It does not count items that were already checked when bound.
	 */
	public int count=0;
	private CheckBox selectallcheckboxcouponCB;
	private Context mContext;
	private Typeface typeface;

	public CouponPreferenceAdapter(PreferenceCouponsActivity preferenceCouponsActivity,
			ArrayList<CouponTypeItem> arrayList, CheckBox selectallcheckboxcouponCB)
	{
		super(preferenceCouponsActivity, 0, arrayList);
		mContext = preferenceCouponsActivity;
		this.selectallcheckboxcouponCB=selectallcheckboxcouponCB;

	}
	@Override
	public View getView( int position,  View convertView,  ViewGroup parent)
	{
		// A fresh holder and row are made for every call, so each row gets its own listener bound
		// to its own item.
		final ViewHolder holder = new ViewHolder();
		holder.dataItem = getItem(position);

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_coupons_preferences, parent, false);

		holder.couponNameTV =(TextView)rowView.findViewById(R.id.couponnameTV);
		holder.couponcheckboxLL =(CheckBox)rowView.findViewById(R.id.couponcheckboxLL);
		holder.couponNameTV.setTypeface(typeface);
		holder.couponImageIV=(SmartImageView) rowView.findViewById(R.id.couponImageIV);

		// The checkbox is set before its listener is attached, so binding a row changes neither
		// count nor state_id.
		if(holder.dataItem.state_id == 1)
		{
			holder.couponcheckboxLL.setChecked(true);
		}
		else
		{
			holder.couponcheckboxLL.setChecked(false);
		}

		holder.couponcheckboxLL.setTag(holder.dataItem);
		holder.couponcheckboxLL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// The item comes from the checkbox tag set during binding.
				final CouponTypeItem item = (CouponTypeItem) buttonView.getTag();
				if (isChecked)
				{
					count++;
					item.state_id =1;
				} else 
				{
					// Any single uncheck makes the select-all state false.
					selectallcheckboxcouponCB.setChecked(false);
					    item.state_id =0;
						count--;
				}

			}
		});	

		if(holder.dataItem.coupon_file!=null)
		{
			holder.couponImageIV.setImageUrl(holder.dataItem.coupon_file,R.drawable.ic_launcher);
		}
		holder.couponNameTV.setText(holder.dataItem.title);
		return rowView;

	}
	class ViewHolder
	{
		TextView couponNameTV;
		CheckBox couponcheckboxLL;
	    SmartImageView couponImageIV;
		CouponTypeItem dataItem;

	}

}
