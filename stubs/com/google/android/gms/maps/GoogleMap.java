// Stand-in for Google Maps' GoogleMap: keeps the markers and the camera and draws no map. The
// markers are the rows of the SupportMapFragment's list: a tap on a row is a tap on its marker
// (marker-click listener, or by default its info window is shown), and a tap on a row whose info
// window is shown is a tap on that info window. The markers go with the fragment's view. The
// map-loaded callback is posted once a view exists.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private boolean mapLoadedPosted;
	private ListView rows;
	private ArrayAdapter<Marker> adapter;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The stand-in shows no location of its own. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** Called once, after the fragment's view exists. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		postMapLoaded();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, new Runnable() {
			@Override
			public void run() {
				redraw();
			}
		});
		markers.add(marker);
		redraw();
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	/** Shows the markers in the fragment's new list view; null when the view is destroyed. */
	void attach(ListView rows) {
		this.rows = rows;
		markers.clear();
		adapter = null;
		if (rows == null)
			return;
		adapter = new ArrayAdapter<Marker>(rows.getContext(), android.R.layout.simple_list_item_activated_1, markers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.setActivated(getItem(position).isInfoWindowShown());
				return row;
			}
		};
		rows.setAdapter(adapter);
		rows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tap(markers.get(position));
			}
		});
		postMapLoaded();
	}

	private void tap(Marker marker) {
		if (marker.isInfoWindowShown()) {
			if (infoWindowClickListener != null)
				infoWindowClickListener.onInfoWindowClick(marker);
		} else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	private void redraw() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void postMapLoaded() {
		if (mapLoadedCallback == null || rows == null || mapLoadedPosted)
			return;
		mapLoadedPosted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mapLoadedPosted = false;
				OnMapLoadedCallback callback = mapLoadedCallback;
				if (callback == null || rows == null)
					return;
				mapLoadedCallback = null;
				callback.onMapLoaded();
			}
		});
	}
}
