/*
 * Hosts one content frame whose fragment is swapped from a side menu built with ResideMenu, and
 * sends every touch through that menu. onCreate builds the menu first, then picks the first
 * fragment from the "from" intent extra: "GCM" opens OrderHistoryFragment, and any other value
 * opens StoreListingMediator. Menu clicks go through changeFragment, which always tags the new
 * fragment "fragment". onBackPressed looks the fragment up by that tag and asks it to pop its own
 * stack, finishing the activity when it cannot. resideMenu and item_Choose_Category are static, so
 * they are shared across instances and reachable without one.
 */
package com.meldaro.shopproductlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.meldaro.R;
import com.meldaro.residemenu.ResideMenu;
import com.meldaro.residemenu.ResideMenuItem;

public class NavigationActivity extends AppCompatActivity implements View.OnClickListener {

	private NavigationActivity mContext;
	/**
	 * Replaced by setUpMenu on each onCreate, so it holds the menu of the activity created most
	 * recently.
	 */
	public static ResideMenu resideMenu;
	private ResideMenuItem item_home,item_Listing,item_Order_History,item_Account,item_Help;
	
	/**
	 * Not shown anywhere in this class: setUpMenu hides it, and every click branch hides it again.
	 */
	public static ResideMenuItem item_Choose_Category;
	

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		mContext = this;
		// Must run before changeFragment, because changeFragment calls resideMenu, which is only
		// created inside setUpMenu.
		setUpMenu();
		if(getIntent().getExtras().getString("from").equals("GCM")){
			changeFragment(new OrderHistoryFragment());
		}else{
			changeFragment(new StoreListingMediator());
		}
		

	}


	private void setUpMenu() {

		// attach to current activity;
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.side_menu_bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.6f);
		
		// create menu items;
		item_home = new ResideMenuItem(this, R.drawable.home_icon, "Home",R.drawable.menu_line);
		item_Choose_Category = new ResideMenuItem(this, R.drawable.choose_category_icon, "Choose Category",R.drawable.menu_line);
		item_Listing = new ResideMenuItem(this, R.drawable.store_selector_icon, "Store Selector",R.drawable.menu_line);
		item_Order_History = new ResideMenuItem(this, R.drawable.order_history_icon, "Order History",R.drawable.menu_line);
		item_Account = new ResideMenuItem(this, R.drawable.account_icon, "Account",R.drawable.menu_line);
		item_Help = new ResideMenuItem(this, R.drawable.help_icon, "Help",R.drawable.menu_line);
		

		item_home.setOnClickListener(this);
		item_Choose_Category.setOnClickListener(this);
		item_Listing.setOnClickListener(this);
		item_Order_History.setOnClickListener(this);
		item_Account.setOnClickListener(this);
		item_Help.setOnClickListener(this);
		
		// All six items are added with the same side index 0; side 1 is the one whose swipe is
		// disabled below.
		resideMenu.addMenuItem(item_home, 0);
		resideMenu.addMenuItem(item_Choose_Category, 0);
		resideMenu.addMenuItem(item_Listing, 0);
		resideMenu.addMenuItem(item_Order_History, 0);
		resideMenu.addMenuItem(item_Account, 0);
		resideMenu.addMenuItem(item_Help, 0);
		
		item_Choose_Category.setVisibility(View.GONE);
		resideMenu.setSwipeDirectionDisable(1);
		
	}
	@Override
	public void onClick(View view) {
		
		// Items are matched by object identity against the fields created in setUpMenu.
		if (view == item_home){
			preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
				changeFragment(new StoreListingMediator());
				item_Choose_Category.setVisibility(View.GONE);
		
		}
		else if(view == item_Choose_Category){
			// ProductParent's "From" path opens the last store's categories (store_* prefs).
			startActivity(new Intent(this, ProductParent.class).putExtra("From", "NavigationActivity"));
			item_Choose_Category.setVisibility(View.GONE);

		}
		else if(view == item_Listing){
			changeFragment(new StoreListingMediator());
			item_Choose_Category.setVisibility(View.GONE);
			
		}
		else if(view == item_Order_History){
			changeFragment(new OrderHistoryFragment());
			item_Choose_Category.setVisibility(View.GONE);
			
		}
		else if(view == item_Account){
			changeFragment(new MyAccountFragment());
			item_Choose_Category.setVisibility(View.GONE);
			
		}
		else if(view == item_Help){
			changeFragment(new Help());
			item_Choose_Category.setVisibility(View.GONE);
		}
		// Runs for any click, so the menu closes even when the view matches none of the items.
		resideMenu.closeMenu();

	}

	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {

		}

		@Override
		public void closeMenu() {

		}
	};



	/**
	 * Resets the menu's ignored-view list, then replaces whatever is in content_frame; the
	 * "fragment" tag is the key onBackPressed uses to find it again.
	 */
	public void changeFragment(Fragment targetFragment) {
		
		resideMenu.clearIgnoredViewList();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	

	// Gives access to the reside menu and its methods.
	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	public void onBackPressed() {
		// If no fragment carries the tag, or it is not a BaseContainerFragments, the cast or call
		// throws and the catch finishes the activity, the same outcome as popFragment returning
		// false.
		try {
			BaseContainerFragments fragment = (BaseContainerFragments) getSupportFragmentManager().findFragmentByTag("fragment");
			if (!fragment.popFragment()) {
				finish();
			}
		}catch (Exception e){
			finish();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The activity's result for every touch is whatever the menu returns, not the result of
		// super.
		return resideMenu.dispatchTouchEvent(ev);
	}
}
