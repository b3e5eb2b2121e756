/*
 * Plain data holder for one comment on a coupon, with its ids, rating and state.
 */
package com.draroro.millioncoupons.entity;

public class CommentItem {
	public int id;
	public String comment;
	public String create_time;
	public int create_user_id;
	public int rate;
	public int coupon_id;
	public int state_id;
	public String image_file;
	
}
