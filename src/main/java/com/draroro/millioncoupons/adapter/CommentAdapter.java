/*
 * Shows coupon comments as rows with the commenter's image, the comment text, the rate as a number
 * and as stars, and the time. getView inflates a new row each time and stores it in the viewHolder
 * field. getLocalDateFormate then rewrites that row's date using the same field, so it has to run
 * after the holder is filled.
 */
package com.draroro.millioncoupons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draroro.imageview.SmartImageView;
import com.draroro.millioncoupons.BaseActivity;
import com.draroro.millioncoupons.R;
import com.draroro.millioncoupons.entity.CommentItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentAdapter extends ArrayAdapter<CommentItem>
{
	private BaseActivity mContext;
	ViewHolder viewHolder;
	public CommentAdapter(BaseActivity context, ArrayList<CommentItem> arrayList)
	{
		super(context, 0, arrayList);
		mContext = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		viewHolder = new ViewHolder();
		viewHolder.dataItem = getItem(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_comments, parent, false);
		viewHolder.commentIV = (SmartImageView) view.findViewById(R.id.commentIV);
		// ic_edit is the placeholder shown while the commenter's image loads or when none is
		// found.
		viewHolder.commentIV.setImageUrl(viewHolder.dataItem.image_file, R.drawable.ic_edit);
		viewHolder.commentTV = (TextView) view.findViewById(R.id.commentTV);
		viewHolder.dateTV = (TextView) view.findViewById(R.id.dateTV);
		viewHolder.starRate = (TextView) view.findViewById(R.id.starRate);
		viewHolder.rateRB = (RatingBar) view.findViewById(R.id.rateRB);
		viewHolder.commentTV.setText(viewHolder.dataItem.comment);
		// The rate is shown twice: as text, through string concatenation so the number is not
		// taken as a resource id, and as filled stars on the RatingBar.
		viewHolder.starRate.setText(""+viewHolder.dataItem.rate);
		viewHolder.rateRB.setRating(viewHolder.dataItem.rate);
		// Raw server time goes in first; it stays if the reformatting below fails to parse.
		viewHolder.dateTV.setText(viewHolder.dataItem.create_time);
		getLocalDateFormate(viewHolder.dataItem);
		return view;
	}
	
	/**
	 * Parses create_time as "yyyy-MM-dd HH:mm:ss" and writes it back with a weekday name and a
	 * 12-hour clock ending in AM or PM. Both formats use the default time zone, so the clock time
	 * is not shifted. A ParseException is only printed.
	 */
	private void getLocalDateFormate(CommentItem dataItem)
	{
		String createTime = dataItem.create_time;
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat displayFormat = new SimpleDateFormat("E yyyy-MM-dd 'at' hh:mm:ss a");
		 Date date;
		try 
		{
			date = sourceFormat.parse(createTime);
			 String dateString = displayFormat.format(date);
			 viewHolder.dateTV.setText(dateString);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
	}
	
	class ViewHolder
	{
		public TextView starRate;
		public RatingBar rateRB;
		public TextView dateTV;
		public TextView commentTV;
		public SmartImageView commentIV;
		CommentItem dataItem;
	}
}
