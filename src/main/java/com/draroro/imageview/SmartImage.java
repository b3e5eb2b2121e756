/*
 * Something that can turn itself into a Bitmap, given a Context.
 */
package com.draroro.imageview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {

	public Bitmap getBitmap(Context context);
}
