/*
 * Holds a notification's type id, id and title as strings.
 */
package com.draroro.millioncoupons;

public class NotificationData {
public String type_id;
public String id;
public String title;
}
