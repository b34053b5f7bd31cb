/*
 * Shows the sub-categories of one main category, loaded from the server for the current store. The
 * "position" extra selects the parent category in the shared DataHolder list, and that category's
 * id is sent in a GET request with the store id and the saved access token. onTaskComplete parses
 * the response's "data" array into SubCategory items, then attaches the grid adapter. Tapping a
 * sub-category opens SpecificProductList with its id and name and the store details. Cart handling
 * matches the category screen: the cart, search and product-list screens are started with request
 * 103, and a returned 103 rebuilds the in-cart flags and the badge from the local database.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.beanclass.SubCategory;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to show the product sub category list
 */

public class ChooseSubCategory extends Activity implements
        RequestCompleteListener<JSONObject> {

    private GridView choose_category_gridview;

    private ImageView iv_back, search_icon;

    /**
     * store_id and category_id are both read in initData before the request URL is built;
     * store_name and postal_code are only forwarded to the product-list screen.
     */
    private String store_id = "", store_name = "", postal_code = "", category_id = "";

    /**
     * Private preferences file "instafresh", read only for the access token sent with the request.
     */
    private SharedPreferences preferences;

    private ArrayList<MainProductList> arrayList;

    /**
     * Filled only by onTaskComplete; the adapter takes its row count and row data from this list.
     */
    private ArrayList<SubCategory> subcategoryarry = null;

    /**
     * Set on each tap to the parent category at the "position" index, but not added to the
     * outgoing intent.
     */
    private MainProductList main_product;

    private Databasehelper myDbHelper;

    /**
     * Scratch copy rebuilt for each category inside checkCart's outer loop.
     */
    private ArrayList<ChildProductList> child_productList;

    private int position = 0;

    // Variable for display image
    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    private ImageView cart_icon;

    /**
     * Reset to 0 at the start of checkCart and set to the store query's row count at its end.
     */
    private int cartcount = 0;

    private BadgeView badge;

    /**
     * Empty-state layout, shown when the response fails or has no sub-categories.
     */
    private RelativeLayout rl_no_recent;

    private ChooseSubCategoryAdapter adapter;

    /**
     * Header text that shows the parent category's capitalised name.
     */
    TextView tv_specific_product_title = null;

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category);
        // Read before initData, which builds the request that uses the stored token.
        preferences = getSharedPreferences("instafresh", MODE_PRIVATE);
        // Created before initData so that onTaskComplete always appends to an existing list.
        subcategoryarry = new ArrayList<SubCategory>();
        // Initialize views
        initView();
        // The listeners need the views found by initView, and initData writes to the title, badge,
        // grid and empty-state views.
        setListener();

        // getExtras() must be non-null, so the screen must be started with extras that include
        // "position".
        Log.v("Showlog", "oncreate  " + getIntent().getExtras().getInt("position"));
        initData();

    }

    /**
     * Method to initialize view of screen.
     */
    private void initView() {

        rl_no_recent = (RelativeLayout) findViewById(R.id.rl_no_recent);

        badge = (BadgeView) findViewById(R.id.badgescount);
        choose_category_gridview = (GridView) findViewById(R.id.choose_category_gridview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_specific_product_title = (TextView) findViewById(R.id.tv_specific_product_title);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        cart_icon = (ImageView) findViewById(R.id.cart_icon);

    }

    /**
     * Method to setListener on views
     */
    private void setListener() {
        iv_back.setOnClickListener(listener);
        search_icon.setOnClickListener(listener);
        cart_icon.setOnClickListener(listener);
    }

    /**
     * Method to request the sub category list
     */
    private void subproductList_api() {

        System.out.println("all product url  " + URL.SUB_PRODUCT_LIST.getUrl()
                + "?store=" + store_id);
        Log.v("ShowView",
                "All product Url  " + URL.SUB_PRODUCT_LIST.getUrl()
                        + "?store=" + store_id + "&id=" + category_id);

        // Must run after category_id and store_id are set. The tag "Sub_Product_List"
        // is what onTaskComplete matches. The token is read from the key "access__token" (two
        // underscores), with "" when absent.
        new VolleyRequest(this, this).makeRequest(Request.Method.GET,
                URL.SUB_PRODUCT_LIST.getUrl() + "?store=" + store_id + "&id=" + category_id
                        + "&access_token="
                        + preferences.getString("access__token", ""), null,
                null, "", "Sub_Product_List", true);

    }

    /**
     * Method to initialize data
     */
    private void initData() {
        myDbHelper = new Databasehelper(this);

        // A failed database copy or creation becomes an unchecked Error, so the screen cannot
        // start without a usable database.
        try {
            myDbHelper.createDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        // Opened here and closed in onDestroy; the badge query and checkCart both need it open.
        myDbHelper.openDatabase();

        Log.v("Showlog", "posi  " + getIntent().getExtras().getInt("position"));
        arrayList = new ArrayList<MainProductList>();
        if (DataHolder.hasData()) {
            arrayList = DataHolder.getData();
        }

        Log.v("LogView", "Size : " + arrayList.size());

        // The position extra must index an existing entry; with the DataHolder list empty or too
        // short, for example position 2 with size 2, get throws IndexOutOfBoundsException.
        tv_specific_product_title.setText(Constants.capEachWord(arrayList.get(getIntent().getExtras().getInt("position")).getMain_name()));
        // The parent category's id becomes the "id" query parameter of the request.
        category_id = arrayList.get(getIntent().getExtras().getInt("position")).getMain_category_id();

        for (int i = 0; i < arrayList.size(); i++) {

            System.out.println("position12  "
                    + getIntent().getExtras().getInt("position") + "  "
                    + arrayList.get(getIntent().getExtras().getInt("position")).getMain_category_id());
        }

        // Read before subproductList_api runs at the end of initData, because the request URL
        // includes store_id.
        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        postal_code = getIntent().getExtras().getString("storepostal");

        // Setting option for image

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_product)
                .showImageForEmptyUri(R.drawable.default_product)
                .showImageOnFail(R.drawable.default_product).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20, 10))
                .build();
        // Loading image on list
        imageLoader = ImageLoader.getInstance();
        // Must run before the adapter's displayImage calls, which only happen after the response
        // arrives.
        imageLoader.init(ImageLoaderConfiguration.createDefault(ChooseSubCategory.this));

        // The badge starts at the store query's row count; the cursor is closed once the count is
        // read.
        Cursor c = myDbHelper.getStoreByid(store_id);

        badge.setHideOnNull(true);
        badge.setBadgeCount(c.getCount());
        c.close();
        // Without a connection only the alert is shown: no request is sent, so the grid never gets
        // an adapter.
        if (!Constants.isInternetOn(ChooseSubCategory.this)) {
            Constants.errordialogs("Alert", "Please Connect to Internet",
                    ChooseSubCategory.this);

        } else {
            subproductList_api();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == 103) {
            checkCart();
        }
    }

    /**
     * Method to check product in last cart list
     */
    private void checkCart() {

        cartcount = 0;
        // Same rebuild as the category screen: each child's quantity comes from column 9 of its
        // first-to-last matching rows, so the last row wins, and children with no row are reset to
        // 0 and "false".
        for (int i = 0; i < arrayList.size(); i++) {
            final MainProductList bean = arrayList.get(i);
            child_productList = new ArrayList<ChildProductList>();
            child_productList.addAll(bean.getChild_product_array());

            for (int j = 0; j < child_productList.size(); j++) {
                String productid = child_productList.get(j).getProduct_id();
                Cursor c = myDbHelper.getProductStoreByid(productid);

                if (c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        do {

                            ChildProductList childProductList = child_productList.get(j);
                            System.out.println("count  " + c.getString(9));
                            // Integer.parseInt throws NumberFormatException on non-numeric text,
                            // and nothing here catches it.
                            childProductList.setQuantity(Integer.parseInt(c.getString(9)));
                            childProductList.setIsAddedOnCart("true");
                            child_productList.set(j, childProductList);
                        } while (c.moveToNext());
                    }


                } else {
                    ChildProductList childProductList = child_productList.get(j);
                    childProductList.setQuantity(0);
                    childProductList.setIsAddedOnCart("false");
                    child_productList.set(j, childProductList);
                }
                c.close();

            }

            // The rebuilt copy replaces the bean's child list, so the shared category list carries
            // the refreshed flags.
            bean.setChild_product_array(child_productList);
            arrayList.set(i, bean);

        }

        // cartcount equals the store's row count.
        Cursor c1 = myDbHelper.getStoreByid(store_id);

        // Both branches give the same result; an empty store query sets the badge and cartcount to
        // 0.
        if (c1.getCount() == 0) {
            badge.setBadgeCount(0);
            cartcount = c1.getCount();
        } else {
            badge.setBadgeCount(c1.getCount());
            cartcount = c1.getCount();
        }
        c1.close();
    }

    // define on view click listener
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.cart_icon:
                    Intent intent2 = new Intent(ChooseSubCategory.this, MyCartList.class);
                    startActivityForResult(intent2, 103);
                    break;
                case R.id.iv_back:

                    Intent intent = new Intent();
                    // ChooseCategory starts this screen with request 103 and refreshes on 103/103.
                    setResult(103, intent);
                    finish();

                    break;
                case R.id.search_icon:
                    Intent intent1 = new Intent(ChooseSubCategory.this, Searchsbyproduct.class);
                    // The "slist" tag is passed to the search screen in the "tag" extra.
                    intent1.putExtra("tag", "slist");
                    startActivityForResult(intent1, 103);
                    break;
            }

        }
    };

    /**
     * Adapter for display list of product sub category
     */
    class ChooseSubCategoryAdapter extends BaseAdapter {
        Context rcontext;

        ChooseSubCategoryAdapter(Context context) {
            rcontext = context;
        }

        @Override
        public int getCount() {
            // The grid shows one cell for each parsed sub-category, so it is empty until the
            // response has been parsed.
            return subcategoryarry.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the SubCategory.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            // A new row view is inflated on every call, and convertView is not used.
            View vi = View.inflate(ChooseSubCategory.this,
                    R.layout.choose_category_item, null);

            ImageView image = (ImageView) vi
                    .findViewById(R.id.iv_product_category);
            TextView text = (TextView) vi.findViewById(R.id.tv_product_category);
            text.setText(Constants.capEachWord(subcategoryarry.get(position).getName()));

            // Loads the sub-category image asynchronously, with default_product shown while
            // loading, for an empty URI and on failure.
            imageLoader.displayImage(subcategoryarry.get(position).getImage(), image, options);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The parent category is looked up again by the "position" extra on every tap.
                    main_product = arrayList.get(getIntent().getExtras().getInt("position"));

                    Intent intent = new Intent(ChooseSubCategory.this,
                            SpecificProductList.class);
                    // The sub-category id and name go to the product list as "specific_product_id"
                    // and "specific_product_name".
                    intent.putExtra("specific_product_id", subcategoryarry.get(position).getSub_category_id());
                    intent.putExtra("specific_product_name", subcategoryarry.get(position).getName());
                    intent.putExtra("store_id", store_id);
                    intent.putExtra("storepostal", postal_code);
                    intent.putExtra("store_name", store_name);
                    // "from" marks the product list as opened from a sub-category, and the
                    // parent's position is passed on with it.
                    intent.putExtra("from", "subcategory");
                    intent.putExtra("position", getIntent().getExtras().getInt("position"));
                    intent.putExtra("ss", "plist");
                    // The product list returns 103, so coming back refreshes the cart here.
                    startActivityForResult(intent, 103);
                }
            });

            return vi;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database opened in initData.
        myDbHelper.closeDataBase();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Result 103 makes ChooseCategory refresh its cart state when this screen closes by the
        // system back key.
        setResult(103, intent);
        finish();
    }

    /**
     * @see com.meldaro.request.RequestCompleteListener#onTaskComplete(java.lang.String, java.lang.Object)
     */
    @Override
    public void onTaskComplete(String tag, JSONObject response) {
        // Only the sub-category request's tag is handled; responses with any other tag are
        // ignored.
        if (tag.equals("Sub_Product_List")) {
            try {
                Log.v("ShowView", "ProductList Response :" + response.toString());
                // "success" is compared as text, so only a value that reads "true" counts as
                // success.
                if (response.getString("success").equals("true")) {

                    JSONArray jsonarray = response.getJSONArray("data");
                    Log.v("ShowView", "size of:" + jsonarray.length());

                    if (jsonarray.length() > 0) {
                        // Each object must have "sub_category_id", "name" and "image"; if one is
                        // missing, getString throws, the catch below logs it, and no adapter is
                        // attached.
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jo = jsonarray.getJSONObject(i);

                            SubCategory subCategory = new SubCategory(jo.getString("sub_category_id"), jo.getString("name"), jo.getString("image"));

                            // Items are appended to the existing list, which starts empty for each
                            // new screen.
                            subcategoryarry.add(subCategory);
                        }

                        rl_no_recent.setVisibility(View.GONE);

                    } else {
                        rl_no_recent.setVisibility(View.VISIBLE);
                    }

                    // The adapter is attached after every success response, even an empty one, in
                    // which case the grid has no cells.
                    adapter = new ChooseSubCategoryAdapter(ChooseSubCategory.this);
                    choose_category_gridview.setAdapter(adapter);


                } else {

                    // A response without success "true" only shows the empty-state layout and
                    // leaves the grid without an adapter.
                    rl_no_recent.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any parsing failure, including a missing "success" or "data" key, is logged and
                // the screen stays as it was.
                Log.v("ShowView", e.toString());
            }

        }
    }

}
