/*
 * Plain data holder for a business's profile, contact, location and file fields, all kept as
 * strings; the coupon list shows business_name and city.
 */
package com.draroro.millioncoupons.entity;

public class Business
{
	public String id;
	public String email;
	public String business_name;
	public String business_type;
	public String create_time;
	public String address;
	public String city;
	public String create_user_id;
	public String latitude;
	public String longitude;
	public String web_site;
	public String contact_no;
	public String logo_file;
	public String thumb_file;
	public String qr_code;

}
