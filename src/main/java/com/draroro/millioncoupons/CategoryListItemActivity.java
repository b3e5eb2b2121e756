/*
 * Lists coupons for a category near the user's location, paging results from a location endpoint
 * and showing a total count in a footer. Each resume looks the views up again and resolves a
 * location: GPS first, then saved coordinates, then a stored city. It then restarts loading at
 * page 1 through clearAllData and getCouponByLocation. Server replies come back through
 * onSyncSuccess, which parses coupons into ourList and passes it to setDataOnList; that method
 * also points the shared userData.couponItems at the same list. Started with a nonzero id extra,
 * the activity opens that coupon's details at once instead.
 */
package com.draroro.millioncoupons;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroro.http.RequestParams;
import com.draroro.millioncoupons.adapter.CategoryListItemAdapter;
import com.draroro.millioncoupons.entity.CouponItem;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListItemActivity extends BaseActivity implements View.OnClickListener {

    private ListView msgLV;
    private CategoryListItemAdapter adapterMessage;
    private AutoCompleteTextView locationTV;
    private Button searchUserBT;
    private TextView footerTV;
    private ImageButton mapBT;
    private EditText searchTitleET;
    private RelativeLayout locationLL, searchLL;
    /**
     * Page requested next; clearAllData resets it to 1 and each successful location reply raises
     * it by one.
     */
    private int page_number = 1;
    private double lat, lon;
    GPSTraker gpsTraker;
    /**
     * Search text with spaces encoded as %20; null until getCouponDataSearch first runs, and while
     * non-null it adds the q parameter and hides the search bars on resume.
     */
    private String strQuery;
    private boolean fullyLoaded = true;
    private int totalPostCount = 0;
    /**
     * True until setDataOnList first attaches an adapter; after that, calls only refresh it.
     */
    private boolean firstPage = true;
    /**
     * Coupons collected from replies; entries are appended, and the list is emptied by
     * onSyncFailure or by clearing userData.couponItems once setDataOnList has made that field
     * point at it.
     */
    ArrayList<CouponItem> ourList;
    /**
     * Lets a failed location reply retry from page 1 only once per creation of the activity.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorylistitem);
        ourList = new ArrayList<CouponItem>();
        isFirst = true;
        showCategory = true;
        // With a nonzero id the list is skipped: shared notification data and the selected coupon
        // are cleared and that coupon's details open, though InitUI still runs in onResume.
        int id = getIntent().getIntExtra("id", 0);
        String title = getIntent().getStringExtra("itemName");
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (id != 0) {
            userData.notificatioData.clear();
            userData.selectdCoupon = null;
            gotoDetailActivity(id);
        } else {
            InitUI();
            // Sends a request only if the search field already holds text; the typed location is
            // then forward-geocoded into userData.toLatitude/toLongitude for later requests.
            getCouponDataSearch();
            getAddress(locationTV.getText().toString());
        }
    }

    /**
     * Up and Back both return to MainActivity with a "tag" extra and finish this activity rather
     * than relying on the back stack.
     */
    @Override
    public boolean onSupportNavigateUp() {
        showCategory = true;
        Intent i = new Intent(CategoryListItemActivity.this, MainActivity.class);
        i.putExtra("tag", "tag");
        startActivity(i);
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Reverse-geocodes a coordinate into the location field: GPS first, else the shared search
     * coordinates if both are nonzero, else lat and lon keep their last values (0.0 at start).
     * Only the first address line of one match is shown; with no match or a geocoder IOException
     * the profile's address1 is shown instead.
     */
    private void getAddress() {
        if (gpsTraker.canGetLocation) {
            lat = gpsTraker.getLatitude();
            lon = gpsTraker.getLongitude();

        } else if (userData.toLatitude != 0.0 && userData.toLongitude != 0.0) {
            try {
                lat = userData.toLatitude;
                lon = userData.toLongitude;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Geocoder geocoder = new Geocoder(getApplicationContext());
        ArrayList<Address> address;
        try {
            address = (ArrayList<Address>) geocoder.getFromLocation(lat, lon, 1);
            if (address != null && address.size() > 0) {
                String city = address.get(0).getAddressLine(0);
                locationTV.setText("");
                locationTV.append(city);
            } else {
                locationTV.setText(userData.myProfile.address1);
            }
        } catch (IOException e) {
            locationTV.setText(userData.myProfile.address1);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCategory = true;
        // Views are looked up on every resume, so the id path in onCreate still ends with usable
        // views.
        InitUI();
        // getCouponByLocation reads this tracker, so it must exist before clearAllData runs below.
        gpsTraker = new GPSTraker(this);
        if (gpsTraker.canGetLocation) {
            getAddress();
        } else {
            // Without GPS the stored city name is shown; if none is stored, the user is asked to
            // enable location settings.
            String city = store.getString("city");
            if (city != null) {
                locationTV.setText(city);
            } else {
                gpsTraker.showSettingsAlert();
            }
        }
        clearAllData();
        // With an active query, the search and location bars stay hidden and the query is put back
        // into the field as it was typed.
        if (strQuery != null) {
            searchLL.setVisibility(View.GONE);
            searchTitleET.setText(strQuery.replace("%20", " "));
            locationLL.setVisibility(View.GONE);
        }
    }

    private void InitUI() {
        searchUserBT = (Button) findViewById(R.id.searchUserBT);
        msgLV = (ListView) findViewById(R.id.msgLV);
        locationTV = (AutoCompleteTextView) findViewById(R.id.locationTV);
        locationLL = (RelativeLayout) findViewById(R.id.locationLL);
        footerTV = (TextView) findViewById(R.id.footerTV);
        searchLL = (RelativeLayout) findViewById(R.id.searchLL);

        searchTitleET = (EditText) findViewById(R.id.searchTitleET);
        // Profile is requested only for logged-in users; its reply fills the view through setView
        // in onSyncSuccess.
        if (syncManager.bLoggedin) {
            getUserDetails();
        }

        mapBT = (ImageButton) findViewById(R.id.mapBT);
        searchUserBT.setOnClickListener(this);
        mapBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(CategoryListItemActivity.this,
                        LocationActivity.class);
                startActivity(mapIntent);
            }
        });
    }

    private void gotoDetailActivity(int id) {
        Intent goToDeatilActivity = new Intent(CategoryListItemActivity.this,
                CouponDetailsActivity.class);
        goToDeatilActivity.putExtra("id", id);
        startActivity(goToDeatilActivity);
    }

    private void getUserDetails() {
        String url = "api/user/profile";
        syncManager.sendToServer(url, null, this);
    }

    /**
     * Builds a page request for the location endpoint. With a query active, q is the itemName
     * extra with spaces removed, not the typed text: itemName "Food Deals" on page 2 gives
     * "api/coupon/location/page/2?q=FoodDeals". Coordinates are written into the shared userData
     * first: GPS when available, else the stored searched coordinates parsed as doubles, where a
     * non-numeric stored value throws NumberFormatException.
     */
    private void getCouponByLocation() {

        String item = getIntent().getStringExtra("itemName");
        String url = "api/coupon/location/page/" + page_number;
        RequestParams params = new RequestParams();
        if (strQuery != null) {
            url = url + "?q=" + item.replace(" ", "");
        }

        String searchLatitude = store.getString("searchedLat");
        String searchLongitude = store.getString("searchedLong");
        if (gpsTraker.canGetLocation) {
            userData.toLatitude = gpsTraker.getLatitude();
            userData.toLongitude = gpsTraker.getLongitude();
        } else {
            if (searchLatitude != null && searchLongitude != null) {
                userData.toLatitude = Double.parseDouble(searchLatitude);
                userData.toLongitude = Double.parseDouble(searchLongitude);
            }
        }
        // Latitude 0 counts as no location, so neither coordinate is sent; the stored
        // sync_distance is sent as range when present.
        if (userData.toLatitude != 0) {
            params.put("Coupon[latitude]", userData.toLatitude + "");
            params.put("Coupon[longitude]", userData.toLongitude + "");
        }
        String range = store.getString("sync_distance");
        if (range != null) {
            params.put("User[range]", range);
        }
        syncManager.sendToServer(url, params, this);
    }

    /**
     * Resets paging and requests page 1 at once; since setDataOnList shares the list, clearing
     * userData.couponItems also empties ourList once a reply has been shown.
     */
    public void clearAllData() {
        userData.couponItems.clear();
        page_number = 1;
        searchLL.setVisibility(View.GONE);
        getCouponByLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        showCategory = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showCategory = true;
        Intent i = new Intent(CategoryListItemActivity.this, MainActivity.class);
        i.putExtra("tag", "tag");
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.searchUserBT:
                // Once setDataOnList has shared ourList, this clear empties it too, so the new
                // search's results are not appended to old ones.
                userData.couponItems.clear();
                getCouponDataSearch();
                break;

        }
    }

    private void getCouponDataSearch() {
        msgLV.setVisibility(View.VISIBLE);
        strQuery = searchTitleET.getText().toString();
        // Spaces become %20 for the URL, so "cheap pizza" becomes "cheap%20pizza"; onResume
        // reverses this for display. An empty field sends nothing, but strQuery is still left
        // non-null.
        strQuery = strQuery.replace(" ", "%20");
        if (!strQuery.isEmpty()) {
            getCouponByLocation();
        }
    }

    @Override
    public void onSyncFailure(int code) {
        // Any failed request leaves the list shown empty.
        ourList.clear();
        setDataOnList(ourList);
        super.onSyncFailure(code);
    }

    @Override
    public void onSyncStart() {
        progressStart();
        super.onSyncStart();
    }

    @Override
    public void onSyncFinish() {
        progressFinish();
        super.onSyncFinish();
    }

    @Override
    public void onSyncSuccess(String controller, String Action, boolean status, JSONObject jsonObject) {
        super.onSyncSuccess(controller, Action, status, jsonObject);
        CouponItem couponItem = null;
        if (Action.equalsIgnoreCase("location") && controller.equals("coupon")) {
            if (status) {
                try {
                    // The footer shows the server's itemCount total, not the number of items in
                    // this page.
                    totalPostCount = jsonObject.getInt("itemCount");
                    footerTV.setText(totalPostCount + " Coupons");
                    JSONArray couponJsonArray = jsonObject.getJSONArray("list");
                    for (int j = 0; j < couponJsonArray.length(); j++) {
                        JSONObject couponJsonObj = couponJsonArray.getJSONObject(j);
                        couponItem = parseCoupon(couponJsonObj);
                        ourList.add(couponItem);
                    }

                } catch (Exception e) {
                }
                // Reached even when parsing threw partway, since the catch is empty: items parsed
                // so far are shown and the page counter still advances.
                setDataOnList(ourList);
                page_number++;
            } else {
                userData.couponItems.clear();
                // On the first unsuccessful reply, one reload from page 1 is tried; clearing
                // isFirst stops a loop of retries.
                if (isFirst) {
                    clearAllData();
                    isFirst = false;
                }
                footerTV.setText("");
                myColoredToast(getString(R.string.no_result_found));
            }
        } else if (controller.equals("user") && Action.equals("profile")) {
            if (status) {
                try {
                    JSONObject obj = jsonObject.getJSONArray("list").getJSONObject(0);
                    setView(obj, getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (Action.equalsIgnoreCase("search") && controller.equals("coupon")) {
            if (status) {
                try {
                    JSONArray couponJsonArray = jsonObject.getJSONArray("list");
                    for (int j = 0; j < couponJsonArray.length(); j++) {
                        JSONObject couponJsonObj = couponJsonArray.getJSONObject(j);
                        couponItem = parseCoupon(couponJsonObj);
                        ourList.add(couponItem);
                    }
                    setDataOnList(ourList);
                    // Search replies install a new adapter over ourList, separate from the
                    // adapterMessage that setDataOnList keeps.
                    adapterSearch = new CategoryListItemAdapter(CategoryListItemActivity.this,
                            ourList);
                    msgLV.setAdapter(adapterSearch);
                } catch (Exception e) {
                }
            } else {
                userData.couponItems.clear();
                myColoredToast(getString(R.string.no_result_found));
            }
        }
        if (Action.equalsIgnoreCase("index") && controller.equals("coupon")) {
            if (status) {
                // Index replies are parsed into a new list, which setDataOnList then shares as
                // userData.couponItems.
                ArrayList<CouponItem> arrayList = parseCouponData(jsonObject);
                setDataOnList(arrayList);
            } else {
                myColoredToast(getString(R.string.no_result_found));
            }
        }

    }

    private CategoryListItemAdapter adapterSearch;

    /**
     * Makes userData.couponItems the same list object as arrayList. The first call creates
     * adapterMessage on that list and shows the ListView; later calls reuse the existing adapter
     * and only ask it, on the UI thread, to refresh.
     */
    private void setDataOnList(ArrayList<CouponItem> arrayList) {
        userData.couponItems = arrayList;
        if (firstPage) {
            adapterMessage = new CategoryListItemAdapter(CategoryListItemActivity.this, arrayList);
            msgLV.setVisibility(View.VISIBLE);
            msgLV.setAdapter(adapterMessage);
            firstPage = false;
            fullyLoaded = true;
        } else {
            fullyLoaded = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapterMessage != null)
                        adapterMessage.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Forward-geocodes typed text, asking for up to three matches and keeping the first, into the
     * shared search coordinates that getCouponByLocation reads; with no match or any exception the
     * previous coordinates stay.
     */
    public void getAddress(String searchNewLocation) {
        Geocoder geocoder = new Geocoder(getApplicationContext());
        ArrayList<Address> address;
        try {
            address = (ArrayList<Address>) geocoder.getFromLocationName(searchNewLocation, 3);
            if (address != null && address.size() > 0) {
                Address match = address.get(0);
                userData.toLatitude = match.getLatitude();
                userData.toLongitude = match.getLongitude();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
