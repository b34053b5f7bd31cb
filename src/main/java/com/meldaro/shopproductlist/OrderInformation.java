/*
 * Shows the details of one order that it fetches from a web service. onCreate binds the views,
 * sets up the shared image loader, sends the request if a connection is available, attaches the
 * back listeners and sets fonts. The reply comes back through onTaskComplete, which parses each
 * store entry of "data". For each one it rebuilds the shared arraylist, attaches a new
 * InformationAdapter to the list and sizes the list to its rows. It then fills in the address,
 * totals and the three-step status display. The adapter reads the arraylist, is_reviewed and
 * options fields of the activity, so those must be set before any row is drawn.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RequestCompleteListener so that the VolleyRequest made in GetInformation can report
 * its parsed JSON reply back through onTaskComplete.
 */
@SuppressWarnings("deprecation")
public class OrderInformation extends Activity implements RequestCompleteListener<JSONObject> {


	/**
	 * t_ordered, t_shipped and t_delivered label the three progress steps and are colored green or
	 * gray according to the order status; t_count, t_order and textview_orderno receive
	 * HTML-formatted total, date and order number.
	 */
	TextView textview_orderno, t_ordered, t_shipped, t_delivered,
			t_order, t_count, t_address, t_sitems, t_summa,t_header;
	TextView t_ship;
	ImageView imagebk;
	/**
	 * The three progress step buttons are given onlisteners, but only the back image id is acted
	 * on there, so clicking them does nothing.
	 */
	ImageButton imageordered, imageshipped, imagedelivered;

	InformationAdapter informationadapter;

	ListView listview;

	/**
	 * Product rows of the store entry being shown, one map per product keyed by total, image,
	 * quantity, price, name and is_picked; it is assigned only in onTaskComplete, just before the
	 * adapter that reads it is created.
	 */
	ArrayList<HashMap<String, String>> arraylist;

    /**
     * relativelayout holds the progress steps and relativelayouttext is its alternative;
     * onTaskComplete shows exactly one of them, the text one only for a "Canceled" status.
     */
    RelativeLayout relativelayout,relativelayouttext;

