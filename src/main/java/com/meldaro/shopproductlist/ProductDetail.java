/*
 * Shows one product passed in the launching intent and lets the user change how many of it are
 * stored in the local cart database. onCreate finds the views, attaches the shared click listener
 * and then runs initData. initData opens the database, reads the store's cart row count for the
 * badge and this product's saved quantity, and fills the labels. The plus and minus handlers
 * insert, update or delete the product's row and keep cart_value, cartcount and the product's
 * quantity in step. Leaving by the home arrow or by back returns these values with result code
 * 103, and a return from the cart screen with code 103 reruns initData.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.helper.Databasehelper;
import com.meldaro.viewbadger.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

public class ProductDetail extends Activity {
	private TextView tv_header_title,tv_price,tv_weight,tv_quantity,tv_description,tv_product_count,
	tv_product_value,tv_price_value,tv_weight_value,tv_quantity_value,tv_description_value;
	private RelativeLayout rl_productview;
	private ImageView img_plus,img_sub,product_img,imageView_carticons, previous_arrow;
	/**
	 * cart_value is this product's quantity in the cart and cartcount is the store's row count
	 * shown on the badge; position and Id are read from the launching intent and only handed back
	 * in the result.
	 */
	private int cart_value = 0,cartcount = 0,position = 0,Id = 0;
	private BadgeView badge;
	private DisplayImageOptions options;
	private String store_id="",storepostal="";
	private ImageLoader imageLoader;
	private ChildProductList  childProductList;
	private MainProductList mainProductList;
	/**
	 * Opened in initData and closed in onDestroy, and also closed before initData runs again from
	 * onActivityResult.
	 */
	private Databasehelper myDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		// Order matters: views must be found before listeners are attached and data is filled in,
		// or those calls would hit null fields.
		initView();
		setListener();
		initData();
	}

	/*
	 * intialize view 
	 */
	private void initView() {
		previous_arrow  = (ImageView) findViewById(R.id.home);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		rl_productview = (RelativeLayout) findViewById(R.id.rl_productview);
		imageView_carticons = (ImageView) findViewById(R.id.imageView_carticons);
		product_img = (ImageView) findViewById(R.id.product_img);
		img_plus = (ImageView) findViewById(R.id.img_plus);
		img_sub = (ImageView) findViewById(R.id.img_sub);
		tv_price = (TextView) findViewById(R.id.tv_price);
		 tv_weight = (TextView) findViewById(R.id.tv_weight);
		 tv_quantity = (TextView) findViewById(R.id.tv_quantity);
		 tv_description = (TextView) findViewById(R.id.tv_description);
		 tv_product_count = (TextView) findViewById(R.id.tv_product_count);
		 tv_product_value = (TextView) findViewById(R.id.tv_product_value);
		 tv_price_value = (TextView) findViewById(R.id.tv_price_value);
		 tv_weight_value = (TextView) findViewById(R.id.tv_weight_value);
		 tv_quantity_value = (TextView) findViewById(R.id.tv_quantity_value);
		 tv_description_value = (TextView) findViewById(R.id.tv_description_value);
		 badge = (BadgeView)findViewById(R.id.badgescount);
	}

	/*
	 * Set listener to view
	 */
	private void setListener() {
		img_plus.setOnClickListener(listener);
		img_sub.setOnClickListener(listener);
		imageView_carticons.setOnClickListener(listener);
		previous_arrow.setOnClickListener(listener);
	}
	/*
	 * To set data to view
	 */
	private void initData() {
		myDbHelper = new Databasehelper(this);
		try {
			myDbHelper.createDatabase();
		} catch (IOException ioe) {
			// A failed database copy becomes an Error, which ends the activity instead of going on
			// without a database.
			throw new Error("Unable to create database");
		}
		myDbHelper.openDatabase();
		tv_header_title.setText("Product Details");
		// my Typaface
		tv_product_count.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
		// Each call loads the font asset again. Labels use the regular face and values the
		// semibold face, except the description value, which stays regular.
		tv_product_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
		tv_price.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
		tv_price_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
		tv_weight.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
		tv_weight_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
		tv_quantity.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
		tv_quantity_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
		tv_description.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
		tv_description_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));

		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The container and the image both get 40% of the screen height with integer division,
		// e.g. a 1920 px display gives (1920*40)/100 = 768 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (displaymetrics.heightPixels *40) / 100);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (displaymetrics.heightPixels *40) / 100);
		rl_productview.setLayoutParams(lp);
		product_img.setLayoutParams(llp);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_product)
		.showImageForEmptyUri(R.drawable.default_product)
		.showImageOnFail(R.drawable.default_product).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)

		.build();
		imageLoader = ImageLoader.getInstance();
		// The singleton loader is initialised on every initData call, including reruns after
		// returning from the cart.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The intent must carry extras with product_detail, store_id and storepostal, and later
		// position, Id and store_name.
		childProductList = getIntent().getParcelableExtra("product_detail");
		store_id = getIntent().getExtras().getString("store_id");
		storepostal = getIntent().getExtras().getString("storepostal");
		Cursor store = myDbHelper.getStoreByid(store_id);
		badge.setHideOnNull(true);
		// The badge shows how many rows the store query returns, and cartcount starts from the
		// same number.
		badge.setBadgeCount(store.getCount());
		cartcount = store.getCount();
		store.close();
		Cursor c = myDbHelper.getProductStoreByid(childProductList.getProduct_id());
		// If the product already has a row, column index 9 is parsed as its quantity; with several
		// rows the last one wins. With no row, the quantity resets to 0.
		if(c.getCount()>0)
		{
			if (c.moveToFirst()) {
				do {
					cart_value =Integer.parseInt(c.getString(9));
					childProductList.setQuantity(cart_value);
					tv_product_count.setText(String.valueOf(childProductList.getQuantity()));
							
				} while (c.moveToNext());
			}
			 
		}
		else
		{
			cart_value = 0;
			childProductList.setQuantity(0);
			tv_product_count.setText(String.valueOf(childProductList.getQuantity()));
		}
		c.close();
		// Both "NA" and "-" are shown as a dash; any other text is shown as it is.
		if(childProductList.getRes_quantity().equals("NA"))
		{
			tv_quantity_value.setText("-");
		}
		else if(childProductList.getRes_quantity().equals("-"))
		{
			tv_quantity_value.setText("-");
		}
		else
		{
			tv_quantity_value.setText(childProductList.getRes_quantity());
		}
		position = getIntent().getExtras().getInt("position");
		Id = getIntent().getExtras().getInt("Id");
		ImageLoader.getInstance().displayImage(childProductList.getImage(),product_img , options);
		tv_product_value.setText(childProductList.getChild_name());
		// The price is parsed as a float and shown with two decimals after a fixed prefix, e.g.
		// "3.5" shows as 3.50. Unlike the weight, this parse is outside any try block.
		tv_price_value.setText("\u0408 "+String.format("%.2f",Float.parseFloat(childProductList.getPrice())));

		try {
			if(childProductList.getWeight().equals("NA"))
			{
				tv_weight_value.setText("-");
			}
			else if(childProductList.getWeight().equals("-"))
			{
				tv_weight_value.setText("-");
			}
			else
			{
		// Weight "2.5" with unit "kg" shows "2.50 kg". If the parse fails, the catch below shows
		// the raw weight text.
		tv_weight_value.setText(String.format("%.2f",Float.parseFloat(childProductList.getWeight())) + " " + childProductList.getUnit());
			}
		} catch (Exception e) {
			tv_weight_value.setText(childProductList.getWeight());
		}
		
		// An empty description is shown as a dash.
		if (!childProductList.getDescription().equals("")) {
			tv_description_value.setText(childProductList.getDescription());
		} else {
			tv_description_value.setText("-");
		}
	}
	/*
	 * View.OnClickListener Click listener to handle click event
	 */
	View.OnClickListener listener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_carticons:
			{
				Intent mInt = new Intent(ProductDetail.this, MyCartList.class);
				// Request code 103 is the one onActivityResult checks before reloading.
				ProductDetail.this.startActivityForResult(mInt, 103);
			}
			break;
			case R.id.home:
			{
				// Returns the same payload as onBackPressed, so the caller gets the updated
				// product and cart count either way.
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("Id", Id);
				data.putExtra("product_detail", childProductList);
				data.putExtra("cartcount", cartcount);
				setResult(103, data);
				finish(); 
			}
			break;
			case R.id.img_plus:
			{
				// The count and its label change before the database is touched.
				cart_value++;
				tv_product_count.setText(String.valueOf(cart_value));
				Cursor c = myDbHelper.getProductStoreByid(childProductList.getProduct_id());
				System.out.println("c.get  "+c.getCount());
				// No row yet means the product is new to the cart. The store's row count goes up
				// by one, the badge shakes, and a row is inserted with quantity cart_value (1 when
				// starting from 0). Otherwise each matching row is updated and cartcount is
				// unchanged.
				if(c.getCount()==0)
				{
					cartcount++;
					Animation shakeAnimation = AnimationUtils.loadAnimation(ProductDetail.this, R.anim.shake);
					badge.startAnimation(shakeAnimation);
					badge.setBadgeCount(cartcount);
					childProductList.setQuantity(cart_value);
					boolean bool = myDbHelper.addProduct(childProductList, store_id,"" , getIntent().getExtras().getString("store_name"), storepostal);
					System.out.println("bool  "+bool);
				}
				else
				{
					if (c.moveToFirst()) {
						do {
							String idd = c.getString(0);
							System.out.println("idd   "+idd);
							childProductList.setQuantity(cart_value);
							myDbHelper.updateproduct(childProductList, store_id, "" , getIntent().getExtras().getString("store_name"), storepostal);
						} while (c.moveToNext());
					}
					 
				}
				c.close();
			}
			break;
			case R.id.img_sub:
			{
				// Taps at zero are ignored, so the quantity never goes below 0.
				if(cart_value > 0)
				{
					cart_value--;
					tv_product_count.setText(String.valueOf(cart_value));
					Cursor c = myDbHelper.getProductStoreByid(childProductList.getProduct_id());
					System.out.println("c.get  "+c.getCount());
					if (c.moveToFirst()) {
						 do {
							 String idd = c.getString(0);
							 System.out.println("idd   "+idd);
							 // Reaching zero deletes the product's row and lowers the badge by
							 // one; any other value updates the row. If the cursor is empty, only
							 // the label changes.
							 if(cart_value == 0)
							 {
								 cartcount--;
								 Animation shakeAnimation = AnimationUtils.loadAnimation(ProductDetail.this, R.anim.shake);
									badge.startAnimation(shakeAnimation);
									badge.setBadgeCount(cartcount);
								 childProductList.setQuantity(cart_value);
								 myDbHelper.deleteProductByid(childProductList.getProduct_id());
							 }
							 else
							 {
						 childProductList.setQuantity(cart_value);
						 myDbHelper.updateproduct(childProductList, store_id, "" , getIntent().getExtras().getString("store_name"), storepostal);
						 }
						 } while (c.moveToNext());
					}
					 c.close();
				}

			}
			break;
			}
		}
	};
	/*
	 * Handle back press event
	 */
	@Override
	public void onBackPressed() {
		// Same result as the home arrow, so the back key also carries the cart changes to the
		// caller.
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("Id", Id);
		data.putExtra("product_detail", childProductList);
		data.putExtra("cartcount", cartcount);
		setResult(103, data);
		finish();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the cart screen that also reports 103 reloads the data. The helper is
		// closed first because initData creates and opens a new one.
		if(requestCode==103 && resultCode==103)
		{
			myDbHelper.closeDataBase();
			initData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper opened by the most recent initData call.
		myDbHelper.closeDataBase();
	}
}
