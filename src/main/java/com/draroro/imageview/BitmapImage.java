/*
 * Implements SmartImage by returning its held Bitmap and ignoring the Context.
 */
package com.draroro.imageview;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapImage implements SmartImage {

	private Bitmap bitmap;

	@Override
	public Bitmap getBitmap(Context context) {
		return bitmap;
	}
}
