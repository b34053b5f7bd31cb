/*
 * Shows a collapsing app bar above a one-tab view pager of products for a single store. onCreate
 * sets the layout, calls initView to find the views and build the pager, and then wires the click
 * and scroll listeners. The store id, name and postal code, and a source tag, come from the
 * "instafresh" shared preferences when the intent has no extras or has a "From" extra, and from
 * the intent extras otherwise. Several views are kept in static fields, which are shared by all
 * instances and point at the most recently created screen's views. When the app bar fully
 * collapses, an offset listener replaces the tab row with the centred title.
 */
package com.meldaro.shopproductlist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaro.R;
import com.meldaro.viewbadger.BadgeView;
import com.meldaro.viewpager.ViewPagerAdapter;

public class ProductParent extends AppCompatActivity {
	private SharedPreferences preferences;
	private Toolbar mToolbar = null;
	private CollapsingToolbarLayout collapsingToolbar = null;
	private ViewPagerAdapter adapter = null;
	RelativeLayout tablayout = null;
	LinearLayout tab = null;
	RecyclerView recyclerView = null;
	AppBarLayout appbar = null;
	public static TextView headertitle;
	private ViewPager pager;
	ImageView home = null;
	View v = null;
	String store_id = "",store_name="",from = "";
	public static TextView textview_productlist_stores;
	public static TextView textview_productlist_foods;
	public static TextView txt_allproduct;
	public static TextView txt_resent;
	public static BadgeView badge;
	public static TextView bottom_header;
	static ImageView cart_icon, search_icon;
	public static ImageView leftarrow,rightarrow;
	int mutedColor = R.attr.colorPrimary;
	/**
	 * Titles and Numboftabs must agree: one title for one tab.
	 */
	private CharSequence Titles[] = {"All Products"};
	private int Numboftabs =1;
	private String postal_code="";

	@Override
	@TargetApi(23)
	@SuppressLint("NewApi") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_parent);
		initView();
		search_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textview_productlist_stores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store list is the screen below this one.
				finish();
			}
		});
		// verticalOffset runs from 0 when expanded down to minus the total scroll range when
		// collapsed. scrollRange is read on the first callback. With a range of 300, an offset of
		// -300 sums to 0 and hides the tabs. isShow ensures visibility is reset only once on the
		// way back, not on every callback while expanded.
		appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			boolean isShow = false;
			int scrollRange = -1;
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (scrollRange == -1) {
					scrollRange = appBarLayout.getTotalScrollRange();
				}
				if (scrollRange + verticalOffset == 0) {
					tablayout.setVisibility(View.GONE);
					tab.setVisibility(View.GONE);
					headertitle.setVisibility(View.VISIBLE);
					isShow = true;
				} else if(isShow) { 
					tablayout.setVisibility(View.VISIBLE);
					tab.setVisibility(View.VISIBLE);
					headertitle.setVisibility(View.GONE);
					isShow = false;
				}
			}
		});
	}

	/*
	 * Initializing object for view
	 */
	private void initView() {
		// Installs the layout's toolbar as the support action bar.
		setSupportActionBar((Toolbar) findViewById(R.id.anim_toolbar));
		home  = (ImageView) findViewById(R.id.home);
		headertitle = (TextView) findViewById(R.id.center_title);
		tab = (LinearLayout) findViewById(R.id.tab);
		tablayout = (RelativeLayout) findViewById(R.id.tablayout);
		textview_productlist_stores = (TextView) findViewById(R.id.textview_productlist_stores);
		cart_icon=(ImageView)findViewById(R.id.cart_icon);
		textview_productlist_foods = (TextView) findViewById(R.id.textview_productlist_foods);
		search_icon=(ImageView)findViewById(R.id.search_icon);
		txt_allproduct = (TextView) findViewById(R.id.txt_allproduct);
		txt_resent = (TextView) findViewById(R.id.txt_resent);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		appbar = (AppBarLayout) findViewById(R.id.appbar);
		leftarrow = (ImageView) findViewById(R.id.leftarrow);
		rightarrow = (ImageView) findViewById(R.id.rightarrow);
		pager = (ViewPager) findViewById(R.id.pager);
		// The centred title starts hidden and appears only when the offset listener sees the bar
		// fully collapsed.
		headertitle.setVisibility(View.GONE);
		leftarrow.setVisibility(View.VISIBLE);
		badge = (BadgeView)findViewById(R.id.badgescount);
		badge.setHideOnNull(true);
		// The pager is built last, after every view it relies on has been found.
		settingPager();
	}

	/*
	 * Setting view pager
	 */
	private void settingPager() {
		preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
		// There are three sources: no extras means "Tag_Home", a "From" extra means
		// "Tag_ChooseCategory" (both read saved preferences with empty defaults), and any other
		// extras mean "Tag_StoreList", which uses the intent values directly.
		if(getIntent().getExtras()==null)
		{
			Log.v("LogView", "From Home");
			from = "Tag_Home";
			store_id = preferences.getString("store_id", "");
			store_name = preferences.getString("store_name", "");
			postal_code = preferences.getString("store_postal_code", "");
		}
		else if(getIntent().getExtras().getString("From")!=null)
		{
			from = "Tag_ChooseCategory";
			store_id = preferences.getString("store_id", "");
			store_name = preferences.getString("store_name", "");
			postal_code = preferences.getString("store_postal_code", "");
			Log.v("LogView", " From Choose category");
		}
		
		else
		{
			// These keys are storename and storepostal, and any missing value is passed on as
			// null.
			store_id = getIntent().getExtras().getString("store_id");
			store_name = getIntent().getExtras().getString("storename");
			postal_code = getIntent().getExtras().getString("storepostal");
			from = "Tag_StoreList";
			Log.v("LogView", " From Store listing");
		}
		// The adapter gets the tab titles, the tab count, the store data and the source tag chosen
		// above.
		adapter =  new ViewPagerAdapter(getSupportFragmentManager(),Titles,Numboftabs,store_id,store_name,postal_code,from);
		pager.setAdapter(adapter);
	}
}
