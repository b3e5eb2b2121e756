// Stand-in for Google Maps' Marker: a point on the stand-in GoogleMap, shown there as a row
// "title - snippet" (an em dash between). As on a map, at most one marker of a map shows its info window at a time.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final MarkerOptions options;
	private final List<Marker> mapMarkers;
	private final Runnable redraw;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker: mapMarkers are the map's markers, redraw refreshes its rows. */
	public Marker(MarkerOptions options, List<Marker> mapMarkers, Runnable redraw) {
		this.options = options;
		this.mapMarkers = mapMarkers;
		this.redraw = redraw;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public void showInfoWindow() {
		for (Marker marker : mapMarkers)
			marker.infoWindowShown = false;
		infoWindowShown = true;
		redraw.run();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** The row label. */
	@Override
	public String toString() {
		return getTitle() + " \u2014 " + getSnippet();
	}
}
