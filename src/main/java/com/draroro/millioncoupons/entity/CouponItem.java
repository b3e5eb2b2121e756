/*
 * Plain data holder for a coupon in lists and detail screens. Its creator, business and comment
 * objects start non-null, so callers can read nested fields without null checks.
 */
package com.draroro.millioncoupons.entity;

import java.util.ArrayList;

public class CouponItem 
{
	public int id; 
	public String title;
	public String content; 
	public String coupon_file;
	public String thumb_file;
	public String quantity;
	public String coupon_code;
	public String create_time;
	public String state_id;
	public int create_user_id;
	public String follow_count;
	public CreatedUser createdUser=new CreatedUser();
	public Business businessUserData=new Business();
	public ArrayList<CommentItem> commentItems=new ArrayList<CommentItem>();
	
	public int comment_count;
	public String isfollow;
	public String islike;
	public String url;
	/**
	 * Read by CouponAdapter as metres: 0 shows "Here", below 1000 shows metres, and larger values
	 * show kilometres.
	 */
	public int distance;
	public String like_count;
	public double rating;
}
