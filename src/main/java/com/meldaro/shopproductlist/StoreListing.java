/*
 * Shows a paged list of stores for a post code fetched from a web service, and sends a tapped
 * store to the product screen while keeping the local cart to one store. onCreateView resets
 * paging, builds the views, clears the saved store selection and calls store(), which sends a GET
 * for the current page; onTaskComplete parses the JSON reply, appends stores to array_store and
 * refreshes StoreListAdapter, or shows the no-store panel. Scrolling to the last row calls
 * loadmore, which advances pagenumbes and requests again until totalpage is passed. The
 * change-code dialog clears the cart table and resets paging before asking for page 1 again.
 */
package com.meldaro.shopproductlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.beanclass.StoreList;
import com.meldaro.helper.Constants;
import com.meldaro.helper.Databasehelper;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to VolleyRequest as the listener in store(), which is how the store replies reach
 * onTaskComplete.
 */
public class StoreListing extends BaseContainerFragments implements
		RequestCompleteListener<JSONObject> {

	StoreListAdapter adapter;

	private Databasehelper myDbHelper;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private ListView store_list = null;
	private ImageView home = null;
	private TextView text_grocery = null;
	private TextView text_select = null;
	private RelativeLayout header = null;
	private View rootView = null;
	private FrameLayout layout_top = null;

	ArrayList<StoreList> array_store;
	StoreList store;

	/**
	 * Index in array_store of the store that already has cart rows, or -1 for none; the adapter
	 * shows the cart icon only on that row.
	 */
	int cart_present_position = -1;
	/**
	 * Shared cursor, reused by onTaskComplete and by the row click handler; each of them closes it
	 * after reading.
	 */
	Cursor c = null;

	private boolean loadmore = false;
	/**
	 * Gates the scroll listener: set true when a page with stores is parsed and set false as the
	 * listener calls loadmore, so scrolling while a request is out does not send another.
	 */
	private boolean state = false;

	/**
	 * One-based page that store() requests; loadmore increments it before each later request.
	 */
	private int pagenumbes = 1;
	private RelativeLayout progress_more = null;
	private RelativeLayout rl_storelist, rl_no_store;
	private TextView tv_center_note, tv_nostore_msg;
	private Button btn_change_zip;
	/**
	 * Page count from the reply's _meta object; stays 0 until a page with stores arrives.
	 */
	private int totalpage;

	private SharedPreferences preferences;

	/**
	 * Post code sent to the server, read from preferences at start or typed in the dialog with
	 * spaces removed.
	 */
	String code;
	ImageView image_searchs;
	Dialog dialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.store_listing, null);

		// Fields outlive the view, so paging state is reset each time a new view is built.
		loadmore = false;
		state = false;
		pagenumbes = 1;

		initView();

		// The adapter reads array_store on every call, so the list must exist before it is
		// attached.
		array_store = new ArrayList<>();

		adapter = new StoreListAdapter();

		store_list.setAdapter(adapter);
		// The next page is asked for once the last row shows and the previous page has arrived.
		store_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Worked example: first 5, visible 5, total 10 gives 10 >= 10, so the next page is
				// requested; total > 0 keeps an empty list from triggering it.
				if (state && total > 0 && first + visible >= total) {
					state = false;
					loadmore();
				}
			}
		});

		rl_storelist.setVisibility(View.VISIBLE);
		rl_no_store.setVisibility(View.GONE);

		// Hides the category item held statically by NavigationActivity while stores are listed.
		NavigationActivity.item_Choose_Category.setVisibility(View.GONE);

		myDbHelper = new Databasehelper(getActivity());
		// A failure to create the database becomes an Error, so the fragment stops rather than run
		// without the cart table.
		try {
			myDbHelper.createDatabase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDatabase();

		// Store logos fall back to default_product while loading, for an empty URL or on failure,
		// are cached in memory and on disk, and are drawn with rounded corners (radius 10, margin
		// 10).
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_product)
				.showImageForEmptyUri(R.drawable.default_product)
				.showImageOnFail(R.drawable.default_product).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedVignetteBitmapDisplayer(10, 10)).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		preferences = getActivity().getSharedPreferences("instafresh", Context.MODE_PRIVATE);
		// Clears the saved store selection, so no store counts as chosen while the list is on
		// screen; commit writes at once.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("store_id", "");
		editor.putString("store_name", "");
		editor.putString("store_postal_code", "");
		editor.commit();
		// Either branch reads the saved post code; when none is saved, code is empty and the first
		// request goes out with an empty postcode.
		if (preferences.getString("postal_code", "").equals("")) {
			code = preferences.getString("postal_code", "");
			Log.v("ShowView", "inside if" + code);
		} else {
			code = preferences.getString("postal_code", "");
			Log.v("ShowView", "inside else " + code);
		}
		Log.v("ShowView", "inside store listing " + code);

		// Offline, only the alert shows and no request is made, so the list stays empty.
		if (!Constants.isInternetOn(getActivity())) {
			Constants.errordialogs("Alert", "Please Connect to Internet",
					getActivity());
		} else {
			store();
		}

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.v("ShowView", "Clicked ");
			}
		});

		// Must run after initView, which sets image_searchs and btn_change_zip.
		setlisteners();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each new view opens its own helper in onCreateView.
		myDbHelper.closeDataBase();
	}

	private int rotationStart, rotationStep;

	Float rotateLast;

	/**
	 * Shared by the search icon and the change-code button, which open the same post code dialog.
	 */
	View.OnClickListener listeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {

			case R.id.btn_change_zip:
			case R.id.imagesearchs:

				// Dialog for entering a new post code
				dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// The content view must be set before findViewById, or the lookups below return
				// null.
				dialog.setContentView(R.layout.changepostal_code);

				ImageView compass = (ImageView) dialog
						.findViewById(R.id.imagecompass);

				final EditText edittext = (EditText) dialog
						.findViewById(R.id.edittext_postals);
				Button button = (Button) dialog.findViewById(R.id.button_postal);

				rotationStart = 0;
				rotationStep = 0;
				// With both values reset to 0 just above, rotateTarget is 360; it is only copied
				// into rotateLast below.
				Float rotateTarget = (360 - rotationStart + rotationStep) + 0f;

				rotationStart = rotationStart + 45;
				rotationStep = rotationStep + 90;

				rotateLast = 0f;

				// Swing the compass back and forth endlessly
				RotateAnimation rotate = new RotateAnimation(39, -39,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				// The compass sweeps from 39 to -39 degrees about its centre for 3900 ms, then
				// REVERSE swings it back, forever; fill-after holds the last angle.
				rotate.setFillAfter(true);
				rotate.setInterpolator(new LinearInterpolator());

				rotate.setDuration(3900);
				rotate.setRepeatMode(Animation.REVERSE);
				rotate.setRepeatCount(Animation.INFINITE);

				compass.startAnimation(rotate);
				rotateLast = rotateTarget;

				dialog.show();

				button.setTextColor(getResources().getColor(R.color.white));
				button.setTransformationMethod(null);

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// Hiding the keyboard is wrapped so that a failure there, such as
							// getView returning null, does not stop the search.
							InputMethodManager inputManager = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(getView()
									.getWindowToken(), 0);
						} catch (Exception e) {
						}
						// Worked example: " AB1 2CD " becomes "AB12CD".
						code = edittext.getText().toString().trim()
								.replace(" ", "");

						// An empty entry keeps the dialog open and only shows a prompt.
						if (code.equals("")) {

							Constants.showMessage("Enter Post Code", getActivity());
						} else {
							dialog.dismiss();
							// The old stores are cleared and redrawn before the network check, so
							// they vanish even when offline.
							array_store = new ArrayList<>();
							adapter.notifyDataSetChanged();

							if (!Constants.isInternetOn(getActivity())) {
								Constants.errordialogs("Alert",
										"Please Connect to Internet",
										getActivity());
							} else {

								// The cart table is cleared and paging reset, so store() asks for
								// page 1 with a progress dialog and no row is marked as holding
								// the cart.
								myDbHelper.clear_ProductTable();
								cart_present_position = -1;
								loadmore = false;
								state = false;
								pagenumbes = 1;
								totalpage = 0;
								store();
							}
						}
					}
				});

			default:
				break;

			}
		}
	};

	/**
	 * Worked example: with totalpage 3 and pagenumbes 3, the increment gives 4 > 3, so the spinner
	 * hides and nothing is sent; state is already false, so scrolling sends no more requests.
	 */
	void loadmore() {

		progress_more.setVisibility(View.VISIBLE);

		pagenumbes++;

		if (pagenumbes > totalpage) {
			progress_more.setVisibility(View.GONE);
		} else {
			if (Constants.isInternetOn(getActivity())) {

				store();
			} else {
				Constants.showMessage("No Internet", getActivity());
			}
		}
	}

	/**
	 * Looks up the views in rootView, so it must run after the inflate in onCreateView.
	 */
	private void initView() {

		store_list = (ListView) rootView.findViewById(R.id.store_list);
		layout_top = (FrameLayout) rootView.findViewById(R.id.layout_top);
		header = (RelativeLayout) rootView.findViewById(R.id.header);
		text_grocery = (TextView) rootView.findViewById(R.id.text_grocery);
		text_select = (TextView) rootView.findViewById(R.id.text_select);
		home = (ImageView) rootView.findViewById(R.id.home);
		progress_more = (RelativeLayout) rootView.findViewById(R.id.progressbas);
		rl_storelist = (RelativeLayout) rootView.findViewById(R.id.rl_storelist);
		rl_no_store = (RelativeLayout) rootView.findViewById(R.id.rl_no_store);
		tv_center_note = (TextView) rootView.findViewById(R.id.tv_center_note);
		tv_nostore_msg = (TextView) rootView.findViewById(R.id.tv_nostore_msg);
		btn_change_zip = (Button) rootView.findViewById(R.id.btn_change_zip);
		btn_change_zip.setTransformationMethod(null);
		text_grocery.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));
		text_select.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"PROXIMANOVA-REGULAR.OTF"));
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The top area takes 19% of the screen height; with 1920 px, 1920 * 19 / 100 gives 364 px,
		// multiplying first so the integer division loses less.
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dm.heightPixels * 19 / 100);
		parms.addRule(RelativeLayout.BELOW, R.id.header);
		layout_top.setLayoutParams(parms);

		image_searchs = (ImageView) rootView.findViewById(R.id.imagesearchs);

		cart_present_position = -1;

		int version = Build.VERSION.SDK_INT;
		System.out.println("version " + version);
		// API level 21 and above.
		if (version >= 21) {
			// Leave room at the bottom for the navigation bar
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			DisplayMetrics dm2 = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);
			// getMetrics gives the usable height and getRealMetrics the full display height; their
			// difference, for example 1920 - 1794 = 126 px, becomes the bottom margin of the store
			// list.
			int statusbar = dm2.heightPixels;

			DisplayMetrics dm1 = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm1);
			int activeheight = dm1.heightPixels;
			System.out.println("hegit  " + statusbar + "  " + activeheight);
			parm.setMargins(0, 0, 0, (activeheight - statusbar));
			parm.addRule(RelativeLayout.BELOW, R.id.layout_top);
			rl_storelist.setLayoutParams(parm);

		}

		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationActivity.resideMenu.openMenu(0);
			}
		});
	}

	void setlisteners() {

		image_searchs.setOnClickListener(listeners);

		btn_change_zip.setOnClickListener(listeners);

	}

	/**
	 * success is compared as the string "true" or "false"; any other value leaves the screen
	 * unchanged, and any exception, such as a missing key, hides the spinner and is only logged.
	 */
	@Override
	public void onTaskComplete(String result, JSONObject response) {
		try {

			Log.v("ShowView", "StoreList Response :" + response.toString());

			String success = response.getString("success");

			if (success.equals("true")) {

				JSONArray data = response.getJSONArray("data");

				// Runs for any page, so an empty later page also hides the list; the saved post
				// code is cleared so the next start has none.
				if (data.length() == 0) {

					rl_storelist.setVisibility(View.GONE);

					rl_no_store.setVisibility(View.VISIBLE);

					progress_more.setVisibility(View.GONE);

					preferences = getActivity().getSharedPreferences("instafresh", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("postal_code", "");
					editor.commit();

					if (array_store.size() == 0) {
						rl_no_store.setVisibility(View.VISIBLE);
					}

					tv_center_note.setTypeface(Typeface.createFromAsset(getActivity()
							.getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));

					tv_nostore_msg.setTypeface(Typeface.createFromAsset(getActivity()
							.getAssets(), "PROXIMANOVA-REGULAR.OTF"));

					btn_change_zip.setTypeface(Typeface.createFromAsset(getActivity()
							.getAssets(), "PROXIMANOVA-REGULAR.OTF"));

				} else {

					progress_more.setVisibility(View.GONE);

					// Lets the scroll listener request the next page.
					state = true;
					totalpage = response.getJSONObject("_meta").getInt("pageCount");

					preferences = getActivity().getSharedPreferences("instafresh", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// The post code is saved only once the server returns stores for it.
					editor.putString("postal_code", code);
					editor.commit();

					rl_storelist.setVisibility(View.VISIBLE);

					rl_no_store.setVisibility(View.GONE);

					for (int i = 0; i < data.length(); i++) {
						JSONObject jsondata = data.getJSONObject(i);
						String store_id = jsondata.getString("store_id");

						// Mark the store that already has products in the cart
						c = myDbHelper.getStoreByid(store_id);

						// array_store.size() before the add is the index this store will take; if
						// several stores have cart rows, the last one wins.
						if (c.getCount() > 0) {
							cart_present_position = array_store.size();
						}
						c.close();

						String store_name = jsondata.getString("name");
						String logo_url = jsondata.getString("logo_url");

						// Builds a JSON array of the main postcode followed by each
						// other_postcode, e.g. "A1" with ["B2","C3"] gives ["A1","B2","C3"]; its
						// string is later passed as the storepostal extra.
						JSONArray array = new JSONArray();
						String postcode = jsondata.getString("postcode");

						array.put(postcode);

						for (int k = 0; k < jsondata.getJSONArray("other_postcode").length(); k++) {
							array.put(jsondata.getJSONArray("other_postcode").get(k));
						}

						Log.e("LOGVIEW", array.toString());

						// The distance is passed as "0.0" for every store.
						store = new StoreList(store_id, store_name, "0.0", logo_url,
								array.toString());

						array_store.add(store);
					}
					adapter.notifyDataSetChanged();

					// Constants.popup is a static flag: the welcome alert shows once and the flag
					// is cleared; the text depends on whether "free_delivery" is saved as "false",
					// the default when absent.
					if (Constants.popup) {

						Constants.popup = false;
						
						if (preferences.getString("free_delivery", "false").equals("false")) {
							Constants.errordialogs("Thank you for using Instafresh", "Get groceries from your favourite stores delivered in just 60 minutes.", getActivity());
						} else {
							Constants.errordialogs("Thank you for using Instafresh", "Get groceries from your favourite stores delivered in just 60 minutes. \n Your first delivery will be FREE!", getActivity());
						}
					}
				}

			} else if (success.equals("false")) {

				// Only the first entry of the errors array is read; an invalid token gets an alert
				// dialog, any other message is shown as a plain message.
				progress_more.setVisibility(View.GONE);

				JSONArray errors = response.getJSONArray("errors");

				JSONObject object = errors.getJSONObject(0);

				String message = object.getString("message");

				if (message.equals("Invalid Access Token.")) {

					Constants.dialogs("Alert", "Invalid Access Token.", null,
							getActivity(), "");
				} else {

					Constants.showMessage(response.getJSONArray("errors").getJSONObject(0)
							.getString("message"), getActivity());

				}

			}

		} catch (Exception e) {
			progress_more.setVisibility(View.GONE);
			Log.v("ShowView", "e :" + e.toString());
		}
	}

	/**
	 * Builds the URL from the post code (URL-encoded as UTF-8), the saved "access__token" and the
	 * page, e.g. "?postcode=AB12CD&access_token=...&page=2"; an encoding error is logged and no
	 * request is sent.
	 */
	void store() {

		try {
			Log.e("LOGVIEW", URL.STORES.getUrl() + "?postcode="
					+ URLEncoder.encode(code, "utf8") + "&page="
					+ pagenumbes);
			VolleyRequest mVolleyRequest = new VolleyRequest(getActivity(), this);
			// The first page is loaded with a progress dialog
			if (pagenumbes == 1) {
				mVolleyRequest
						.makeRequest(Request.Method.GET, URL.STORES.getUrl()
								+ "?postcode=" + URLEncoder.encode(code, "utf8")
								+ "&access_token="
								+ preferences.getString("access__token", "")
								+ "&page=" + pagenumbes, null, null, "", "", true);
			} else {
				mVolleyRequest
						.makeRequest(Request.Method.GET, URL.STORES.getUrl()
								+ "?postcode=" + URLEncoder.encode(code, "utf8")
								+ "&access_token="
								+ preferences.getString("access__token", "")
								+ "&page=" + pagenumbes, null, null, "", "", false);
			}
		} catch (Exception e) {
			Log.v("ShowView", "e :" + e.toString());
		}
	}

	/**
	 * Cart cursor opened on a row click; kept as a field because the dialog buttons read and close
	 * it later.
	 */
	Cursor cursur_all = null;

	/**
	 * Builds the rows straight from array_store; getItem returns the position, not the store.
	 */
	class StoreListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return array_store.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row and ignores convertView, so nothing carries over
			// between rows.
			View view = View.inflate(getActivity(), R.layout.store_list_item, null);

			final TextView store_name = (TextView) view.findViewById(R.id.store_name);

			TextView Delivery = (TextView) view.findViewById(R.id.Delivery);

			TextView milesaway = (TextView) view.findViewById(R.id.milesaway);

			ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);

			ImageView iv_selected_cart = (ImageView) view
					.findViewById(R.id.iv_selected_cart);

			imageLoader.displayImage(array_store.get(position).getStore_image(),
					imageView1, options);

			store_name.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
					"PROXIMANOVA-REGULAR.OTF"));

			milesaway.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
					"PROXIMANOVA-REGULAR.OTF"));

			Delivery.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
					"PROXIMANOVA-REGULAR.OTF"));

			store_name.setText(Constants
					.capEachWord(array_store.get(position).getName()));

			// Both branches set the same icon; only its visibility depends on the row.
			if (position == cart_present_position) {
				iv_selected_cart.setImageResource(R.drawable.green_cart_icon);
				iv_selected_cart.setVisibility(View.VISIBLE);

			} else {

				iv_selected_cart.setImageResource(R.drawable.green_cart_icon);

				iv_selected_cart.setVisibility(View.GONE);
			}

			// With the "0.0" distance set in onTaskComplete, the row reads "Distance - 0.00
			// miles"; String.format uses the default locale, so the decimal mark can differ.
			float miles = Float.parseFloat(array_store.get(position)
					.getDistance());

			milesaway.setText("Distance - "
					+ String.format("%.2f", miles)
					+ " miles");

			String colortext = getResources().getString(R.string.Deliverytime)
					+ "<font color='#92b198'> 78 Mins</font>";

			String[] values = colortext.split(" ");
			for (int indexs = 0; indexs < values.length; indexs++) {

				if (values[indexs].startsWith("-")) {

					colortext = colortext.replaceAll(values[indexs],
							"<font color='gray'>" + values[indexs] + "</font>");
				} else {
					colortext = colortext.replaceAll(values[indexs],
							"<font color='green'>" + values[indexs] + "</font>");
				}
			}
			Delivery.setText(Html.fromHtml(colortext));

			// The row ends up showing the Deliverytime string followed by " 60 mins " in #54D582.
			Delivery.setText(Html.fromHtml(getResources().getString(R.string.Deliverytime) + "<font color='#54D582'> 60 mins </font>"));

			// Three outcomes: an empty cart opens the store at once, a cart holding this store
			// opens it, and a cart holding another store asks which store to keep.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					cursur_all = null;
					cursur_all = myDbHelper.getAllProducts();
					if (cursur_all.getCount() > 0) {

						System.out.println("store id1 "
								+ array_store.get(position).getStore_id());
						// A non-empty result means the cart already holds rows of the clicked
						// store.
						c = myDbHelper.getStoreByid(array_store.get(position).getStore_id());
						System.out.println("c.get  " + c.getCount());
						int count = 0;
						String storeId;
						if (c.getCount() > 0) {
							System.out.println("c.getCount() > 0");
							if (c.moveToFirst()) {
								System.out.println("c.moveToFirst()");
								do {
									// Counts rows whose store id matches the clicked store; a
									// non-zero count opens that store's products.
									storeId = c.getString(1);

									System.out.println("data : " + storeId);
									System.out.println("store id2 "
											+ (array_store.get(position).getStore_id()));

									if (storeId.equals(array_store.get(position).getStore_id())) {
										count++;
										Log.v("LogView", "Same Store");
									}

								} while (c.moveToNext());
							}

							c.close();
							cursur_all.close();

							System.out.println("count  " + count);

							if (count != 0) {
								Intent intent = new Intent(getActivity(),
										ProductParent.class);
								intent.putExtra("store_id",
										array_store.get(position).getStore_id());
								intent.putExtra("storename",
										array_store.get(position).getName());
								// The JSON array string of post codes built in onTaskComplete.
								intent.putExtra("storepostal",
										array_store.get(position)
												.getPostajsonarray());

								startActivity(intent);
							}

						} else {

							// The cart holds products of another store
							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(android.graphics.Color.TRANSPARENT));
							// Touching outside cannot dismiss the dialog, so one of the two
							// buttons must be chosen.
							dialog.setCanceledOnTouchOutside(false);
							dialog.setContentView(R.layout.alert_popup);

							Button btn_yes = (Button) dialog
									.findViewById(R.id.btn_switchToprevious);
							Button btn_no = (Button) dialog
									.findViewById(R.id.btn_clear_store);

							// Keeps the current cart and opens the store its rows belong to.
							btn_yes.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									String storeid1 = "", storename1 = "", storepostal1 = "";

									dialog.dismiss();
									System.out.println("size "
											+ cursur_all.getCount());
									if (cursur_all.getCount() > 0) {
										if (cursur_all.moveToFirst()) {
											do {
												// The loop leaves the id (column 1), name (column 13)
												// and postcodes (column 15) of the last cart row. Every
												// cart row belongs to one store, so any row gives the
												// same store.
												storeid1 = cursur_all
														.getString(1);
												storename1 = cursur_all
														.getString(13);
												storepostal1 = cursur_all.getString(15);

												Log.v("LogView", "Store id :"
														+ storeid1);
												Log.v("LogView", "Store name :"
														+ storename1);

											} while (cursur_all.moveToNext());
										}
									}
									cursur_all.close();

									Intent intent_product = new Intent(
											getActivity(), ProductParent.class);
									intent_product.putExtra("store_id", storeid1);
									intent_product.putExtra("storename",
											storename1);
									intent_product.putExtra("storepostal", storepostal1);
									startActivity(intent_product);

								}
							});

							// Clears the cart table and opens the clicked store instead.
							btn_no.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									dialog.dismiss();
									cursur_all.close();

									myDbHelper.clear_ProductTable();

									Intent intent = new Intent(getActivity(),
											ProductParent.class);
									intent.putExtra("store_id",
											array_store.get(position).getStore_id());
									intent.putExtra("storename",
											array_store.get(position).getName());
									intent.putExtra("storepostal",
											array_store.get(position)
													.getPostajsonarray());
									startActivity(intent);

								}
							});

							dialog.show();
							btn_yes.setTransformationMethod(null);
							btn_no.setTransformationMethod(null);
						}

						c.close();
					} else {

						Log.v("LogView", "No Store is Added");
						// The cursor is closed before leaving, since this branch never reads it.
						cursur_all.close();

						Intent intent_product = new Intent(getActivity(),
								ProductParent.class);
						intent_product.putExtra("store_id",
								array_store.get(position).getStore_id());
						intent_product.putExtra("storename",
								array_store.get(position).getName());
						intent_product.putExtra("storepostal",
								array_store.get(position).getPostajsonarray());
						startActivity(intent_product);

					}
				}
			});

			return view;
		}
	}

}
