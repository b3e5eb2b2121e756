// Stand-in for Material Design's LayoutRipple: a plain RelativeLayout (no ripple drawn).
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {
	public LayoutRipple(Context context) {
		super(context);
	}

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
