/*
 * Shows the coupons from the shared application data as map markers and opens the detail screen
 * when a marker's info window is tapped. The map is taken from the child map fragment in
 * onCreateView, or in onViewCreated if it is still missing. setUpMap then enables controls and
 * registers listeners, and its map-loaded callback places the markers and fits the camera to them.
 * mTouchPoints links each marker back to its coupon for the info-window listener.
 */
package com.draroro.millioncoupons;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draroro.millioncoupons.entity.CouponItem;
import com.draroro.millioncoupons.userdata.UserData;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment extends BaseFragment{
	public UserData userData;

	/**
	 * Static, so it outlives one fragment instance; it is detached from its old parent before a
	 * fresh view is inflated.
	 */
	static View rootView;
	private GoogleMap googleMap;
	public boolean isZooming = false;
	private HashMap<Marker, CouponItem> mTouchPoints;
	Marker[] markers ;

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		mTouchPoints = new HashMap<Marker, CouponItem>();
		userData = ((UserData) getActivity().getApplication());
		// Failures while inflating or looking up the map are printed and swallowed; if the map is
		// still null, onViewCreated tries again.
		try {
			rootView = inflater.inflate(R.layout.map_fragment, container, false);
			initializeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This can repeat the setUpMap call made in initializeMap; GoogleMap's setters replace
		// earlier listeners rather than adding more.
		if (googleMap != null) {
			setUpMap();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setUpMap() {
		// show zoom controls
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setRotateGesturesEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);

		// Show the info window when a marker is tapped
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				marker.showInfoWindow();
				return true;
			}
		});
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			private Object previousZoomLevel;

			@Override
			public void onCameraChange(CameraPosition position) {
				// previousZoomLevel starts null, so the first change always counts as zooming;
				// isZooming is never reset here.
				if (!Float.valueOf(position.zoom).equals(previousZoomLevel)) {
					isZooming = true;
					previousZoomLevel = position.zoom;
				}
			}
		});

		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(final Marker marker) {
				int id = mTouchPoints.get(marker).id;
				userData.selectdCoupon = mTouchPoints.get(marker);
				Intent intent = new Intent(getActivity() , CouponDetailsActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				ArrayList<CouponItem> data = userData.couponItems;
				
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				boolean hasPoints = false;
				 // Sized to the whole list so markers[i] lines up with coupon i. A coupon without
				 // both coordinates leaves a null slot; for example, 3 coupons with the second
				 // unlocated give [m0, null, m2].
				 markers =new Marker[data.size()];
				for (int i = 0; i < data.size(); i++) {
					CouponItem item = data.get(i);
					if(!item.businessUserData.longitude.isEmpty()&&!item.businessUserData.latitude.isEmpty()){
					Double lon = Double.parseDouble(item.businessUserData.longitude);
					Double lat = Double.parseDouble(item.businessUserData.latitude);

					MarkerOptions markerOption = new MarkerOptions().position(new LatLng(lat, lon)).title(item.title)
							.snippet(item.businessUserData.city).icon(BitmapDescriptorFactory.fromResource(R.drawable.map));

					Marker marker = googleMap.addMarker(markerOption);
					mTouchPoints.put(marker, item);

					markers[i]=marker;
					
					builder.include(marker.getPosition());
					hasPoints = true;
					}
				}
				// Bounds can only be built from at least one point
				if (!hasPoints) {
					return;
				}
				LatLngBounds bounds = builder.build();
				// Padding in pixels keeps the outermost markers off the edges.
				int valueInPixels = (int) getResources().getDimension(R.dimen.test);
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, valueInPixels);
				googleMap.animateCamera(cu);
				
			}
		});
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		if (googleMap == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
			googleMap = mapFragment.getMap();
			// check if map is created successfully or not
			if (googleMap != null)
				setUpMap();

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the map makes the next view fetch it again from its own child fragment.
		if (googleMap != null) {
			googleMap = null;
		}
	}

	/**
	 * Obtains the map from the map fragment if it has not been obtained yet.
	 * */
	private void initializeMap() {
		if (googleMap == null) {
			SupportMapFragment supportmapfragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
			googleMap = supportmapfragment.getMap();
			if (googleMap != null)
				setUpMap();
		}
	}

	public void setNewLocation(double searchedLat, double searchedLong) {
		try {
			LatLng mpos = new LatLng(searchedLat, searchedLong);
			// If googleMap is null, the call throws inside the try and is only printed.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mpos, 17));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