    /**
     * Copied from the reply's "is_reviewed"; the adapter shows availability labels only when it
     * equals "1", and the empty starting value makes that check false.
     */
    private String is_reviewed="";


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);

		initview();
		options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_product)
					.showImageForEmptyUri(R.drawable.default_product)
					.showImageOnFail(R.drawable.default_product)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));

			// Without a connection only an error dialog appears, no request is made and the list
			// and text fields stay at their layout defaults.
			if(Constants.isInternetOn(getApplicationContext()))
			GetInformation();
			else
			Constants.errordialogs("Alert!", "No Internet Connection", this);
		setlisteners();


		initdata();
	}


	/**
	 * Back handling for the image with id imageview. It mirrors onBackPressed, and it needs the
	 * launching intent to carry a "from" extra because equals is called on the value.
	 */
	OnClickListener onlisteners = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imageview) {

				// When opened from a "GCM" launch there is no earlier screen in this flow, so
				// NavigationActivity is started, also tagged "GCM", before this one closes.
				if (getIntent().getStringExtra("from").equals("GCM")) {
					Intent ref = new Intent(OrderInformation.this,
							NavigationActivity.class);
					ref.putExtra("from", "GCM");
					startActivity(ref);
					finish();
				} else {
					finish();
				}

			}
		}
	};



	/**
	 * Binds every view used later, sets the progress area height and sets the label colors that
	 * match a "Processing" status until data arrives.
	 */
	void initview() {
        relativelayout=(RelativeLayout)findViewById(R.id.relativelayout);
        relativelayouttext=(RelativeLayout)findViewById(R.id.relativelayouttext);
		imageordered = (ImageButton) findViewById(R.id.imageview_ordered);
		imageshipped = (ImageButton) findViewById(R.id.imageview_shipped);
		imagedelivered = (ImageButton) findViewById(R.id.imageview_delievered);
		listview = (ListView) findViewById(R.id.listitems);


		t_ordered = (TextView) findViewById(R.id.textview_ordered);
		t_shipped = (TextView) findViewById(R.id.textview_shipped);
		t_delivered = (TextView) findViewById(R.id.textview_delievered);
		t_order = (TextView) findViewById(R.id.textview_order);
		t_count = (TextView) findViewById(R.id.textview_count);
		textview_orderno = (TextView) findViewById(R.id.textview_orderno);
		t_ship = (TextView) findViewById(R.id.textview_ship);
		t_address = (TextView) findViewById(R.id.textview_address);

        t_header=(TextView)findViewById(R.id.textview);
		t_sitems = (TextView) findViewById(R.id.textview_items);
		t_summa = (TextView) findViewById(R.id.textview_summary);
		imagebk = (ImageView) findViewById(R.id.imageview);

		DisplayMetrics displaymetricsmidheight = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				displaymetricsmidheight);
		// Multiplying before the integer division keeps precision, so a 1920 px tall screen gives
		// 1920 * 25 / 100 = 480 px for the progress area.
		int height = displaymetricsmidheight.heightPixels * 25 / 100;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
		relativelayout.setLayoutParams(layoutParams);

		t_ordered.setTextColor(getResources().getColor(R.color.green));
        t_delivered.setTextColor(getResources().getColor(R.color.gray));
        t_shipped.setTextColor(getResources().getColor(R.color.gray));


	}

	void setlisteners() {
		imageordered.setOnClickListener(onlisteners);
		imagedelivered.setOnClickListener(onlisteners);
		imagebk.setOnClickListener(onlisteners);
		imageshipped.setOnClickListener(onlisteners);
	}



	/**
	 * Loads two typefaces from assets and applies the semibold one to the summary and items
	 * headings and the regular one to the other labels; each call builds a new Typeface.
	 */
	void initdata(){

		t_summa.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-SEMIBOLD.OTF"));


		t_shipped.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));

		t_delivered.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));

		t_order.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));

		t_count.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));


		t_header.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));

		t_ship.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));



		t_sitems.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-SEMIBOLD.OTF"));


		t_ordered.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));
	}

	/**
	 * Builds a GET URL of the form base/orderid?access_token=token&time_zone=zoneId. The order id
	 * comes from the "orderid" intent extra, the token from the "access__token" preference
	 * (default "0"), and the zone from the device's default TimeZone ID. The reply is tagged
	 * "orderinformation".
	 */
	void GetInformation() {
        String defaultId = TimeZone.getDefault().getID();
        SharedPreferences sp=getSharedPreferences("instafresh",Context.MODE_PRIVATE);

		VolleyRequest jr = new VolleyRequest(
				OrderInformation.this, OrderInformation.this);
		jr.makeRequest(Request.Method.GET,
				URL.ORDERINFORMATION.getUrl()+"/"+getIntent().getStringExtra("orderid")+
						"?access_token="+sp.getString("access__token", "0")+
						"&time_zone="+defaultId, null, null, "",
				"orderinformation", true);

	}

	@Override
	public void onBackPressed() {
		if (getIntent().getStringExtra("from").equals("GCM")) {
			Intent ref = new Intent(OrderInformation.this,
					NavigationActivity.class);
			ref.putExtra("from", "GCM");
			startActivity(ref);
			finish();
		} else {
			finish();
		}
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public void onTaskComplete(String taskType, JSONObject jsonObject) {
		try {
			String message1 = jsonObject.getString("success");
			String orderno = "", date = "", total = "", status = "";
			String address;
			Log.v("LogView","Ordder Infooooo : "+jsonObject.toString());


			if (jsonObject.getString("success").equals("true")) {
				JSONArray jarray = jsonObject.getJSONArray("data");

				// Each element of "data" overwrites the same views and replaces the adapter, so
				// with several store entries only the last one stays on screen.
				for (int k = 0; k < jarray.length(); k++) {
					JSONObject object = jarray.getJSONObject(k);

					// A fresh list per entry keeps the products of different stores from being
					// mixed in one adapter.
					arraylist = new ArrayList<HashMap<String, String>>();
					String headers=object.getString("store_name");
					JSONArray jsonarray = object.getJSONArray("order_product");
					for (int p = 0; p < jsonarray.length(); p++) {
						HashMap<String, String> jsonmap = new HashMap<String, String>();
						JSONObject jsonobject = jsonarray.getJSONObject(p);
						String price = jsonobject.getString("total");
						String images = jsonobject.getString("image");
						String units = jsonobject.getString("quantity");
						String usd = jsonobject.getString("price");
						String product = jsonobject.getString("name");
                        String is_picked="";

                        // Read with getString, so a product without "is_picked" throws and ends
                        // parsing through the outer catch.
                        is_picked=jsonobject.getString("is_picked");

						jsonmap.put("total", price);
						jsonmap.put("image", images);
						jsonmap.put("quantity", units);
						jsonmap.put("price", usd);
						jsonmap.put("name", product);
                        jsonmap.put("is_picked", is_picked);

						arraylist.add(jsonmap);
					}
					 informationadapter = new InformationAdapter(
							OrderInformation.this);

					// The list must have its adapter before it is measured.
					listview.setAdapter(informationadapter);

					// Must run after setAdapter, because setListViewHeightBasedOnChildren reads the adapter
					// back from the list to measure every row.
					setListViewHeightBasedOnChildren(listview);

					date = object.getString("order_date");// Date
					orderno = object.getString("order_id"); // Order NO
					String tele = object.getString("telephone"); // Tele No
					status = object.getString("order_status"); // Status
					address = object.getString("payment_address_1"); // Address
                    total = object.getString("total"); //total
					String location = object.getString("payment_city"); //Location
					object.getString("email"); //email
					String zipcode = object.getString("payment_postcode"); // Zip code
					String Payment_firstname = object
							.getString("customer_name");
                    is_reviewed= object.getString("is_reviewed");

                    // A canceled order hides the progress steps and shows the alternative text
                    // layout in their place.
                    if(status.equals("Canceled")){
                        relativelayout.setVisibility(View.GONE);
                        relativelayouttext.setVisibility(View.VISIBLE);
                    }
                    else {
                        relativelayout.setVisibility(View.VISIBLE);
                        relativelayouttext.setVisibility(View.GONE);
                    }

					// Produces lines such as customer name, street, "city - zip", a blank line and
					// then "Phone: " with the number.
					t_address
							.setText(Payment_firstname
									+ "\n" + address + " \n" + location
									+ " - " + zipcode
									+ ""+ "\n\nPhone: " + tele);

					// The total is parsed as a float and given two decimals using the default
					// locale, so "12.5" shows as "12.50"; a non-numeric total throws
					// NumberFormatException and stops the remaining updates.
					String s3 = "<font color='black'>Total: </font> "
                             +"\u0408"+" "+String.format("%.2f",Float.parseFloat(total));

					String s2 = "<font color='black'> Order Placed: </font>  "
							+ date;

					String s4 = "<font color='black'> Order No: </font>  "
							+ orderno;

					t_count.setText(Html.fromHtml(s3),
							TextView.BufferType.SPANNABLE);

					textview_orderno.setText(Html.fromHtml(s4),
                            TextView.BufferType.SPANNABLE);
					t_order.setText(Html.fromHtml(s2),
							TextView.BufferType.SPANNABLE);

                    t_header.setText(headers);

                    // "Processing" marks only the first step, "Shipped" the first two, and any
                    // other status, "Canceled" included, marks all three green.
                    if(status.equals("Processing")){

                        t_ordered.setTextColor(getResources().getColor(R.color.green));

                        t_delivered.setTextColor(getResources().getColor(R.color.gray));

                        t_shipped.setTextColor(getResources().getColor(R.color.gray));

                        imageordered.setImageResource(R.drawable.tick_icons);
                        imageordered.setBackgroundResource(R.drawable.circlegreen);

                        imagedelivered.setBackgroundResource(R.drawable.circlegrey);
                        imageshipped.setBackgroundResource(R.drawable.circlegrey);

                        imagedelivered.setImageResource(R.drawable.circlegrey);
                        imageshipped.setImageResource(R.drawable.circlegrey);

                    }else if(status.equals("Shipped")){
                        t_ordered.setTextColor(getResources().getColor(R.color.green));
                        t_shipped.setTextColor(getResources().getColor(R.color.green));

                        t_delivered.setTextColor(getResources().getColor(R.color.gray));

                        imageordered.setImageResource(R.drawable.tick_icons);
                        imageordered.setBackgroundResource(R.drawable.circlegreen);

                        imageshipped.setImageResource(R.drawable.shipped_icon);
                        imageshipped.setBackgroundResource(R.drawable.circlebiggreen);

                        imagedelivered.setBackgroundResource(R.drawable.circlegrey);

                        imagedelivered.setImageResource(R.drawable.circlegrey);
                    }else {

                        t_ordered.setTextColor(getResources().getColor(R.color.green));
                        t_delivered.setTextColor(getResources().getColor(R.color.green));
                        t_shipped.setTextColor(getResources().getColor(R.color.green));

                        imageordered.setImageResource(R.drawable.tick_icons);
                        imageordered.setBackgroundResource(R.drawable.circlegreen);

                        imagedelivered.setImageResource(R.drawable.delivered_icon);
                        imagedelivered.setBackgroundResource(R.drawable.circlebiggreen);

                        imageshipped.setImageResource(R.drawable.tick_icons);
                        imageshipped.setBackgroundResource(R.drawable.circlegreen);
                    }

				}

			} else if (message1.equals("false")) {


				// Only the first entry in "errors" is shown; "Invalid Access Token." gets its own
				// alert dialog and other messages go through Constants.showMessage.
				JSONArray jsonarray = jsonObject.getJSONArray("errors");
				JSONObject  object = jsonarray.getJSONObject(0);
				String message = object.getString("message");
				if (message.equals("Invalid Access Token.")) {
                    Constants.dialogs("Alert","Invalid Access Token.",null,
                            OrderInformation.this,"");
                } else {
					Constants.showMessage(message, this);

				}

			}

		} catch (Exception e) {
			// Every exception, including JSONException for a missing key, is printed and dropped,
			// so the views keep whatever was set before the failure.
			System.out.println("vvvvvvvvvvvvvvvv" + e.toString());
		}

	}


	// Sizes the list to the full height of its rows
	void setListViewHeightBasedOnChildren(ListView list) {
		// Reassigns the informationadapter field from the list's current adapter. Each row is
		// measured with a width of at most the list's width and an unbounded height, and the row
		// heights are summed.
		informationadapter = (InformationAdapter) list.getAdapter();

		if (informationadapter == null) {
			return;
		}

		int totalheight = 0;

		int desiredwidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(),
				View.MeasureSpec.AT_MOST);

		for (int i = 0; i < informationadapter.getCount(); i++) {
			View view = informationadapter.getView(i, null, list);
			view.measure(desiredwidth, View.MeasureSpec.UNSPECIFIED);
			totalheight = totalheight + view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
		// Adds one divider between each pair of rows, for example 3 rows of 120 px with 2 px
		// dividers give 360 + 2 * 2 = 364 px; with zero rows the result is minus one divider
		// height.
		layoutParams.height = totalheight
				+ (list.getDividerHeight() * (informationadapter.getCount() - 1));
		list.setLayoutParams(layoutParams);
		list.requestLayout();
	}

	/**
	 * Row adapter for the product list. It reads the activity's arraylist by position, and getItem
	 * returns the position itself rather than the row map.
	 */
	class InformationAdapter extends BaseAdapter {

		Context mcontext;
		LayoutInflater inflater;

		public InformationAdapter(Context mcontext) {
			this.mcontext = mcontext;
			inflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when one is passed in, so every field below is set again for
			// each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.information_view,
						parent, false);
			}

			final ImageView imagestore;
			TextView t_product, t_units, t_total, t_tag,t_availability;

			imagestore = (ImageView) convertView
					.findViewById(R.id.imageview_categories);
			t_product = (TextView) convertView
					.findViewById(R.id.textview_product);
			t_units = (TextView) convertView.findViewById(R.id.textview_units);
			t_total = (TextView) convertView.findViewById(R.id.textview_total);
			t_tag = (TextView) convertView.findViewById(R.id.textview_tag);
            t_availability=(TextView)convertView.findViewById(R.id.textview_availability);

			// New typefaces are created from assets on every getView call, including the measuring
			// pass in setListViewHeightBasedOnChildren.
			t_product.setTypeface(Typeface.createFromAsset(getAssets(),
					"PROXIMANOVA-REGULAR.OTF"));
			t_units.setTypeface(Typeface.createFromAsset(getAssets(),
					"PROXIMANOVA-REGULAR.OTF"));
			t_total.setTypeface(Typeface.createFromAsset(getAssets(),
					"PROXIMANOVA-REGULAR.OTF"));

			t_availability.setTypeface(Typeface.createFromAsset(getAssets(),
					"PROXIMANOVA-REGULAR.OTF"));

            // Availability labels apply only to reviewed orders, where unpicked products show the
            // label. For unreviewed orders the label keeps its visibility from the layout or the
            // recycled row.
            if(is_reviewed.equals("1")) {


                if (arraylist.get(position).get("is_picked").equals("1")) {
                    t_availability.setVisibility(View.GONE);
                } else {
                    t_availability.setVisibility(View.VISIBLE);

                }
            }

			t_units.setText("Units: "
					+ arraylist.get(position).get("quantity"));

            // Prices are parsed and shown to two decimals after the same prefix character used for
            // the order total. The line total comes from the server and is not computed here, so
            // quantity 2 at 3 reads "2 X ... 3.00 = ... 6.00" only when the reply says 6.
            t_tag.setText("\u0408"+" "+String.format("%.2f",
                    Float.parseFloat(arraylist.get(position).get("price"))));
			t_total.setText(arraylist.get(position).get("quantity") + " X "
                    + "\u0408"+" "+String.format("%.2f",
                    Float.parseFloat(arraylist.get(position).get("price")))+" = "
					+ "\u0408"+" "+String.format("%.2f",
                    Float.parseFloat(arraylist.get(position).get("total"))));
			t_product.setText(""
					+ arraylist.get(position).get("name"));

			// loadImage fetches the bitmap without attaching it to a view, so the listener sets it
			// into imagestore itself. A failed load leaves the row image as it was, because
			// onLoadingFailed is empty.
			ImageLoader.getInstance().loadImage(
					arraylist.get(position).get("image"), options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// The row's image URL is read again when loading ends. An empty URL
							// draws the bundled default_product instead, with the same 18-pixel
							// rounded corners as loaded images.
							if(!arraylist
									.get(position)
									.get("image")
									.equals("")){

								Bitmap bitmap = Constants.getRoundedCornerBitmap(loadedImage, 18);
								imagestore.setImageBitmap(bitmap);
							}

							else{
                                Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.default_product);
                                bitmap=Constants.getRoundedCornerBitmap(bitmap, 18);
                                imagestore.setImageBitmap(bitmap);


                            }
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});




			return convertView;
		}

	}
}
