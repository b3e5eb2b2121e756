/*
 * Plain data holder for the user who created a coupon: identity, contact, address, location and
 * account flags. Every field is a String, including numeric-looking ones like latitude.
 */
package com.draroro.millioncoupons.entity;

public class CreatedUser {
    public String id;
    public String full_name;
    public String email;
    public String logo_file;
    public String thumb_file;
    public String gender;
    public String category_id;
    public String address1;
    public String address2;
    public String city;
    public String country;
    public String create_time;
    public String phone_no;
    public String latitude;
    public String longitude;
    public String email_verified;
    public String coupon_credit;
    public String is_notification;
    public String role_id;
}
