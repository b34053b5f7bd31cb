/*
 * Runs a keyword search over one store's products and shows the hits as category rows, each
 * holding a horizontal strip of product tiles whose quantities are kept in step with a local cart
 * database. onCreate reads the store and token settings, opens the database and sets the cart
 * badge; the keyboard's search action clears the result state and calls getLists, whose Volley
 * reply comes back to onTaskComplete. That reply fills main_productList and subcategoryarray in
 * the same loop iteration, so a row position indexes both, and then calls checkCart. SearchAdapter
 * draws each row through list_view, whose plus and minus buttons write straight to the database
 * and the badge. Coming back from the cart, detail or category screens with code 103 calls
 * checkCart again so quantities are re-read from the database.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.helper.Constants;
import com.meldaro.helper.Databasehelper;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.viewbadger.BadgeView;
import com.meldaro.webservice.DataHolder;
import com.meldaro.webservice.URL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Searchsbyproduct extends Activity implements
		RequestCompleteListener<JSONObject> {
	
	private SharedPreferences preferences;
	private RelativeLayout relative_noitems;
	private TextView textview_productlist_titles;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Loop counter of list_view, kept as a field; click handlers cannot use it because it has
	 * moved on by click time, so they read the tile index from the clicked view's id instead.
	 */
	private int t;
	private MainProductList main_product;
	private ArrayList<MainProductList> main_productList;
	private ArrayList<ChildProductList> child_productList;
	private ChildProductList child_product;
	/**
	 * Running cart tally shown on the badge: reset from the store's cart row count in several
	 * places, and raised or lowered by the plus and minus handlers.
	 */
	private int cartcount;
	private BadgeView badgeview;
	private TextView textview_cart;
	private String store_id;
	private String access_token = "";
	private TextView textview_cancel;
	private ListView listview;
	private TextView textview_more;
	private EditText autocomplete;
	private TextView storename, storesearch;
	private String store_name;
	private ImageButton imagescart;
	private ImageView imagesback;
	private RelativeLayout relativelayout_titles;
	private HorizontalScrollView horizontalscroll;
	private LinearLayout relativelayout_horizontal;
	private ArrayList<String> arrayproductid;
	/**
	 * Collects product names from keyword-suggestion replies; it is appended to and not cleared,
	 * and AutocompleteAdapter's filter replaces it with its own result list.
	 */
	private ArrayList<String> arraytstringgetproduct;
	private String postal_code;
	/**
	 * Last submitted search text; getLists sends it when onitemString is empty, and it is passed
	 * on to SpecificProductList.
	 */
	private String keyword = "";
	private ImageView imageview_productlist_next;
	private RelativeLayout relative_lines;
	/**
	 * List taken from DataHolder in onCreate; a 102/102 activity result replaces one of its
	 * entries.
	 */
	private ArrayList<MainProductList> arrlist;
	private SearchAdapter searchadap = null;
	private Databasehelper myDbHelper;
	/**
	 * Sent as category_id by getLists, and only when onitemString is non-empty.
	 */
	private String selected_category = "";
	/**
	 * Filled by autocomplete in step with the names it returns, so index i holds the category of
	 * name i.
	 */
	private ArrayList<String> categroy_array;
	/**
	 * Last tile inflated by list_view.
	 */
	private View v;
	/**
	 * One map per result row with keys subcategoryid and subcategoryname; row titles and
	 * SpecificProductList extras read it by row position, so it must stay aligned with
	 * main_productList.
	 */
	private ArrayList<HashMap<String, String>> subcategoryarray = null;
	/**
	 * Number of categories in the last non-empty search reply.
	 */
	private int searches;
	/**
	 * When non-empty, getLists searches this text within selected_category instead of using
	 * keyword.
	 */
	private String onitemString = "";


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the search field and list
		// stay visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.serachbyproduct);

		arraytstringgetproduct = new ArrayList<String>();
		arrayproductid = new ArrayList<String>();

		subcategoryarray = new ArrayList<HashMap<String, String>>();

		main_productList = new ArrayList<MainProductList>();

		initview();

		// initview must run first, because the adapter is bound to listview; the adapter reads
		// main_productList through the field, so it sees whichever list the field holds at draw
		// time.
		searchadap = new SearchAdapter(Searchsbyproduct.this);
		listview.setAdapter(searchadap);

		preferences = getSharedPreferences("instafresh", MODE_PRIVATE);
		// Token kept for the suggestion request; getLists reads its own copy from the preferences
		// each time.
		access_token = preferences.getString("access__token", "");

		// Any failure while hiding the keyboard is swallowed, so it cannot stop the screen from
		// opening.
		try{
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(autocomplete.getWindowToken(), 0);
		}catch(Exception e){
			
		}

		
		// The caller must supply a "tag" extra, since getStringExtra returns null for a missing
		// one and equals would then throw; both branches load the shared list the same way.
		if (getIntent().getStringExtra("tag").equals("plist")) {
			if (DataHolder.hasData()) {
				// fill list with data
				arrlist = DataHolder.getData();
			}
		} else {
			if (DataHolder.hasData()) {
				// fill list with data
				arrlist = DataHolder.getData();
			}
		}

		preferences = getSharedPreferences("instafresh", MODE_PRIVATE);
		// Store settings fall back to empty strings when absent, and those empty values are then
		// used in queries and database calls.
		store_id = preferences.getString("store_id", "");
		store_name = preferences.getString("store_name", "");
		storename.setText(store_name);
		postal_code = preferences.getString("store_postal_code", "");

		arraytstringgetproduct = new ArrayList<String>();

		badgeview = (BadgeView) findViewById(R.id.badgescount);
		
		relative_noitems=(RelativeLayout)findViewById(R.id.relative_noitems);
		
		storesearch.setText("Searching");
		
		// Cancel clears the text and every piece of result state, then shows the no-items panel
		// and binds a fresh adapter over the new empty list.
		textview_cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				
				keyword = "";
				autocomplete.setText("");
				storesearch.setText("Searching");
				subcategoryarray = new ArrayList<HashMap<String, String>>();
				onitemString = "";
				main_productList = new ArrayList<MainProductList>();
				listview.setVisibility(View.GONE);
				relative_noitems.setVisibility(View.VISIBLE);
				listview.setAdapter(new SearchAdapter(Searchsbyproduct.this));
				
			}
		});
		
		
		storename.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-SEMIBOLD.OTF"));
		storesearch.setTypeface(Typeface.createFromAsset(getAssets(),
				"PROXIMANOVA-SEMIBOLD.OTF"));

		// Only the keyboard's search action with non-empty text starts a search; returning true
		// consumes the action, and any other action is passed on.
		autocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH
						&& !autocomplete.getText().toString().equals("")) {

					storesearch.setText("Searching");

					// The keyword and both result lists are reset before the request, so a new
					// reply is not appended to the rows of the previous search.
					keyword = autocomplete.getText().toString();

					subcategoryarray = new ArrayList<HashMap<String, String>>();

					onitemString = "";

					main_productList = new ArrayList<MainProductList>();

					if (!Constants.isInternetOn(Searchsbyproduct.this)) {
						Constants.errordialogs("Alert",
								"Please Connect to Internet",
								Searchsbyproduct.this);
					} else {
						// The request is asynchronous, so the new adapter shows an empty list
						// until onTaskComplete fills main_productList and checkCart binds yet
						// another adapter.
						getLists();
						listview.setAdapter(new SearchAdapter(
								Searchsbyproduct.this));

					}
					return true;
				}
				return false;
			}

		});

		myDbHelper = new Databasehelper(this);
		try {
			// A failure to create the database is turned into an Error, which ends the app rather
			// than running without a cart.
			myDbHelper.createDatabase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		myDbHelper.openDatabase();

		// The badge starts at the number of cart rows stored for this store, for example 3 rows
		// show 3; both branches come to the same count.
		Cursor c = myDbHelper.getStoreByid(store_id);
		if (c.getCount() == 0) {
			badgeview.setBadgeCount(0);
			cartcount = c.getCount();

		} else {
			badgeview.setBadgeCount(c.getCount());
			cartcount = c.getCount();
		}
		c.close();

		// One placeholder image covers loading, an empty URL and a failed load; images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_product)
				.showImageForEmptyUri(R.drawable.default_product)
				.showImageOnFail(R.drawable.default_product).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();

		/* configure the image loader */
		imageLoader.init(ImageLoaderConfiguration.createDefault(Searchsbyproduct.this));

		// Back and cart listeners are set last, after every view and the database are ready.
		setslistener();
	};

	/**
	 * Responses are told apart by task name: keyword suggestions only add names, and every other
	 * task name is handled as the category listing requested by getLists.
	 */
	public void onTaskComplete(String taskName, JSONObject object) {

		try {
			// Looked up again on every reply.
			textview_cart = (TextView) findViewById(R.id.textview_count);
			// Suggestion replies only append names; they never touch the result rows.
			if (taskName.equals("getproductbykeywords")) {
				if (object.getString("success").equals("true")) {
					Log.i("tag          ", object.toString());
					JSONArray jarray = object.getJSONArray("data");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jobject = jarray.getJSONObject(i);

						arraytstringgetproduct.add(jobject.getString("name"));

					}
				} else {

					Constants.showMessage(object.getString(""),
							Searchsbyproduct.this);
				}
			} else {
				// The keyboard is hidden as soon as category results arrive, so the list is not
				// covered.
				try{					
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(autocomplete.getWindowToken(), 0);
			}catch(Exception e){
			}
				
				Log.i("tag", object.toString());
				Log.v("ShowView", "ProductList Response :" + object.toString());

				String product_success = object.getString("success");
				if (product_success.equals("true")) {
					JSONArray data = object.getJSONArray("data");

					listview.setVisibility(View.VISIBLE);
					// An empty data array hides the list and shows the no-items panel with a zero
					// heading; checkCart is not called on this path.
					if (data.length() == 0) {
						listview.setVisibility(View.GONE);
						relative_noitems.setVisibility(View.VISIBLE);
						storesearch.setText("We found 0 item(s) in");
					} else {
						relative_noitems.setVisibility(View.GONE);
						// The tally restarts at zero; each category's cart-row reads below
						// recompute it.
						cartcount = 0;
						searches = data.length();
						storename.setText(store_name);
						// count is declared with i, so it runs across all categories: with 3
						// products in the first and 4 in the second, the heading reads 3 and then
						// 7 item(s).
						for (int i = 0, count = 0; i < data.length(); i++) {

							JSONObject category = data.getJSONObject(i)
									.getJSONObject("category");

							String category_id = category
									.getString("category_id");
							String name = category.getString("category_name");
							String image = category.getString("image");

							System.out.println("asssssssssss" + data.length());

							// The map is added before the products are parsed, in the same
							// iteration as main_product, which keeps the two lists index-aligned
							// whenever the iteration completes.
							HashMap<String, String> sub = new HashMap<String, String>();
							sub.put("subcategoryid",
									category.getString("sub_category_id"));
							sub.put("subcategoryname",
									category.getString("name"));
							subcategoryarray.add(sub);

							child_productList = new ArrayList<ChildProductList>();

							JSONArray child_produt = category
									.getJSONArray("products");
							for (int j = 0; j < child_produt.length(); j++) {

								count++;

								JSONObject product_object = child_produt
										.getJSONObject(j);

								String product_id = product_object
										.getString("product_id");
								String sub_category_id = product_object
										.getString("sub_category_id");
								
								String product_name = product_object
										.getString("name");
								String product_desciption = product_object
										.getString("description");
								String price = product_object.getString("price");
								String product_image = product_object
										.getString("image");
								String unit = product_object.getString("unit");
								String title = product_object.getString("title");
								String weight = product_object
										.getString("weight");
								String quantitys = product_object
										.getString("quantity");

								// Each product is looked up in the cart; if it has rows, columns 9
								// and 11 give the cart quantity and the added flag, and with
								// several rows the last one wins.
								Cursor c = myDbHelper
										.getProductStoreByid(product_object
												.getString("product_id"));
								String cart_quantity = "0";
								String isaddOncart = "false";
								if (c.getCount() > 0) {
									if (c.moveToFirst()) {
										do {
											cart_quantity = c.getString(9);
											isaddOncart = c.getString(11);

											// This per-row increment is overwritten below by the
											// store's row count once the category is done.
											cartcount = cartcount + 1;
											badgeview.setBadgeCount(cartcount);

										} while (c.moveToNext());
									}
								}

								c.close();
								// Column 9 must hold an integer string, because Integer.parseInt
								// throws NumberFormatException, which the JSONException handler
								// does not catch.
								child_product = new ChildProductList(product_id,
										category_id, product_name,
										product_desciption, price,
										product_image, unit, title, weight, "",
										"", Integer.parseInt(cart_quantity),
										isaddOncart, quantitys, sub_category_id);

								child_productList.add(child_product);

							}

							// The heading is refreshed after each category, so it shows the
							// running total until the last one.
							storesearch.setText("We found " + count
									+ " item(s) in");
							// The badge is reset to the store's cart row count after every
							// category.
							Cursor c1 = myDbHelper.getStoreByid(store_id);
							if (c1.getCount() == 0) {
								badgeview.setBadgeCount(0);
								cartcount = c1.getCount();

							} else {
								badgeview.setBadgeCount(c1.getCount());
								cartcount = c1.getCount();
							}
							c1.close();

							main_product = new MainProductList(image,
									category_id, name, "", "",
									child_productList);

							main_productList.add(main_product);

						}

						// checkCart(0) then binds a rebuilt adapter and scrolls to the first row.
						searchadap.notifyDataSetChanged();
						checkCart(0);
					}

				} else if (product_success.equals("false")) {
					// On failure only the first error message is read; the invalid-token text gets
					// a dialog, and any other text goes to Constants.showMessage.
					JSONArray error_array = object.getJSONArray("errors");
					JSONObject message = error_array.getJSONObject(0);

					String message_error = message.getString("message");
					if (message_error.equals("Invalid Access Token.")) {
						Constants.dialogs("Alert",
								"Invalid Access Token.", null,
								Searchsbyproduct.this, "");
					} else {
						Constants.showMessage(
								object.getJSONArray("errors")
										.getJSONObject(0).getString("message"),
								Searchsbyproduct.this);
					}
				}
			}
		} catch (JSONException e) {
			// A reply missing a field still lists what was parsed and syncs the cart, as a full reply does.
			checkCart(0);
		}
	}

	/**
	 * Must run after setContentView, since every lookup reads the inflated layout.
	 */
	void initview() {
		autocomplete = (EditText) findViewById(R.id.edittext_seraches);

		storename = (TextView) findViewById(R.id.textview_name);
		storesearch = (TextView) findViewById(R.id.textview_searching);
		imagescart = (ImageButton) findViewById(R.id.imagebutton_cart);
		imagesback = (ImageView) findViewById(R.id.imageview_back);
		textview_cancel = (TextView) findViewById(R.id.textview_cancels);
		listview = (ListView) findViewById(R.id.listview);

	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// The launching intent must carry extras; its "position" is sent back with result code
		// 103.
		i.putExtra("position", getIntent().getExtras().getInt("position"));
		setResult(103, i);
		finish();
	}

	// Set Listener
	void setslistener() {
		// The back icon returns the same result as the back key.
		imagesback.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent i = new Intent();
				i.putExtra("position", getIntent().getExtras().getInt("position"));
				setResult(103, i);
				finish();
			}
		});

		imagescart.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(Searchsbyproduct.this,
						MyCartList.class);
				// Request 103; onActivityResult re-syncs only if the cart screen also answers with
				// 103.
				startActivityForResult(intent, 103);
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Puts the parcelled product group from the child screen back into arrlist at the reported
		// position and sets the badge from its cartcount.
		if (requestCode == 102 && resultCode == 102) {
			cartcount = data.getIntExtra("cartcount", 0);
			badgeview.setBadgeCount(cartcount);

			int position = data.getIntExtra("position", 0);
			MainProductList data_object = (MainProductList) data
					.getParcelableExtra("specific_product");

			arrlist.set(position, data_object);

		}
		// A 103 result re-reads quantities and scrolls to the row position the child reports.
		if (requestCode == 103 && resultCode == 103) {
			int position = data.getIntExtra("position", 0);
			checkCart(position);
		}
	}

	/**
	 * Re-syncs every displayed product with the cart database. A product with a cart row takes its
	 * quantity from column 9, for example "2" gives 2, is flagged "true" and is written back
	 * through updateproduct; a product with no row gets 0 and "false". Each row's product list is
	 * copied, edited and set back into its group. With an empty main_productList the loop never
	 * runs, so the adapter, selection and badge are left as they were.
	 */
	private void checkCart(int pos) {

		cartcount = 0;
		for (int i = 0; i < main_productList.size(); i++) {

			MainProductList product_object = main_productList.get(i);

			child_productList = new ArrayList<ChildProductList>();
			// Copying the list means set() below changes the copy, which then replaces the group's
			// list.
			child_productList.addAll(product_object.getChild_product_array());

			for (int k = 0; k < child_productList.size(); k++) {

				String id = child_productList.get(k).getProduct_id();

				Cursor c = myDbHelper.getProductStoreByid(id);

				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {

							ChildProductList data_object = child_productList
									.get(k);

							System.out.println("count  " + c.getString(9));
							data_object.setQuantity(Integer.parseInt(c
									.getString(9)));
							data_object.setIsAddedOnCart("true");
							myDbHelper.updateproduct(data_object, store_id,
									main_productList.get(i).getMain_name(),
									store_name, postal_code);
							child_productList.set(k, data_object);

						} while (c.moveToNext());
					}
				} else {

					ChildProductList data_object = child_productList.get(k);

					data_object.setQuantity(0);
					data_object.setIsAddedOnCart("false");

					child_productList.set(k, data_object);

				}
				
				c.close();
			}
			
			MainProductList data_object = main_productList.get(i);
			data_object.setChild_product_array(child_productList);

			main_productList.set(i, data_object);

			
			// The adapter, the selection and the badge are rebuilt inside the outer loop, so with
			// N rows this happens N times and the last pass is the one that sticks.
			searchadap = new SearchAdapter(Searchsbyproduct.this);
			listview.setAdapter(searchadap);
			listview.setSelection(pos);

			Cursor c1 = myDbHelper.getStoreByid(store_id);
			if (c1.getCount() == 0) {
				badgeview.setBadgeCount(0);
				cartcount = c1.getCount();

			} else {
				badgeview.setBadgeCount(c1.getCount());
				cartcount = c1.getCount();
			}
			c1.close();

		}

	}

	/**
	 * Case-insensitive prefix filter over a fixed snapshot of names, for example the constraint
	 * "mi" keeps "Milk" and drops "Lime".
	 */
	class SearchesAdapter extends ArrayAdapter<String> implements Filterable {
		private final String MY_DEBUG_TAG = "CustomerAdapter";
		private ArrayList<String> items;
		private ArrayList<String> itemsAll;
		private ArrayList<String> suggestions;
		private int viewResourceId;

		@SuppressWarnings("unchecked")
		public SearchesAdapter(Context context, int viewResourceId,
				ArrayList<String> items) {
			super(context, viewResourceId, items);
			this.items = items;
			// ArrayAdapter edits the list it was given, so the clone keeps the full source intact
			// when clear() empties the shown list.
			this.itemsAll = (ArrayList<String>) items.clone();
			this.suggestions = new ArrayList<String>();
			this.viewResourceId = viewResourceId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(viewResourceId, null);
			}
			String customer = items.get(position);
			if (customer != null) {
				TextView customerNameLabel = (TextView) v
						.findViewById(R.id.storetextview_name);
				if (customerNameLabel != null) {
					customerNameLabel.setText(customer);
				}
			}
			return v;
		}

		@Override
		public Filter getFilter() {
			return nameFilter;
		}

		Filter nameFilter = new Filter() {
			@Override
			public String convertResultToString(Object resultValue) {
				return (String) (resultValue);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (constraint != null) {
					// The same suggestions list is reused and cleared on every pass.
					suggestions.clear();
					for (String customer : itemsAll) {
						if (customer.toLowerCase().startsWith(
								constraint.toString().toLowerCase())) {
							suggestions.add(customer);
						}
					}
					FilterResults filterResults = new FilterResults();
					filterResults.values = suggestions;
					filterResults.count = suggestions.size();
					return filterResults;
				} else {
					// A null constraint gives an empty result with count 0.
					return new FilterResults();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				ArrayList<String> filteredList = (ArrayList<String>) results.values;
				// Only a non-empty result replaces the shown items, so a query with no match
				// leaves the previous suggestions on screen.
				if (results != null && results.count > 0) {
					clear();
					for (String c : filteredList) {
						add(c);
					}
					notifyDataSetChanged();
				}
			}
		};
	}

	// Fetches product name suggestions for the text typed in the search field
	public ArrayList<String> autocomplete(String input) {
		// Blocking HTTP GET, which suits a filter's background thread. It returns null on a URL or
		// connection error, and null as well if the reply is not a JSON object with a data array.
		// The query text is read from the search field.
		ArrayList<String> resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();

		try {

			StringBuilder sb = new StringBuilder(
					URL.GETPRODUCTBYKEYWORD.getUrl() + "?store_id="
							+ store_id + "&keyword="
							+ URLEncoder.encode(autocomplete.getText().toString(), "utf-8")
							+ "&access_token=" + access_token);
			java.net.URL url = new java.net.URL(sb.toString());
			System.out.println("URL: " + URL.GETPRODUCTBYKEYWORD.getUrl()
					+ "?store_id=" + store_id);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads in 1024-character chunks until read returns -1 at end of stream, using the
			// platform's default charset.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
			System.out.println("types        " + jsonResults.toString());
		} catch (MalformedURLException e) {
			Log.e("", "Error processing Places API URL", e);
			return resultList;
		} catch (IOException e) {
			Log.e("", "Error connecting to Places API", e);
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("data");

			// Extract the product names and category ids from the results
			resultList = new ArrayList<String>(predsJsonArray.length());
			categroy_array = new ArrayList<String>(predsJsonArray.length());
			// Category ids and names are added in the same iteration, so index i matches across
			// both lists.
			for (int i = 0; i < predsJsonArray.length(); i++) {
				categroy_array.add(predsJsonArray.getJSONObject(i).getString(
						"category_id"));
				resultList.add(predsJsonArray.getJSONObject(i).getString("name"));

			}
		} catch (JSONException e) {
			Log.e("", "Cannot process JSON results", e);
		}

		return resultList;
	}

	/**
	 * Shows the names from the last filter pass; resultList is set only by performFiltering, so
	 * getCount, getItem and getView rely on a filter pass having run.
	 */
	class AutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
		private ArrayList<String> resultList;

		public AutocompleteAdapter(Context context, int textViewResourceId,
				ArrayList<String> result) {
			super(context, 0, result);
		}

		
		public int getCount() {
			return resultList.size();
		}

		
		public String getItem(int index) {
			return resultList.get(index);
		}

		
		public View getView(int i, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.searchslist, parent, false);
			}
			TextView names = (TextView) view
					.findViewById(R.id.storetextview_name);
			names.setText(resultList.get(i));
			return view;
		}

		
		public Filter getFilter() {
			Filter filter = new Filter() {
				
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results.
						resultList = autocomplete(constraint.toString());
						arraytstringgetproduct = resultList;
						// Assign the data to the FilterResults

						filterResults.values = resultList;
						filterResults.count = resultList.size();
					}
					return filterResults;
				}

				
				protected void publishResults(CharSequence constraint,
						FilterResults results) {

					// With no results the list is invalidated rather than merely refreshed.
					if (results != null && results.count > 0) {
						notifyDataSetChanged();

					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	/**
	 * Fills one row's strip: the first five products become tiles, the sixth adds a "more" tile
	 * and makes the whole strip open the category screen, and later products are not shown. For
	 * example, 8 products give 5 tiles and one more tile, with products 7 and 8 skipped.
	 */
	void list_view(LinearLayout ll, final int position,
			ArrayList<ChildProductList> child_productList) {
		try {
			// Clears the strip first so a redrawn row does not stack tiles twice.
			ll.removeAllViews();
		} catch (Exception a) {
		}
		for (t = 0; t < child_productList.size(); t++) {
			if (t < 5) {
				final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.product_horizontal_items, null);
				// View ids and tags are set to the tile index so click handlers can find the
				// product with getId().
				v.setId(t);

				TextView tv = (TextView) v
						.findViewById(R.id.textview_horizontallists_price);
				TextView tv1 = (TextView) v
						.findViewById(R.id.textview_horizontallists_nm);
				final ImageView iv = (ImageView) v
						.findViewById(R.id.imageview_producs);
				final ImageView ivdisable = (ImageView) v
						.findViewById(R.id.img_not_available);
				final TextView tv_count = (TextView) v
						.findViewById(R.id.textview_number);

				final ImageView ivplus = (ImageView) v
						.findViewById(R.id.imageview_horizontallists_add);
				final ImageView ivminus = (ImageView) v
						.findViewById(R.id.imageview_sub);

				tv_count.setText(""+ child_productList.get(t).getQuantity());
				// The disabled flag is read through main_productList at this position, which is
				// the same list the adapter passes in.
				if( main_productList.get(position).getChild_product_array().get(t).getChild_isDisabled().equals("1"))
				
				{
				
					ivdisable.setVisibility(View.VISIBLE);
				}
				
				else
				{
					
					ivdisable.setVisibility(View.GONE);
				}

				// Plus raises the model quantity and the shown count. A product not yet in the
				// cart is added and the badge goes up by one with a shake, for example from 2 to
				// 3; otherwise each matching cart row is updated with the new quantity.
				ivplus.setOnClickListener(new OnClickListener() {

					
					public void onClick(View v) {
						Log.v("LogView", "Id : " + v.getId());
						Log.v("LogView", "POS : " + position);

						int quantity = 0;

						Cursor c = myDbHelper.getAllProducts();
						// The badge briefly shows the count of all cart rows before cartcount may
						// replace it.
						badgeview.setBadgeCount(c.getCount());
						c.close();

						quantity = main_productList.get(position)
								.getChild_product_array().get(v.getId())
								.getQuantity();

						MainProductList data_object = main_productList
								.get(position);

						quantity = quantity + 1;

						data_object.getChild_product_array().get(v.getId())
								.setQuantity(quantity);

						main_productList.set(position, data_object);

						tv_count.setText(String.valueOf(quantity));

						Cursor cc = myDbHelper.getProductStoreByid(data_object
								.getChild_product_array().get(v.getId())
								.getProduct_id());

						System.out.println("c.get  " + cc.getCount());

						if (cc.getCount() == 0) {
							cartcount = cartcount + 1;

							
							Animation shake = AnimationUtils.loadAnimation(
									Searchsbyproduct.this, R.anim.shake);
							badgeview.startAnimation(shake);

							badgeview.setBadgeCount(cartcount);

							System.out.println("Saved store id ADD: "
									+ store_id + " " + postal_code);
							boolean isadded = myDbHelper.addProduct(data_object
									.getChild_product_array().get(v.getId()),
									store_id,
									main_productList.get(position)
											.getMain_name(), store_name,
									postal_code);

							System.out.println("bool  " + isadded);

						} else {

							if (cc.moveToFirst()) {
								do {
									String Id = cc.getString(1);
									System.out.println("idd   " + Id);

									myDbHelper.updateproduct(data_object
											.getChild_product_array().get(
													v.getId()), store_id,
											main_productList.get(position)
													.getMain_name(),
											store_name, postal_code);

								} while (cc.moveToNext());
							}
						}
						cc.close();
					}
				});

				// Minus does nothing at zero. Otherwise it lowers the quantity; on reaching 0 the
				// cart row is deleted and the badge drops by one, and above 0 the row is updated.
				// If the product has no cart row, only the model and the shown count change.
				ivminus.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Log.v("LogView", "Id : " + v.getId());
						Log.v("LogView", "POS : " + position);

						int quantity = 0;
						quantity = main_productList.get(position)
								.getChild_product_array().get(v.getId())
								.getQuantity();

						MainProductList data_object = main_productList
								.get(position);

						if (quantity > 0) {
							quantity = quantity - 1;

							data_object.getChild_product_array().get(v.getId())
									.setQuantity(quantity);
							main_productList.set(position, data_object);

							tv_count.setText(String.valueOf(quantity));

							Cursor c = myDbHelper.getProductStoreByid(data_object
									.getChild_product_array().get(v.getId())
									.getProduct_id());

							System.out.println("c.get  " + c.getCount());

							System.out.println("Saved store id ADD: " + store_id
									+ " " + postal_code);
							if (c.moveToFirst()) {
								do {
									String Id = c.getString(0);

									System.out.println("idd   " + Id);

									if (quantity == 0) {

										cartcount = cartcount - 1;

										Animation shake = AnimationUtils
												.loadAnimation(
														Searchsbyproduct.this,
														R.anim.shake);
										badgeview.startAnimation(shake);
										badgeview.setBadgeCount(cartcount);

										myDbHelper
												.deleteProductByid(data_object
														.getChild_product_array()
														.get(v.getId())
														.getProduct_id());
									} else {
										System.out.println("Saved store id SUB: "
												+ store_id);
										myDbHelper.updateproduct(data_object
												.getChild_product_array().get(
														v.getId()), store_id,
												main_productList
														.get(position)
														.getMain_name(),
												store_name, postal_code);

									}
								} while (c.moveToNext());
							}

							c.close();
						}

					}
				});

				ImageLoader.getInstance().displayImage(
						child_productList.get(t).getImage(), iv, options);

				// The price string must parse as a float; it is shown with two decimals, for
				// example "3.5" becomes "3.50".
				float temp = Float
						.parseFloat(child_productList.get(t).getPrice());

				tv.setText("\u0408 " + String.format("%.2f", temp));
				tv1.setText(child_productList.get(t).getChild_name());

				// These ids are set before any click can happen, which is why the handlers above
				// can use v.getId().
				ivplus.setId(t);
				ivminus.setId(t);
				ivplus.setTag(t);
				ivminus.setTag(t);

				tv1.setId(t);
				tv1.setTag(t);
				iv.setId(t);
				iv.setTag(t);
				v.setTag(t);
				ll.addView(v);

				// Image and name clicks both open the product detail screen with the row and tile
				// indexes, using request 103 so returning re-syncs quantities.
				iv.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						Log.v("LogView", "" + view.getId());
						child_product = main_productList.get(position)
								.getChild_product_array().get(view.getId());
						Intent intent = new Intent(Searchsbyproduct.this,
								ProductDetail.class);
						intent.putExtra("store_detail",
								main_productList.get(position));
						intent.putExtra("product_detail", child_product);
						intent.putExtra("store_id", store_id);
						intent.putExtra("store_name", store_name);
						intent.putExtra("storepostal", postal_code);

						intent.putExtra("cartcount", cartcount);
						intent.putExtra("position", position);
						intent.putExtra("Id", view.getId());

						startActivityForResult(intent, 103);

					}
				});
				tv1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						Log.v("LogView", "" + view.getId());
						child_product = main_productList.get(position)
								.getChild_product_array().get(view.getId());
						Intent intent = new Intent(Searchsbyproduct.this,
								ProductDetail.class);
						intent.putExtra("store_detail",
								main_productList.get(position));
						intent.putExtra("product_detail", child_product);
						intent.putExtra("store_id", store_id);
						intent.putExtra("store_name", store_name);
						intent.putExtra("storepostal", postal_code);

						intent.putExtra("cartcount", cartcount);
						intent.putExtra("position", position);
						intent.putExtra("Id", view.getId());

						startActivityForResult(intent, 103);

					}
				});

			} else if (t == 5) {
				final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.product_horizontal_items, null);

				view.setTag("1");
				final TextView textview_more = (TextView) view
						.findViewById(R.id.textview_more);
				textview_more.setVisibility(View.VISIBLE);

				RelativeLayout layout_main = (RelativeLayout) view
						.findViewById(R.id.main);
				layout_main.setVisibility(View.GONE);

				ll.addView(view);
				// The listener sits on the whole strip, so a tap anywhere on it that no tile
				// consumes opens the category screen.
				ll.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						if (main_productList.get(position)
								.getChild_product_array().size() != 0) {
							main_product = main_productList.get(position);
							Intent intent = new Intent(Searchsbyproduct.this,
									SpecificProductList.class);

							intent.putExtra("specific_product_id",
									subcategoryarray.get(position).get(
											"subcategoryid"));
							intent.putExtra("specific_product_name",
									subcategoryarray.get(position).get(
											"subcategoryname"));

							intent.putExtra("store_id", store_id);
							intent.putExtra("storepostal", postal_code);
							intent.putExtra("store_name", store_name);
							intent.putExtra("category_id", main_productList
									.get(position).getMain_category_id());
							intent.putExtra("category_name", main_productList
									.get(position).getMain_name());
							intent.putExtra("keyword", keyword);

							// DataHolder passes the whole result list to the next screen, which
							// reads it back as this screen does in onCreate.
							DataHolder.setData(main_productList);
							intent.putExtra("position", position);
							intent.putExtra("ss", "plist");
							intent.putExtra("from", "search");
							startActivityForResult(intent, 103);
						}
					}
				});
			}
		}
	}

	/**
	 * Row adapter over main_productList; getItem and getItemId return placeholders, and each
	 * getView inflates a fresh row and ignores convertView, so list_view rebuilds the tiles on
	 * every draw.
	 */
	class SearchAdapter extends BaseAdapter {
		Context rcontext;

		public SearchAdapter(Context context) {
			rcontext = context;

		}

		
		public int getCount() {
			return main_productList.size();
		}

		
		public Object getItem(int arg0) {
			return null;
		}

		
		public long getItemId(int arg0) {
			return 0;
		}

		
		public View getView(final int position, View convertView, ViewGroup arg2) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View rowView;

			rowView = inflater.inflate(R.layout.product_horizontallist, null);
			viewholderS holder = new viewholderS();

			holder.textview_productlist_titles = (TextView) rowView
					.findViewById(R.id.textview_productlist_titles);
			holder.imageview_productlist_next = (ImageView) rowView
					.findViewById(R.id.imageview_productlist_next);
			holder.scrollview = (HorizontalScrollView) rowView
					.findViewById(R.id.horizontalscroll);
			holder.rl = (RelativeLayout) rowView
					.findViewById(R.id.rl);
			
			// The title comes from subcategoryarray at the same position, which depends on the two
			// lists staying aligned.
			holder.textview_productlist_titles.setText(Constants
					.capEachWord(subcategoryarray.get(position).get(
							"subcategoryname")));

			holder.textview_more = (TextView) rowView
					.findViewById(R.id.textview_more);
			holder.relativehorizontals = (LinearLayout) rowView
					.findViewById(R.id.relativelayout_horizontal);

			// The strip height is chosen from the real screen width in pixels, for example 1080
			// gives 510 and 720 gives 350. The five ranges cover every width, so params is always
			// set.
			DisplayMetrics met = new DisplayMetrics();
			((Activity) rcontext).getWindowManager().getDefaultDisplay()
					.getRealMetrics(met);
			int width = met.widthPixels;
			System.out.println("width  " + width);
			LayoutParams params = null;
			if (width > 1300) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, 710);
			} else if (width > 1000) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, 510);
			} else if (width > 700 && width <= 1000) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, 350);
			} else if (width > 450 && width <= 700) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, 280);
			} else if (width <= 450) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, 180);
			}

			// A row with no products gets a zero-height strip, and its more label and arrow are
			// hidden.
			if (main_productList.get(position).getChild_product_array().size() > 0) {

				params.setMargins(2, 2, 2, 2);
				holder.relativehorizontals.setLayoutParams(params);
				holder.textview_more.setVisibility(View.VISIBLE);
				holder.imageview_productlist_next.setVisibility(View.VISIBLE);
			} else {
				LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
				holder.relativehorizontals.setLayoutParams(params1);
				holder.textview_more.setVisibility(View.GONE);
				holder.imageview_productlist_next.setVisibility(View.GONE);
			}

			list_view(holder.relativehorizontals, position,
					main_productList.get(position).getChild_product_array());
			
			// Tapping the row header opens the category screen with the same extras the more tile
			// sends.
			holder.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					main_product = main_productList.get(position);
					Intent intent = new Intent(Searchsbyproduct.this,
							SpecificProductList.class);

					intent.putExtra("specific_product_id",
							subcategoryarray.get(position).get("subcategoryid"));
					intent.putExtra(
							"specific_product_name",
							subcategoryarray.get(position).get(
									"subcategoryname"));

					intent.putExtra("store_id", store_id);
					intent.putExtra("storepostal", postal_code);
					intent.putExtra("store_name", store_name);
					intent.putExtra("category_id",
							main_productList.get(position).getMain_category_id());
					intent.putExtra("category_name", main_productList.get(position)
							.getMain_name());
					intent.putExtra("keyword", keyword);

					DataHolder.setData(main_productList);
					intent.putExtra("position", position);
					intent.putExtra("ss", "plist");
					intent.putExtra("from", "search");
					startActivityForResult(intent, 103);
				}
			});

			return rowView;

		}

		class viewholderS {

			ImageView imageview_productlist_next;
			LinearLayout relativehorizontals;
			TextView textview_productlist_titles;
			TextView textview_more;
			HorizontalScrollView scrollview;
			RelativeLayout rl;

		}

	}

	/**
	 * Sends the search either as the keyword alone or, when onitemString is set, as that text plus
	 * category_id. The task name falls into the else branch of onTaskComplete, which parses
	 * category results.
	 */
	void getLists() {
		preferences = getSharedPreferences("instafresh", MODE_PRIVATE);
		// The token is read fresh on each call, so a token saved since onCreate is used.
		String access_token = preferences.getString("access__token", "");

		VolleyRequest volleyRequest = new VolleyRequest(Searchsbyproduct.this,
				Searchsbyproduct.this);

		try {
			System.out.println("url  "
					+ URL.GETLISTBYKEYWORDS.getUrl() + "?store_id="
					+ store_id + "&keyword="
					+ URLEncoder.encode(autocomplete.getText().toString(), "utf-8"));

			// Both URLs encode the search text as UTF-8, which Java always supports, so the catch
			// below is not reached in practice.
			if (onitemString.equals("")) {
				volleyRequest.makeRequest(Method.GET, URL.GETLISTBYKEYWORDS.getUrl()
						+ "?store_id=" + store_id + "&keyword="
						+ URLEncoder.encode(keyword, "utf-8") + "&access_token=" + access_token, null,
						null, "", "getlistsbykeywords", true);
			} else {
				volleyRequest.makeRequest(Method.GET, URL.GETLISTBYKEYWORDS.getUrl()
						+ "?store_id=" + store_id + "&keyword="+ URLEncoder.encode(onitemString, "utf-8")
						+ "&access_token=" + access_token + "&category_id="+ selected_category,
						null, null, "", "getlistsbykeywords", true);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

}
