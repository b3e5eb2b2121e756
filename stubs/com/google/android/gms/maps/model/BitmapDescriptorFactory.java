// Stand-in for Google Maps' BitmapDescriptorFactory: icons by drawable resource id, which the stand-in map doesn't draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
