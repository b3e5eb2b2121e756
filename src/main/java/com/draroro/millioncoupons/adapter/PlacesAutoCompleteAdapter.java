/*
 * Supplies auto-complete suggestions by geocoding the typed text. The Filter runs performFiltering
 * on a worker thread and publishResults on the main thread, and the latter replaces the adapter's
 * whole contents with the new lines.
 */
package com.draroro.millioncoupons.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers the first address lines that the platform's Geocoder finds for the typed text.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<String> resultList = new ArrayList<String>();
				// A null constraint, a null answer or an IOException each yield an empty list, and
				// publishing that clears the suggestions.
				if (constraint != null) {
					try {
						List<Address> addresses = new Geocoder(getContext())
								.getFromLocationName(constraint.toString(), 5);
						if (addresses != null) {
							for (Address address : addresses) {
								resultList.add(address.getAddressLine(0));
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = resultList;
				filterResults.count = resultList.size();
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Notification is switched off while clearing and adding, so the view is told
				// once, by notifyDataSetChanged, rather than for each change.
				setNotifyOnChange(false);
				clear();
				addAll((ArrayList<String>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
