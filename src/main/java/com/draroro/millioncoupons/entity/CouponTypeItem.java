/*
 * Selectable coupon type whose state_id 1 marks it chosen; setSelected updates only isChecked.
 */
package com.draroro.millioncoupons.entity;

public class CouponTypeItem
{
	public String id;
	public String title;
	public String coupon_file;
	public int state_id;
	public boolean is_checked=false;
	public String category_id;
	public int total_coupon_count;
	public boolean isChecked;
	
	public void setSelected(boolean checked)
	{
		isChecked = checked;
	}

}
