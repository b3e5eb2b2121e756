/*
 * The current user's profile held by UserData, with coordinates stored as doubles and ids, credit
 * and flags stored as ints.
 */
package com.draroro.millioncoupons.userdata;

public class MyProfile
{
	public String create_time;
	public String  address1,address2,city,country,logo_file,thumb_file;
	public String gender;
	/**
	 * is_notification starts at 1.
	 */
	public double latitude, longitude; 
	public int coupon_credit,id,category_id,is_notification=1, email_verified;
	public String  phone_no,email,full_name;

}
