/*
 * Hosts the main screen: a navigation drawer whose rows depend on login state, a fragment
 * container that drawer picks fill, and the exit and logout flows. onCreate fills the titles array
 * before setDrawer reads it, then either sends a coupon id on to the detail screen or shows Home.
 * onResume rebuilds the drawer so a login change shows up. Drawer clicks go to displayView, which
 * maps list positions to fragments or activities and names each back-stack entry. onBackPressed
 * reads those names, and the logout reply arrives in onSyncSuccess.
 */
package com.draroro.millioncoupons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.codechimp.apprater.AppRater;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private NavDrawerListAdapter adapter;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private TypedArray navMenuIcons;
	int check = 0;
	String[] navMenuTitles;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar = getSupportActionBar();
		// Slots 0 to 8 are fixed by title kind, not by drawer position; setDrawer reads them, so
		// they must be filled before it runs.
		navMenuTitles = new String[9];
		navMenuTitles[0] = getResources().getString(R.string.home);
		navMenuTitles[1] = getResources().getString(R.string.login);
		navMenuTitles[2] = getResources().getString(R.string.profile);
		navMenuTitles[3] = getResources().getString(R.string.register);
		navMenuTitles[4] = getResources().getString(R.string.categories);
		navMenuTitles[5] = getResources().getString(R.string.settings);
		navMenuTitles[6] = getResources().getString(R.string.aboutus);
		navMenuTitles[7] = getResources().getString(R.string.logout);
		navMenuTitles[8] = getResources().getString(R.string.exit);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		setDrawer();
		
		// A nonzero id extra clears the shared notification list and selected coupon and opens the
		// detail screen directly; no fragment is committed then, so the back stack starts empty.
		int id=getIntent().getIntExtra("id", 0);
		if(id!=0)
		{
			userData.notificatioData.clear();
			userData.selectdCoupon = null;
			gotoDetailActivity(id);
		}
		else if (savedInstanceState == null) {
			// Only on a fresh start are the rating prompt counted and Home shown; after recreation
			// the fragment manager restores the previous fragment instead.
			AppRater.setMarket(0);
			AppRater.app_launched(this);
			displayView(0);

		}
	}
	@Override
	public void setProfileImage(){
		// Hands the first entry of mSelectPath to the profile fragment only when that fragment is
		// the one in the container; otherwise nothing happens.
		Fragment frag=getSupportFragmentManager().findFragmentById(R.id.frame_container);
		if(frag instanceof UserProfileFragment){
			((UserProfileFragment)frag).setImageToServer(mSelectPath.get(0));
		}
	}
	

	private void gotoDetailActivity(int id) {
		Intent goToDeatilActivity  = new Intent(this,CouponDetailsActivity.class);
		goToDeatilActivity.putExtra("id", id);
		startActivity(goToDeatilActivity);
	}

	/**
	 * Slide menu item click listener
	 */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item
			displayView(position);
		}
	}

	/**
	 * Rebuilds the list on every call, from onCreate and onResume. Logged out it has 5 rows (Home,
	 * Login, Register, About, Exit); logged in it has 7 (Home, Profile, Categories, Settings,
	 * About, Logout, Exit). Row positions therefore differ from navMenuTitles indices, and
	 * displayView must follow the same layout: position 3 is About when logged out but Settings
	 * when logged in.
	 */
	public void setDrawer() {

		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		
		

		// adding nav drawer items to array
		// Home
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons
				.getResourceId(0, -1)));
		// Login or profile
		if(!syncManager.bLoggedin)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons
					.getResourceId(1, -1)));
		else{
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons
					.getResourceId(2, -1)));
			mTitle="Profile";
		}
		
		// Register or categories
		if(!syncManager.bLoggedin)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons
					.getResourceId(3, -1)));
		else
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons
					.getResourceId(4, -1)));
			
		// Settings
		if(syncManager.bLoggedin)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons
					.getResourceId(5, -1)));
		// About us
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons
				.getResourceId(6, -1)));
		
		// Logout
		if(syncManager.bLoggedin)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons
					.getResourceId(7, -1)));

		// Exit
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons
					.getResourceId(8, -1)));
		// Every icon id has already been read above, so the typed array can be released here.
		navMenuIcons.recycle();

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Both callbacks take the title from the visible fragment; closing also invalidates the
		// options menu so search visibility is re-evaluated for the new fragment.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.action_button, R.string.app_name) {
			@Override
			public void onDrawerClosed(View view) {
				setTitleAsPerFragment();
				invalidateOptionsMenu();
				mDrawerList.invalidate();
				mDrawerToggle.syncState();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				setTitleAsPerFragment();
				mDrawerList.invalidate();
				mDrawerToggle.syncState();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Titles come from the fragment actually in the container, so they stay correct after Back; a
	 * fragment of any other class leaves the title unchanged.
	 */
	public void setTitleAsPerFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		if (fragment instanceof HomeFragment) {
			getSupportActionBar().setTitle(navMenuTitles[0]);
		} else if(fragment instanceof UserProfileFragment){
			getSupportActionBar().setTitle(navMenuTitles[2]);
		} else if(fragment instanceof CategoryFragment){
			getSupportActionBar().setTitle(navMenuTitles[4]);
		} else if(fragment instanceof SettingsFragment){
			getSupportActionBar().setTitle(navMenuTitles[5]);
		} else if(fragment instanceof AboutAppSettingsFragment){
			getSupportActionBar().setTitle(navMenuTitles[6]);
		}
	}

	/**
	 * position is a row of the current drawer, so each case checks login state to match setDrawer.
	 * Cases that open an activity or a dialog leave fragment null and reach the error log. tag
	 * names the back-stack entry, and onBackPressed checks only for "Home".
	 */
	private void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new HomeFragment();
			getSupportActionBar().setTitle(navMenuTitles[0]);
			tag="Home";
			break;
		case 1:
			// Logged out, row 1 is Login; finishing here makes Login replace this screen rather
			// than stack on top of it.
			if(!syncManager.bLoggedin){
				Intent i=new Intent(this,LoginActivity.class);
				startActivity(i);
				finish();
			}else{
				fragment = new DisplayFragment();
				getSupportActionBar().setTitle(navMenuTitles[2]);
			}
				tag="profile";
			break;
		case 2:
			if(!syncManager.bLoggedin){
				Intent i=new Intent(this,SignupActivity.class);
				startActivity(i);
				finish();
			}else{
				fragment = new CategoryFragment();
				getSupportActionBar().setTitle(navMenuTitles[4]);
			}
			
			tag="category";
			break;
		case 3:
			if(syncManager.bLoggedin){
				fragment = new SettingsFragment();
				getSupportActionBar().setTitle(navMenuTitles[5]);
				tag="setting";
			}else{
				fragment = new AboutAppSettingsFragment();
				getSupportActionBar().setTitle(navMenuTitles[6]);
				tag="about";
			}
			break;
		// Row 4 is About when logged in, but Exit in the 5-row logged-out drawer.
		case 4:
		if(syncManager.bLoggedin){
			fragment = new AboutAppSettingsFragment();
			getSupportActionBar().setTitle(navMenuTitles[6]);
			tag="about";
		}else {
			mDrawerLayout.closeDrawer(mDrawerList);
			checkExit();
		}
			break;
		case 5:
			mDrawerLayout.closeDrawer(mDrawerList);
			getSupportActionBar().setTitle(navMenuTitles[7]);
			mDrawerList.invalidate();
			logOut();
			break;
		case 6:
			mDrawerLayout.closeDrawer(mDrawerList);
			getSupportActionBar().setTitle(navMenuTitles[8]);
			checkExit();
			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Each pick is pushed under its tag. For example, Home then Categories leaves entries
			// "Home" and "category": Back pops to Home, and Back again prompts to exit.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).addToBackStack(tag).commit();
			// Highlight the selected item and close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * This activity is the callback, so the reply arrives in onSyncSuccess with action "logout".
	 */
	private void logOut() {
		String url = "api/user/logout";
		syncManager.sendToServer(url, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Search is hidden for the profile, settings, category and about fragments and stays
		// visible otherwise, Home included.
		Fragment frag=getSupportFragmentManager().findFragmentById(R.id.frame_container);
		if(frag instanceof UserProfileFragment){
			MenuItem menuItem=menu.findItem(R.id.searchBT);
			menuItem.setVisible(false);
		}else if	(frag instanceof SettingsFragment){
			MenuItem menuItem=menu.findItem(R.id.searchBT);
			menuItem.setVisible(false);
		}else if	(frag instanceof CategoryFragment){
			MenuItem menuItem=menu.findItem(R.id.searchBT);
			menuItem.setVisible(false);
		}
		else if	(frag instanceof AboutAppSettingsFragment){
			MenuItem menuItem=menu.findItem(R.id.searchBT);
			menuItem.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);

	}

	

	@Override
	public void onClick(View v) {

	}
	@Override
	public void onSyncSuccess(String controller, String Action, boolean status,
			JSONObject jsonObject) {
		// Only a successful logout acts. It clears login state through setLoginStatus(null) and
		// the bLoggedin flag, starts Login, and then finishAffinity closes this task's activities
		// so Back cannot return to logged-in screens.
		if (Action.equals("logout")) {
			if(status){
				syncManager.setLoginStatus(null);
				syncManager.bLoggedin = false;
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				this.finishAffinity();
			}
		}
		
	}
	@Override
	protected void onResume() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        // Set up the drawer.
		mTitle = mDrawerTitle = getTitle();
		setDrawer();
		// Drawer row 2 is Categories when logged in and the signup screen when logged out; the
		// flag is cleared so later resumes don't repeat it.
		if(showCategory){
			displayView(2);
			showCategory=false;
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		
		mDrawerLayout.closeDrawers();
		// Exit prompt on the home screen, otherwise go back one fragment
		FragmentManager fragmanager = getSupportFragmentManager();
		// The top entry's name decides between the exit prompt and popping one fragment. With no
		// entry (opened with a coupon id, so displayView committed none) it asks to exit as on Home.
		if (fragmanager.getBackStackEntryCount() == 0) {
			checkExit();
			return;
		}
		String tag=fragmanager.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
		
			if(tag.equalsIgnoreCase("Home")){
				checkExit();
			}else{
			fragmanager.popBackStack();
			}
	}

	/**
	 * The dialog can't be cancelled, so only Yes, which runs exitFromApp, or No closes it; Back on
	 * Home and the Exit row both lead here.
	 */
	private void checkExit() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.are_you_sure_you_want_to_exit_).setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						exitFromApp();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

				final AlertDialog alert = builder.create();
		alert.show();

	}

}
