/*
 * Shows a map of the user's position and lets them move it to a searched place. onCreate starts a
 * LocationTracker, adds a MapFragment to the mapFL container, and reverse-geocodes the last known
 * position into the text field. Pressing search geocodes the typed name to its first match, writes
 * that address back to the field and moves the map through fragment.setNewLocation. The field's
 * suggestions come from PlacesAutoCompleteAdapter. The tracker's updates stay registered until
 * onDestroy removes them.
 */
package com.draroro.millioncoupons;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.draroro.millioncoupons.adapter.PlacesAutoCompleteAdapter;

import java.io.IOException;
import java.util.List;

public class LocationActivity extends BaseActivity
{
	public String address;
	double mlatitude = 0.0,mlongtitude = 0.0;
	private AutoCompleteTextView locationTV;
	private ImageButton searchIBT,backIB;
	public ImageButton changeLocationBT; 
	private double searchedLat, searchedLong;
	private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
	MapFragment fragment;
	public FrameLayout mapFL;
	private LocationTracker locationTracker;
	private  String city;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		locationTracker = new LocationTracker(this);
		initUI();
		setMap();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs after initUI because it writes to locationTV; passing null is what lets getAddress
		// fill the field from the current position.
		getAddress(null);
	}

	@Override
	protected void onDestroy() {
		// The tracker registered for updates in onCreate; they end with this screen.
		locationTracker.locationManager.removeUpdates(locationTracker);
		super.onDestroy();
	}
	@Override
	public boolean onSupportNavigateUp()
	{
		Intent intent = new Intent(LocationActivity.this,MainActivity.class);
		this.startActivity(intent);
		// Up navigation opens MainActivity and closes this screen, while the back button set in
		// initUI opens MainActivity without finishing.
		this.finish();
		return super.onSupportNavigateUp();
	}
	private void setMap()
	{

		fragment = new MapFragment(); 
		getSupportFragmentManager().beginTransaction().add(R.id.mapFL, fragment).commit();


	}


	private void initUI()
	{

		locationTV = (AutoCompleteTextView)findViewById(R.id.locationTV);
		searchIBT = (ImageButton)findViewById(R.id.searchIBT);
		locationTV.clearFocus();
		searchIBT.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getSearchedAddress(locationTV.getText().toString());

			}
		});
		
		placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getApplicationContext(), R.layout.autocomplete_result);
		locationTV.setAdapter(placesAutoCompleteAdapter);
		
		changeLocationBT = (ImageButton)findViewById(R.id.changeLocationBT);
		backIB = (ImageButton)findViewById(R.id.backIB);
		mapFL = (FrameLayout)findViewById(R.id.mapFL);
		backIB.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent mainIntent = new Intent(LocationActivity.this,MainActivity.class);
				startActivity(mainIntent);

			}
		});
				
	}

	/**
	 * Asks the Geocoder for at most one match. When none is found, or the lookup throws
	 * IOException, the field and the map keep their state and only the stack trace is printed.
	 */
	private void getSearchedAddress(String searchNewLocation)
	{
		Geocoder geo = new Geocoder(this.getApplicationContext());
		try {
			List<Address> addresses = geo.getFromLocationName(searchNewLocation, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address locationAddress = addresses.get(0);


				// The first address line of the match replaces whatever was typed in the field.
				city = locationAddress.getAddressLine(0);

				searchedLat = locationAddress.getLatitude();
				searchedLong = locationAddress.getLongitude();
				
				locationTV.setText(city);
				locationTV.clearFocus();
				fragment.setNewLocation(searchedLat, searchedLong);
			}
		} catch (IOException ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Fills the field from the tracker's last known fix only when a fix exists and the argument is
	 * null. Unlike getSearchedAddress, it leaves the map alone.
	 */
	private void getAddress(String searchNewLocation)
	{
		Location location = locationTracker.getLocation();
		if (location != null && searchNewLocation == null ) {
			address = "" + location;
			mlatitude = locationTracker.getLocation().getLatitude();
			mlongtitude = locationTracker.getLocation().getLongitude();

			Geocoder geo = new Geocoder(this.getApplicationContext());
			try {
				List<Address> addresses = geo.getFromLocation(mlatitude, mlongtitude, 1);
				if (addresses != null && !addresses.isEmpty()) {

					Address locationAddress = addresses.get(0);

					// Lines 1 and 2 when the address has them, else the whole address in line 0.
					city = locationAddress.getMaxAddressLineIndex() < 2 ? locationAddress.getAddressLine(0)
							: locationAddress.getAddressLine(1)+" "+locationAddress.getAddressLine(2);
					locationTV.setText(city);
				}
			} catch (IOException ex) {

				ex.printStackTrace();
			}
		}
	}
}
