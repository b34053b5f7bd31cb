/*
 * Shows a store's products as vertical rows of categories. Each row is a horizontal strip of
 * product tiles, and the plus and minus buttons on a tile edit a local SQLite cart through
 * Databasehelper. Two sections share one RecyclerView: all products and recent purchases. The
 * in_list_section string chooses between them, and the adapter, list_view and onActivityResult all
 * read it. A Volley GET feeds onTaskComplete, which builds MainProductList rows of
 * ChildProductList items and merges in cart quantities. checkCart or recent_checkCart then re-read
 * the cart, rebuild the adapter and set the badge held by ProductParent.
 */
package com.meldaro.shopproductlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.helper.Constants;
import com.meldaro.helper.Databasehelper;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.DataHolder;
import com.meldaro.webservice.URL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestCompleteListener so that the all-products request and the recent-products
 * request both report to onTaskComplete on this fragment. That method tells them apart by the tag
 * string each request passes to makeRequest.
 */
public class ProductList extends BaseContainerFragments implements RequestCompleteListener<JSONObject> {
    View rootView;
    /**
     * Count shown on ProductParent's badge. The sync methods reset it to the number of cart rows
     * for store_id. The plus and minus handlers move it by one when a cart row is added or
     * deleted. It is sent to the detail and grid screens, and onActivityResult reads it back from
     * their results.
     */
    int cartcount = 0;
    CoordinatorLayout coordinate = null;
    SimpleRecyclerAdapter recycleradapter = null;
    RecyclerView productlist;
    /**
     * Selects the visible section. Exactly "PRODUCT_LIST" means all products; any other value,
     * including this starting empty string, makes the adapter, list_view and onActivityResult use
     * the recent lists. It stays empty if initData finds no connection.
     */
    private String in_list_section = "";
    private TextView tv_center_note;
    private TextView tv_norecent_msg;
    LinearLayoutManager linearLayoutManager = null;
    int state = 1;
    /**
     * Scratch lists reused while parsing and syncing. Each pass replaces them with a fresh
     * ArrayList, and the filled list is handed to the MainProductList it belongs to.
     */
    private ArrayList<ChildProductList> child_productList;
    private ArrayList<ChildProductList> recent_child_productList;
    /**
     * Parsed rows of each section. Each MainProductList is one category row whose child array
     * holds its products. An index into these lists is the adapter position that list_view, the
     * detail screens and onActivityResult pass around.
     */
    private ArrayList<MainProductList> main_productList;
    private ArrayList<MainProductList> recent_main_productList;
    /**
     * Scratch holders: child_product is the last product built or clicked, and main_product is the
     * last category built or opened in the grid screen.
     */
    private ChildProductList child_product;
    private MainProductList main_product;
    private Databasehelper myDbHelper;
    private SharedPreferences preferences;
    private RelativeLayout rl_no_recent;
    /**
     * Identity of the current store, resolved in initData from fragment arguments or preferences.
     * These values go into every request, every cart write and every screen launch.
     */
    private String store_id = "", store_name = "", postal_code = "";
    /**
     * Image settings shared by every tile: the default_product drawable while loading, for an
     * empty URI and on failure, with memory and disk caching and EXIF orientation applied.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.product_list, null);
        // Created early so that recycleradapter is not null when the sync methods first run. It is
        // attached to the RecyclerView later, by checkCart or the tab handlers.
        recycleradapter = new SimpleRecyclerAdapter(getActivity());
        // Private preferences file holding the store id, name and postal code that initData
        // writes, and the access token that both request builders read.
        preferences = getActivity().getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        myDbHelper = new Databasehelper(getActivity());
        main_productList = new ArrayList<>();
        // Both lists exist from the start, so getItemCount and the tab handlers can test their
        // sizes before any response arrives.
        recent_main_productList = new ArrayList<>();
        // A failure to create the database is rethrown as an Error, so view creation stops here
        // instead of going on without a cart store.
        try {
            myDbHelper.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        // The database must be open before any response is parsed or a cart button is tapped,
        // because both look up cart rows by product id.
        myDbHelper.openDatabase();
        // intiview must run before the text setters below, because it is what finds tv_center_note
        // and tv_norecent_msg.
        intiview();

        // Default empty-state text for the all-products section. rl_no_recent shows it when a
        // response's data array is empty.
        tv_center_note.setText("Ouhh... it's empty in here.");
        tv_norecent_msg.setText("Go back and select another store");

        // initData resolves the store and starts the first products request. The listeners below
        // are attached afterwards, on each view creation, to header views that ProductParent holds
        // in static fields.
        initData();
        // Opens the cart screen under request code 103, so a return with result 103 makes
        // onActivityResult re-read quantities from the cart.
        ProductParent.cart_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyCartList.class);
                startActivityForResult(intent, 103);
            }
        });

        // Both branches launch the same search screen with tag "plist", so the current section
        // does not change where search goes.
        ProductParent.search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (in_list_section.equals("PRODUCT_LIST")) {
                    Intent intent = new Intent(getActivity(), Searchsbyproduct.class);
                    intent.putExtra("tag", "plist");
                    startActivityForResult(intent, 103);
                } else {
                    Intent intent = new Intent(getActivity(), Searchsbyproduct.class);
                    intent.putExtra("tag", "plist");
                    startActivityForResult(intent, 103);
                }
            }
        });

        // Switches to recent purchases. Rows parsed earlier are reused after their cart quantities
        // are re-read. Otherwise the rows are fetched again, which needs a connection; offline,
        // only a dialog is shown.
        ProductParent.txt_resent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                in_list_section = "RECENT_PRODUCT_LIST";
                // In this section the left arrow is hidden and the right one shown; the
                // all-products handler does the reverse.
                ProductParent.leftarrow.setVisibility(View.INVISIBLE);
                ProductParent.rightarrow.setVisibility(View.VISIBLE);
                // The list is shown and the empty panel hidden up front; onTaskComplete swaps them
                // back if the fetched data is empty.
                productlist.setVisibility(View.VISIBLE);
                rl_no_recent.setVisibility(View.GONE);
                if (recent_main_productList.size() > 0) {
                    // recent_checkCart runs first so quantities match the cart before the new
                    // adapter binds the rows.
                    recent_checkCart(0);
                    productlist.setAdapter(new SimpleRecyclerAdapter(getActivity()));
                } else {
                    if (!Constants.isInternetOn(getActivity())) {
                        Constants.errordialogs("Alert", "Please Connect to Internet", getActivity());
                    } else {
                        // These texts are set before the request, so an empty data array in the
                        // response shows the recent-specific message in rl_no_recent.
                        tv_center_note.setText("No Recent Purchases");
                        tv_norecent_msg.setText("Looks like you don\u2019t have any recently purchased items.");
                        // Started empty because onTaskComplete appends to recent_main_productList;
                        // without this a second fetch would duplicate every row.
                        recent_main_productList = new ArrayList<>();
                        recent_productList_api();
                    }
                }
            }
        });

        // Mirror of the recent handler for all products. Cached rows are re-synced with checkCart;
        // otherwise the list is fetched again with the default empty-state texts restored.
        ProductParent.txt_allproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                in_list_section = "PRODUCT_LIST";
                ProductParent.leftarrow.setVisibility(View.VISIBLE);
                ProductParent.rightarrow.setVisibility(View.INVISIBLE);
                productlist.setVisibility(View.VISIBLE);
                rl_no_recent.setVisibility(View.GONE);
                if (main_productList.size() > 0) {
                    checkCart(0);
                    productlist.setAdapter(new SimpleRecyclerAdapter(getActivity()));
                } else {
                    if (!Constants.isInternetOn(getActivity())) {
                        Constants.errordialogs("Alert", "Please Connect to Internet", getActivity());
                    } else {
                        tv_center_note.setText("Ouhh... it's empty in here.");
                        tv_norecent_msg.setText("Go back and select another store");
                        // Reset so the response fills an empty list rather than appending to old
                        // rows.
                        main_productList = new ArrayList<>();
                        productList_api();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Binds the views and gives the RecyclerView a vertical LinearLayoutManager and a bottom
     * margin. It must run before anything touches productlist or the empty-state texts.
     */
    void intiview() {
        tv_norecent_msg = (TextView) rootView.findViewById(R.id.tv_norecent_msg);
        tv_center_note = (TextView) rootView.findViewById(R.id.tv_center_note);
        productlist = (RecyclerView) rootView.findViewById(R.id.productlists);
        rl_no_recent = (RelativeLayout) rootView.findViewById(R.id.rl_no_recent);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        productlist.setLayoutManager(linearLayoutManager);
        final Rect r = new Rect();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // screenHeight is read before getRealMetrics overwrites the same DisplayMetrics. On a 2340
        // px panel with 2214 px usable height, the margin set below is 126 px.
        int screenHeight = dm.heightPixels;
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int realScreenHeight = dm.heightPixels;
        // Bottom margin keeps the list clear of the system navigation bar
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, realScreenHeight - screenHeight);
        productlist.setLayoutParams(lp);

        final int keypadHeight = 0 - (r.bottom - r.top);
        Log.d("Keyboard Size", "Size: " + keypadHeight);

        // Makes the choose-category item held by NavigationActivity visible each time this list's
        // view is built.
        NavigationActivity.item_Choose_Category.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the image loader and resolves the store. When online, it also resets both lists and
     * starts the first products request.
     */
    private void initData() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_product)
                .showImageForEmptyUri(R.drawable.default_product)
                .showImageOnFail(R.drawable.default_product)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The shared ImageLoader instance gets the default configuration here, before any tile
        // asks it to display an image.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Without arguments, the store saved by an earlier opening is read back from preferences.
        // With arguments, the passed store wins and is saved, so a later opening without arguments
        // shows the same store.
        if (getArguments() == null) {
            Log.v("LogView", "On ProductList : getArguments() if == null" + preferences.getString("store_postal_code", ""));
            ProductParent.headertitle.setText(preferences.getString("store_name", ""));
            ProductParent.textview_productlist_foods.setText(preferences.getString("store_name", ""));
            store_id = preferences.getString("store_id", "");
            store_name = preferences.getString("store_name", "");
            postal_code = preferences.getString("store_postal_code", "");
        } else {
            Log.v("LogView", "On ProductList : getArguments() else != null" + getArguments().getString("storepostal"));
            ProductParent.headertitle.setText(Constants.capEachWord(getArguments().getString("storename")));
            ProductParent.textview_productlist_foods.setText(getArguments().getString("storename"));
            store_id = getArguments().getString("store_id");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("store_id", store_id);
            store_name = getArguments().getString("storename");
            postal_code = getArguments().getString("storepostal");
            editor.putString("store_name", getArguments().getString("storename"));
            editor.putString("store_postal_code", getArguments().getString("storepostal"));
            // commit writes synchronously, so the store is saved in the file before the request
            // below starts.
            editor.commit();
            Log.v("LogView", "store_id in product list : " + store_id);
        }


        // Offline, only a dialog appears. No request is made, both lists stay empty and
        // in_list_section keeps its previous value.
        if (!Constants.isInternetOn(getActivity())) {
            Constants.errordialogs("Alert", "Please Connect to Internet", getActivity());
        } else {
            // Both lists are reset and the section set before the request, because onTaskComplete
            // appends to main_productList and list_view reads the section while binding.
            main_productList = new ArrayList<>();
            recent_main_productList = new ArrayList<>();
            in_list_section = "PRODUCT_LIST";
            productList_api();
        }
        preferences = ((AppCompatActivity) getActivity()).getSharedPreferences("instafresh", Context.MODE_PRIVATE);
    }

    /**
     * Requests all products of store_id with a GET. For store 12 the query is
     * ?store=12&access_token= followed by the saved token, or nothing if none was saved. The
     * "Product_List" tag selects the matching branch of onTaskComplete.
     */
    private void productList_api() {
        System.out.println("all product url  " + URL.PRODUCT_LIST.getUrl() + "?store=" + store_id);
        Log.v("ShowView", "All product Url  " + URL.PRODUCT_LIST.getUrl() + "?store=" + store_id);
        new VolleyRequest(getActivity(), this).makeRequest(Request.Method.GET, URL.PRODUCT_LIST.getUrl() + "?store=" + store_id + "&access_token=" + preferences.getString("access__token", ""), null, null, "", "Product_List", true);
    }

    /**
     * Same pattern for recent purchases, except that the store goes in a store_id parameter and
     * the tag is "Recent_Product_List".
     */
    private void recent_productList_api() {
        System.out.println("recent url  " + URL.RECENT_PRODUCT_LIST.getUrl() + "?store_id=" + store_id);
        new VolleyRequest(getActivity(), this).makeRequest(Request.Method.GET, URL.RECENT_PRODUCT_LIST.getUrl() + "?store_id=" + store_id + "&access_token=" + preferences.getString("access__token", ""), null, null, "", "Recent_Product_List", true);
    }

    /**
     * Parses either response into category rows. The success field is read as a string, and only
     * "true" or "false" lead anywhere; any other value leaves everything unchanged. On "true",
     * data is an array of categories, each with category_id, name, image and a products array.
     */
    @Override
    public void onTaskComplete(String getValue, JSONObject result) {
        if (getValue.equals("Product_List")) {
            try {
                Log.v("ShowView", "ProductList Response :" + result.toString());
                String success = result.getString("success");
                if (success.equals("true")) {
                    JSONArray jsonArray = result.getJSONArray("data");
                    // An empty data array hides the list and shows rl_no_recent with whatever
                    // empty-state text was set before the request.
                    if (jsonArray.length() == 0) {
                        productlist.setVisibility(View.GONE);
                        rl_no_recent.setVisibility(View.VISIBLE);
                    } else {
                        // Counting restarts for this response. cartcount goes up once per product
                        // found in the cart, but after each category it is replaced by the store's
                        // cart row count.
                        cartcount = 0;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            // getString throws JSONException for a missing key, which jumps to the
                            // catch below. One bad field therefore stops parsing and keeps the
                            // categories already added.
                            String category_id = obj.getString("category_id");
                            String main_name = obj.getString("name");
                            String image = obj.getString("image");
                            child_productList = new ArrayList<>();
                            JSONArray child = obj.getJSONArray("products");
                            for (int k = 0; k < child.length(); k++) {
                                JSONObject childobj = child.getJSONObject(k);
                                String product_id = childobj.getString("product_id");
                                String sub_category_id = childobj.getString("sub_category_id");
                                String child_name = childobj.getString("name");
                                String child_description = childobj.getString("description");
                                String child_price = childobj.getString("price");
                                String child_img = childobj.getString("image");
                                String child_unit = childobj.getString("unit");
                                String child_title = childobj.getString("title");
                                String child_weight = childobj.getString("weight");
                                String quantity = childobj.getString("quantity");

                                // Cart rows for this product. Column 9 is read as the quantity and
                                // column 11 as the added flag, and with several rows the last one
                                // wins.
                                Cursor c = myDbHelper.getProductStoreByid(childobj.getString("product_id"));
                                String IsAddedCart = "false", cart_qunatity = "0";
                                if (c.getCount() > 0) {
                                    if (c.moveToFirst()) {
                                        do {
                                            cart_qunatity = c.getString(9);
                                            IsAddedCart = c.getString(11);
                                            cartcount = cartcount + 1;
                                            ProductParent.badge.setBadgeCount(cartcount);
                                        } while (c.moveToNext());
                                    }
                                } else {
                                    cart_qunatity = "0";
                                    IsAddedCart = "false";
                                }
                                c.close();
                                // The two empty strings sit where the recent branch passes the
                                // product's assigned and disabled flags, so list_view's disabled
                                // check does not match products built here. cart_qunatity must be
                                // an integer string for parseInt.
                                child_product = new ChildProductList(product_id, category_id, child_name, child_description, child_price,
                                        child_img, child_unit, child_title, child_weight, "", "", Integer.parseInt(cart_qunatity), IsAddedCart,
                                        quantity, sub_category_id);
                                child_productList.add(child_product);
                            }

                            // Both branches leave the badge and cartcount equal to the number of
                            // cart rows for store_id. For example, 3 rows give 3, whatever was
                            // counted per product above. This runs after every category.
                            Cursor c1 = myDbHelper.getStoreByid(store_id);
                            if (c1.getCount() == 0) {
                                ProductParent.badge.setBadgeCount(0);
                                cartcount = c1.getCount();
                            } else {
                                ProductParent.badge.setBadgeCount(c1.getCount());
                                cartcount = c1.getCount();
                            }
                            c1.close();

                            // Categories built in this section carry empty assigned and disabled
                            // flags.
                            main_product = new MainProductList(image, category_id, main_name, "", "", child_productList);
                            main_productList.add(main_product);
                        }

                        // checkCart re-reads every quantity from the cart and builds the adapter
                        // scrolled to the first row.
                        checkCart(0);
                    }

                    // DataHolder is given main_productList after every successful response,
                    // including one with empty data.
                    DataHolder.setData(main_productList);
                    // Only when the fragment was opened with tag_from "Tag_ChooseCategory" does a
                    // successful load go straight on to ChooseCategory with the store details.
                    if (getArguments() != null && "Tag_ChooseCategory".equals(getArguments().getString("tag_from"))) {
                        Intent intent1 = new Intent(getActivity(), ChooseCategory.class);
                        intent1.putExtra("store_id", store_id);
                        intent1.putExtra("store_name", store_name);
                        intent1.putExtra("storepostal", postal_code);
                        startActivityForResult(intent1, 103);
                    }
                } else if (success.equals("false")) {
                    // Only the first entry of errors is read. An empty array throws JSONException,
                    // which is just logged.
                    JSONArray array = result.getJSONArray("errors");
                    JSONObject object = array.getJSONObject(0);
                    String messages = object.getString("message");
                    // An invalid token gets a dialog; any other message goes through showMessage.
                    if (messages.equals("Invalid Access Token.")) {
                        Constants.dialogs("Alert", "Invalid Access Token.", null, getActivity(), "");
                    } else {
                        Constants.showMessage(object.getString("message"), getActivity());
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only logged; rows added before the failure stay in place.
                Log.v("ShowView", e.toString());
            }
        } else if (getValue.equals("Recent_Product_List")) {
            try {
                // Same shape as the all-products response, plus isAssigned and isDisabled on each
                // category and is_assigned and isDisabled on each product. list_view uses these
                // flags to disable tiles.
                Log.v("ShowView", "Rescent ProductList Response :" + result.toString());
                String success = result.getString("success");
                if (success.equals("true")) {
                    JSONArray jsonArray = result.getJSONArray("data");
                    if (jsonArray.length() == 0) {
                        Log.v("ShowView", "Recent is null");
                        productlist.setVisibility(View.GONE);
                        rl_no_recent.setVisibility(View.VISIBLE);
                    } else {
                        cartcount = 0;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            String category_id = obj.getString("category_id");
                            String main_name = obj.getString("name");
                            String image = obj.getString("image");
                            String isAssigned = obj.getString("isAssigned");
                            String isDisabled = obj.getString("isDisabled");
                            recent_child_productList = new ArrayList<>();
                            JSONArray child = obj.getJSONArray("products");
                            for (int k = 0; k < child.length(); k++) {
                                JSONObject childobj = child.getJSONObject(k);
                                String product_id = childobj.getString("product_id");
                                String sub_category_id = childobj.getString("sub_category_id");
                                String child_name = childobj.getString("name");
                                String child_description = childobj.getString("description");
                                String child_price = childobj.getString("price");
                                String child_img = childobj.getString("image");
                                String child_unit = childobj.getString("unit");
                                String child_title = childobj.getString("title");
                                String child_weight = childobj.getString("weight");
                                String childis_assigned = childobj.getString("is_assigned");
                                String childisDisabled = childobj.getString("isDisabled");
                                String quantity = childobj.getString("quantity");

                                // A product with no cart row keeps the defaults set here, "false"
                                // and "0".
                                String IsAddedCart = "false", cart_qunatity = "0";
                                Cursor c = myDbHelper.getProductStoreByid(childobj.getString("product_id"));
                                if (c.getCount() > 0) {
                                    if (c.moveToFirst()) {
                                        do {
                                            cart_qunatity = c.getString(9);
                                            IsAddedCart = c.getString(11);
                                            cartcount = cartcount + 1;
                                            ProductParent.badge.setBadgeCount(cartcount);
                                        } while (c.moveToNext());
                                    }
                                }
                                c.close();
                                child_product = new ChildProductList(product_id, category_id, child_name, child_description, child_price,
                                        child_img, child_unit, child_title, child_weight, childis_assigned, childisDisabled, Integer.parseInt(cart_qunatity), IsAddedCart, quantity, sub_category_id);
                                recent_child_productList.add(child_product);
                            }

                            Cursor c1 = myDbHelper.getStoreByid(store_id);
                            if (c1.getCount() == 0) {
                                ProductParent.badge.setBadgeCount(0);
                                cartcount = c1.getCount();
                            } else {
                                ProductParent.badge.setBadgeCount(c1.getCount());
                                cartcount = c1.getCount();
                            }
                            c1.close();
                            // Categories here keep their assigned and disabled flags, which
                            // list_view checks before the product flags.
                            main_product = new MainProductList(image, category_id, main_name, isAssigned, isDisabled, recent_child_productList);
                            recent_main_productList.add(main_product);
                        }

                        // DataHolder is given main_productList here as well, not the recent rows.
                        DataHolder.setData(main_productList);
                        recent_checkCart(0);
                    }
                } else if (success.equals("false")) {
                    JSONArray array = result.getJSONArray("errors");
                    JSONObject object = array.getJSONObject(0);
                    String messages = object.getString("message");
                    if (messages.equals("Invalid Access Token.")) {
                        Constants.dialogs("Alert", "Invalid Access Token.", null, getActivity(), "");
                    } else {
                        Constants.showMessage(object.getString("message"), getActivity());
                    }
                }
            } catch (Exception e) {
                // The catch covers any Exception, so a non-numeric cart quantity in parseInt is
                // logged here just like a JSON error.
                Log.v("ShowView", e.toString());
            }
        }
    }

    /**
     * Loop counter and current tile of list_view, kept as fields. Because t keeps changing, the
     * click handlers do not capture it; each tile's views carry t as their id and the handlers
     * read it back with view.getId().
     */
    int t = 0;
    View v = null;
    /**
     * Fills one row's horizontal strip. The first five products become tiles, position 5 adds a
     * single more tile that opens the whole category, and later products are not drawn. With 8
     * products the strip holds tiles 0 to 4 plus one more tile. position is a row index into
     * whichever section in_list_section selects.
     */
    void list_view(LinearLayout hori, final int position, final ArrayList<ChildProductList> childProductLists) {
        try {
            // Old tiles are removed first because the strip belongs to a reused view holder; any
            // failure here is ignored.
            hori.removeAllViews();
        } catch (Exception e) {
        }
        // A recycled strip may still hold the "more" listener of the category it showed before.
        hori.setOnClickListener(null);
        for (t = 0; t < childProductLists.size(); t++) {
            if (t < 5) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.product_horizontal_items, null);
                // The tile's id and tag are set to its index t, and the handlers map a view back
                // to its product this way.
                v.setId(t);
                final TextView textview_horizontallists_price = (TextView) v.findViewById(R.id.textview_horizontallists_price);
                final TextView textview_horizontallists_nm = (TextView) v.findViewById(R.id.textview_horizontallists_nm);
                final ImageView imageview_producs = (ImageView) v.findViewById(R.id.imageview_producs);
                final ImageView img_not_available = (ImageView) v.findViewById(R.id.img_not_available);
                final TextView tv_count = (TextView) v.findViewById(R.id.textview_number);
                final ImageView imageview_horizontallists_add = (ImageView) v.findViewById(R.id.imageview_horizontallists_add);
                final ImageView imageview_sub = (ImageView) v.findViewById(R.id.imageview_sub);
                // The counter starts from the quantity the sync methods merged from the cart.
                tv_count.setText(String.valueOf(childProductLists.get(t).getQuantity()) + "");
                // In the all-products section only the product's disabled flag decides the
                // not-available image, and the buttons keep their inflated state.
                if (in_list_section.equals("PRODUCT_LIST")) {
                    if (main_productList.get(position).getChild_product_array().get(t).getChild_isDisabled().equals("1")) {
                        img_not_available.setVisibility(View.VISIBLE);
                    } else {
                        img_not_available.setVisibility(View.GONE);
                    }

                    // Adds one of this product. The in-memory quantity rises first and the counter
                    // shows it, then the cart is written. With no row yet, addProduct creates one
                    // and cartcount goes up by one; with cartcount at 4, going from 0 to 1 makes
                    // it 5. An existing row is updated with the new quantity instead.
                    imageview_horizontallists_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "Id : " + view.getId());
                            Log.v("LogView", "POS : " + position);
                            Cursor c = myDbHelper.getStoreByid(store_id);
                            // The badge is first set to the number of cart rows for this store. It
                            // is set again, to cartcount, only when a new row is added below.
                            ProductParent.badge.setBadgeCount(c.getCount());
                            c.close();
                            // view.getId() is the tile index stored when the tile was built,
                            // because t has moved on by the time of the click.
                            int count = main_productList.get(position).getChild_product_array().get(view.getId()).getQuantity();
                            MainProductList main_product_Bean = main_productList.get(position);
                            count = count + 1;
                            main_product_Bean.getChild_product_array().get(view.getId()).setQuantity(count);
                            main_productList.set(position, main_product_Bean);
                            tv_count.setText(String.valueOf(count) + "");

                            Cursor cart_prod = myDbHelper.getProductStoreByid(main_product_Bean.getChild_product_array().get(view.getId()).getProduct_id());
                            System.out.println("c.get  " + cart_prod.getCount());
                            // The badge shakes only when a new cart row is created.
                            if (cart_prod.getCount() == 0) {
                                cartcount = cartcount + 1;
                                final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                ProductParent.badge.startAnimation(myAnim);
                                ProductParent.badge.setBadgeCount(cartcount);
                                System.out.println("Saved store id ADD: " + store_id + " " + postal_code);
                                boolean b = myDbHelper.addProduct(main_product_Bean.getChild_product_array().get(view.getId()), store_id, main_productList.get(position).getMain_name(), store_name, postal_code);
                                System.out.println("bool  " + b);
                            } else {
                                // Every row found for the product is rewritten from the bean,
                                // which already carries the raised quantity.
                                if (cart_prod.moveToFirst()) {
                                    do {
                                        String id = cart_prod.getString(1);
                                        System.out.println("idd   " + id);
                                        myDbHelper.updateproduct(main_product_Bean.getChild_product_array().get(view.getId()), store_id, main_productList.get(position).getMain_name(), store_name, postal_code);
                                    } while (cart_prod.moveToNext());
                                }
                            }
                            cart_prod.close();
                        }
                    });

                    // Removes one of this product; nothing happens at zero. Going from 2 to 1
                    // updates the cart row, while going from 1 to 0 deletes it and lowers
                    // cartcount by one. If the product has no cart row, only the in-memory count
                    // and the counter change.
                    imageview_sub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "Id : " + view.getId());
                            Log.v("LogView", "POS : " + position);
                            int count = main_productList.get(position).getChild_product_array().get(view.getId()).getQuantity();
                            MainProductList main_product_Bean = main_productList.get(position);
                            if (count > 0) {
                                count = count - 1;

                                main_product_Bean.getChild_product_array().get(view.getId()).setQuantity(count);
                                main_productList.set(position, main_product_Bean);
                                tv_count.setText(String.valueOf(count) + "");

                                Cursor cart_prod = myDbHelper.getProductStoreByid(main_product_Bean.getChild_product_array().get(view.getId()).getProduct_id());
                                System.out.println("c.get  " + cart_prod.getCount());

                                System.out.println("Saved store id ADD: " + store_id + " " + postal_code);

                                if (cart_prod.moveToFirst()) {
                                    do {
                                        String id = cart_prod.getString(0);
                                        System.out.println("idd   " + id);
                                        if (count == 0) {
                                            cartcount = cartcount - 1;
                                            final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                            ProductParent.badge.startAnimation(myAnim);
                                            ProductParent.badge.setBadgeCount(cartcount);
                                            myDbHelper.deleteProductByid(main_product_Bean.getChild_product_array().get(view.getId()).getProduct_id());
                                        } else {
                                            System.out.println("Saved store id SUB: " + store_id);
                                            myDbHelper.updateproduct(main_product_Bean.getChild_product_array().get(view.getId()), store_id, main_productList.get(position).getMain_name(), store_name, postal_code);
                                        }
                                    } while (cart_prod.moveToNext());
                                }
                                cart_prod.close();
                            }
                        }
                    });


                    // Image, price and name are read from the section list by position and t. When
                    // called from onBindViewHolder, childProductLists is that same child array.
                    ImageLoader.getInstance().displayImage(main_productList.get(position).getChild_product_array().get(t).getImage(), imageview_producs, options);
                    // The price string is parsed as a float and shown with two decimals after a
                    // fixed prefix, so "3.5" shows as 3.50. A non-numeric price throws
                    // NumberFormatException.
                    textview_horizontallists_price.setText("\u0408 " + String.format("%.2f", Float.parseFloat(main_productList.get(position).getChild_product_array().get(t).getPrice())));
                    textview_horizontallists_nm.setText(main_productList.get(position).getChild_product_array().get(t).getChild_name());
                    imageview_horizontallists_add.setId(t);
                    imageview_sub.setId(t);
                    imageview_horizontallists_add.setTag(t);
                    imageview_sub.setTag(t);
                    textview_horizontallists_nm.setId(t);
                    textview_horizontallists_nm.setTag(t);
                    imageview_producs.setId(t);
                    imageview_producs.setTag(t);
                    v.setTag(t);
                    hori.addView(v);

                    // Tapping the image or the name opens ProductDetail with the category, the
                    // product, the store, cartcount, the row position and the tile index. The last
                    // two let a 101 result find the product again.
                    imageview_producs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "" + view.getId());
                            child_product = main_productList.get(position).getChild_product_array().get(view.getId());
                            Intent intent = new Intent(getActivity(), ProductDetail.class);
                            intent.putExtra("store_detail", main_productList.get(position));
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

                    // Same launch as the image tap, started from the name.
                    textview_horizontallists_nm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "" + view.getId());

                            child_product = main_productList.get(position).getChild_product_array().get(view.getId());
                            Intent intent = new Intent(getActivity(), ProductDetail.class);
                            intent.putExtra("store_detail", main_productList.get(position));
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

                } else {

                    // Buttons follow the flags in order. An unassigned category ("0"), a disabled
                    // category or a disabled product turns all three off, and an assigned product
                    // in an enabled category turns them on. Any other combination keeps the
                    // inflated state. For example, isAssigned "1", category isDisabled "0" and
                    // product isDisabled "1" give disabled buttons.
                    if (recent_main_productList.get(position).getMain_isAssigned().equals("1")) {
                        if (recent_main_productList.get(position).getMain_isDisabled().equals("1")) {
                            imageview_horizontallists_add.setEnabled(false);
                            imageview_sub.setEnabled(false);
                            imageview_producs.setEnabled(false);
                        } else if (recent_main_productList.get(position).getChild_product_array().get(t).getChild_isDisabled().equals("1")) {
                            imageview_horizontallists_add.setEnabled(false);
                            imageview_sub.setEnabled(false);
                            imageview_producs.setEnabled(false);
                        } else if (recent_main_productList.get(position).getChild_product_array().get(t).getChild_isAssigned().equals("1")) {
                            imageview_horizontallists_add.setEnabled(true);
                            imageview_sub.setEnabled(true);
                            imageview_producs.setEnabled(true);
                        }
                    } else if (recent_main_productList.get(position).getMain_isAssigned().equals("0")) {
                        imageview_horizontallists_add.setEnabled(false);
                        imageview_sub.setEnabled(false);
                        imageview_producs.setEnabled(false);
                    }

                    // Same add logic as in the all-products section, applied to
                    // recent_main_productList. Disabled buttons receive no clicks, so this runs
                    // only for tiles left enabled above.
                    imageview_horizontallists_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "Id : " + view.getId());
                            Log.v("LogView", "POS : " + recent_main_productList.get(position).getChild_product_array().get(view.getId()).getChild_isDisabled());

                            final Cursor c_store = myDbHelper.getStoreByid(store_id);
                            ProductParent.badge.setBadgeCount(c_store.getCount());
                            c_store.close();
                            int count = recent_main_productList.get(position).getChild_product_array().get(view.getId()).getQuantity();
                            MainProductList main_product_Bean = recent_main_productList.get(position);
                            count = count + 1;
                            main_product_Bean.getChild_product_array().get(view.getId()).setQuantity(count);
                            recent_main_productList.set(position, main_product_Bean);
                            tv_count.setText(String.valueOf(count) + "");

                            Cursor cart_prod = myDbHelper.getProductStoreByid(main_product_Bean.getChild_product_array().get(view.getId()).getProduct_id());
                            System.out.println("c.get  " + cart_prod.getCount());
                            if (cart_prod.getCount() == 0) {
                                cartcount = cartcount + 1;
                                final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                ProductParent.badge.startAnimation(myAnim);

                                ProductParent.badge.setBadgeCount(cartcount);

                                System.out.println("Saved store id ADD: " + store_id + " " + postal_code);
                                boolean b = myDbHelper.addProduct(main_product_Bean.getChild_product_array().get(view.getId()), store_id, recent_main_productList.get(position).getMain_name(), store_name, postal_code);
                                System.out.println("bool  " + b);
                            } else {
                                if (cart_prod.moveToFirst()) {
                                    do {
                                        String id = cart_prod.getString(1);
                                        System.out.println("idd   " + id);
                                        System.out.println("Saved store id ADD: " + store_id + " " + postal_code);
                                        myDbHelper.updateproduct(main_product_Bean.getChild_product_array().get(view.getId()), store_id, recent_main_productList.get(position).getMain_name(), store_name, postal_code);
                                    } while (cart_prod.moveToNext());
                                }
                            }
                            cart_prod.close();
                        }
                    });

                    // Same decrement logic as in the all-products section, applied to
                    // recent_main_productList.
                    imageview_sub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "Id : " + view.getId());
                            Log.v("LogView", "POS : " + position);
                            System.out.println("Saved store id ADD: " + store_id + " " + postal_code);
                            additems(position, view.getId());
                            int count = recent_main_productList.get(position).getChild_product_array().get(view.getId()).getQuantity();
                            MainProductList main_product_Bean = recent_main_productList.get(position);
                            if (count > 0) {
                                count = count - 1;

                                main_product_Bean.getChild_product_array().get(view.getId()).setQuantity(count);
                                recent_main_productList.set(position, main_product_Bean);
                                tv_count.setText(String.valueOf(count) + "");

                                Cursor cart_prod = myDbHelper.getProductStoreByid(main_product_Bean.getChild_product_array().get(view.getId()).getProduct_id());
                                System.out.println("c.get  " + cart_prod.getCount());
                                if (cart_prod.moveToFirst()) {
                                    do {
                                        String id = cart_prod.getString(0);
                                        System.out.println("idd   " + id);
                                        if (count == 0) {
                                            cartcount = cartcount - 1;
                                            final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                            ProductParent.badge.startAnimation(myAnim);
                                            ProductParent.badge.setBadgeCount(cartcount);
                                            myDbHelper.deleteProductByid(main_product_Bean.getChild_product_array().get(view.getId()).getProduct_id());
                                        } else {
                                            System.out.println("Saved store id SUB: " + store_id);
                                            myDbHelper.updateproduct(main_product_Bean.getChild_product_array().get(view.getId()), store_id, recent_main_productList.get(position).getMain_name(), store_name, postal_code);
                                        }
                                    } while (cart_prod.moveToNext());
                                }
                                cart_prod.close();
                            }

                        }
                    });

                    System.out.println("asidecc  " + t + "   " + recent_main_productList.get(position).getChild_product_array().get(t).getChild_isDisabled() + "  "
                            + recent_main_productList.get(position).getChild_product_array().get(t).getChild_isAssigned());

                    // The not-available image follows the same flag order as the buttons above, so
                    // it shows exactly on the tiles whose buttons were turned off.
                    if (recent_main_productList.get(position).getMain_isAssigned().equals("1")) {
                        if (recent_main_productList.get(position).getMain_isDisabled().equals("1")) {
                            img_not_available.setVisibility(View.VISIBLE);
                        } else if (recent_main_productList.get(position).getChild_product_array().get(t).getChild_isDisabled().equals("1")) {
                            img_not_available.setVisibility(View.VISIBLE);
                        } else if (recent_main_productList.get(position).getChild_product_array().get(t).getChild_isAssigned().equals("1")) {
                            img_not_available.setVisibility(View.GONE);
                        }
                    } else if (recent_main_productList.get(position).getMain_isAssigned().equals("0")) {
                        img_not_available.setVisibility(View.VISIBLE);
                    }


                    ImageLoader.getInstance().displayImage(recent_main_productList.get(position).getChild_product_array().get(t).getImage(), imageview_producs, options);
                    textview_horizontallists_price.setText("\u0408 " + String.format("%.2f", Float.parseFloat(recent_main_productList.get(position).getChild_product_array().get(t).getPrice())));
                    textview_horizontallists_nm.setText(recent_main_productList.get(position).getChild_product_array().get(t).getChild_name());
                    imageview_horizontallists_add.setId(t);
                    imageview_sub.setId(t);
                    imageview_horizontallists_add.setTag(t);
                    imageview_sub.setTag(t);
                    textview_horizontallists_nm.setId(t);
                    textview_horizontallists_nm.setTag(t);
                    imageview_producs.setId(t);
                    imageview_producs.setTag(t);
                    v.setTag(t);
                    hori.addView(v);

                    // This has no flag check of its own; the image view is disabled above for
                    // unavailable products, so it gets no clicks then.
                    imageview_producs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "" + view.getId());
                            child_product = recent_main_productList.get(position).getChild_product_array().get(view.getId());
                            Intent intent = new Intent(getActivity(), ProductDetail.class);
                            intent.putExtra("store_detail", recent_main_productList.get(position));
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

                    textview_horizontallists_nm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("LogView", "" + view.getId());
                            // The name view is not disabled by the flags above, so this test
                            // checks the product's own flags: only a product that is not disabled
                            // and not unassigned opens the detail screen.
                            if (!recent_main_productList.get(position).getChild_product_array().get(view.getId()).getChild_isDisabled().equals("1") && ! recent_main_productList.get(position).getChild_product_array().get(view.getId()).getChild_isAssigned().equals("0")) {
                                child_product = recent_main_productList.get(position).getChild_product_array().get(view.getId());
                                Intent intent = new Intent(getActivity(), ProductDetail.class);
                                intent.putExtra("store_detail", recent_main_productList.get(position));
                                intent.putExtra("product_detail", child_product);
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("store_name", store_name);
                                intent.putExtra("storepostal", postal_code);
                                intent.putExtra("cartcount", cartcount);
                                intent.putExtra("position", position);
                                intent.putExtra("Id", view.getId());
                                startActivityForResult(intent, 103);
                            }
                        }
                    });
                }
            } else if (t == 5) {
                // The more tile reuses the tile layout but hides its main content and shows
                // textview_more. Its tag is "1" rather than an index.
                LayoutInflater vi1 = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                View v1 = vi1.inflate(R.layout.product_horizontal_items, null);
                v1.setTag("1");
                final TextView textview_morte = (TextView) v1.findViewById(R.id.textview_more);
                textview_morte.setVisibility(View.VISIBLE);
                final RelativeLayout main = (RelativeLayout) v1.findViewById(R.id.main);
                main.setVisibility(View.GONE);
                hori.addView(v1);
                // The listener goes on the whole strip. The more tile has no listener of its own,
                // so taps on it reach this one.
                hori.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is a row of the section shown, so it indexes that section's list.
                        ArrayList<MainProductList> rows = in_list_section.equals("PRODUCT_LIST") ? main_productList : recent_main_productList;
                        // An empty category opens nothing. Otherwise SpecificProductGrid gets the
                        // category, its first product's sub-category id, the store and the row
                        // position under request code 103.
                        if (rows.get(position).getChild_product_array().size() != 0) {
                            main_product = rows.get(position);

                            Intent i1 = new Intent(getActivity(), SpecificProductGrid.class);
                            i1.putExtra("specific_product", main_product);
                            i1.putExtra("store_id", store_id);
                            i1.putExtra("specific_product_id", rows.get(position).getChild_product_array().get(0).getSub_category_id());
                            i1.putExtra("specific_product_name", rows.get(position).getMain_name());
                            i1.putExtra("store_name", store_name);
                            i1.putExtra("cartcount", cartcount);
                            i1.putExtra("storepostal", postal_code);
                            i1.putExtra("position", position);
                            i1.putExtra("mainslists", rows.get(position).getMain_category_id());
                            i1.putExtra("ss", "plist");
                            startActivityForResult(i1, 103);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each branch needs matching request and result codes, and any other pair is ignored. 101
     * replaces one product at position and Id in the current section, 102 replaces a whole
     * category at position, and 103 re-reads every quantity from the cart and scrolls to position.
     * data must be non-null for these branches, and a missing extra reads as 0, the first row or
     * product.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("ShowView", "RequestCode :" + requestCode);
        Log.v("ShowView", "ResultCode :" + resultCode);
        if (requestCode == 101 && resultCode == 101) {
            int position = data.getIntExtra("position", 0);
            int id = data.getIntExtra("Id", 0);
            // cartcount and the badge take the count the detail screen sends back.
            cartcount = data.getIntExtra("cartcount", 0);

            ChildProductList childProductList = data.getParcelableExtra("product_detail");
            if (in_list_section.equals("PRODUCT_LIST"))
                main_productList.get(position).getChild_product_array().set(id, childProductList);
            else
                recent_main_productList.get(position).getChild_product_array().set(id, childProductList);

            // runOnUiThread runs the notification at once when already on the UI thread, and
            // otherwise posts it there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recycleradapter.notifyDataSetChanged();
                }
            });
            ProductParent.badge.setBadgeCount(cartcount);

        } else if (requestCode == 102 && resultCode == 102) {
            // The returned count is applied first; then the returned category replaces the row at
            // position in whichever section is current.
            cartcount = data.getIntExtra("cartcount", 0);
            ProductParent.badge.setBadgeCount(cartcount);

            int position = data.getIntExtra("position", 0);
            MainProductList mainProductList = data.getParcelableExtra("specific_product");
            if (in_list_section.equals("PRODUCT_LIST"))
                main_productList.set(position, mainProductList);
            else
                recent_main_productList.set(position, mainProductList);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recycleradapter.notifyDataSetChanged();
                }
            });

        } else if (requestCode == 103 && resultCode == 103) {
            // checkCart rebuilds the adapter and scrolls to the returned position, so the list
            // reopens at the row that launched the other screen.
            if (in_list_section.equals("PRODUCT_LIST")) {
                int position = data.getIntExtra("position", 0);
                checkCart(position);

            } else {
                int position = data.getIntExtra("position", 0);
                recent_checkCart(position);
            }


        }
    }

    /**
     * Brings every product in main_productList in line with the cart. A product with cart rows
     * takes its quantity from column 9, is marked added, and that row is rewritten through
     * updateproduct. A product without rows is reset to 0 and marked not added. A cart row of 3
     * therefore sets that tile's counter to 3. k is the row to scroll to.
     */
    private void checkCart(final int k) {
        cartcount = 0;
        for (int i = 0; i < main_productList.size(); i++) {
            MainProductList bean = main_productList.get(i);
            child_productList = new ArrayList<>();
            child_productList.addAll(bean.getChild_product_array());
            for (int j = 0; j < child_productList.size(); j++) {
                String data = child_productList.get(j).getProduct_id();
                Cursor c = myDbHelper.getProductStoreByid(data);
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            ChildProductList childProductList = child_productList.get(j);
                            System.out.println("count  " + c.getString(9));
                            // Column 9 must hold an integer string, or parseInt throws.
                            childProductList.setQuantity(Integer.parseInt(c.getString(9)));
                            myDbHelper.updateproduct(childProductList, store_id, main_productList.get(i).getMain_name(), store_name, postal_code);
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
            bean.setChild_product_array(child_productList);
            main_productList.set(i, bean);

            // recycleradapter is created in onCreateView, so normally the second branch runs: a
            // new adapter replaces the old one and the list scrolls to k. This sits inside the
            // category loop, so it runs once per category.
            if (recycleradapter == null) {
                recycleradapter = new SimpleRecyclerAdapter(getActivity());
                productlist.setAdapter(recycleradapter);
                productlist.getLayoutManager().scrollToPosition(k);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycleradapter = new SimpleRecyclerAdapter(getActivity());
                        productlist.setAdapter(recycleradapter);
                        productlist.getLayoutManager().scrollToPosition(k);
                    }
                });
            }

            // After each category, cartcount and the badge are set to the store's cart row count,
            // and the value after the last category is the one that stays. If main_productList is
            // empty, the loop body never runs: cartcount stays 0 from the reset above and the
            // badge is not touched.
            Cursor c = myDbHelper.getStoreByid(store_id);
            if (c.getCount() == 0) {
                ProductParent.badge.setBadgeCount(0);
                cartcount = c.getCount();
            } else {
                ProductParent.badge.setBadgeCount(c.getCount());
                cartcount = c.getCount();
            }
            c.close();

        }
    }

    /**
     * Same sync as checkCart, for recent_main_productList. position is the scroll target, and
     * scrolling happens only when an adapter already existed.
     */
    private void recent_checkCart(final int position) {
        cartcount = 0;
        for (int i = 0; i < recent_main_productList.size(); i++) {
            MainProductList bean = recent_main_productList.get(i);
            recent_child_productList = new ArrayList<>();
            recent_child_productList.addAll(bean.getChild_product_array());
            for (int j = 0; j < recent_child_productList.size(); j++) {
                String data = recent_child_productList.get(j).getProduct_id();
                Cursor c = myDbHelper.getProductStoreByid(data);
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            ChildProductList childProductList = recent_child_productList.get(j);
                            System.out.println("count  " + c.getString(9));
                            childProductList.setQuantity(Integer.parseInt(c.getString(9)));
                            childProductList.setIsAddedOnCart("true");
                            myDbHelper.updateproduct(childProductList, store_id, recent_main_productList.get(i).getMain_name(), store_name, postal_code);
                            recent_child_productList.set(j, childProductList);
                        } while (c.moveToNext());
                    }
                } else {
                    ChildProductList childProductList = recent_child_productList.get(j);
                    childProductList.setQuantity(0);
                    childProductList.setIsAddedOnCart("false");
                    recent_child_productList.set(j, childProductList);
                }
                c.close();
            }
            bean.setChild_product_array(recent_child_productList);
            recent_main_productList.set(i, bean);
            if (recycleradapter == null) {
                recycleradapter = new SimpleRecyclerAdapter(getActivity());
                productlist.setAdapter(recycleradapter);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycleradapter = new SimpleRecyclerAdapter(getActivity());
                        productlist.setAdapter(recycleradapter);
                        productlist.getLayoutManager().scrollToPosition(position);
                    }
                });

            }

            Cursor c = myDbHelper.getStoreByid(store_id);
            if (c.getCount() == 0) {
                ProductParent.badge.setBadgeCount(0);
                cartcount = c.getCount();
            } else {
                ProductParent.badge.setBadgeCount(c.getCount());
                cartcount = c.getCount();
            }
            c.close();

        }
    }

    /**
     * Row click callback that VersionViewHolder.onClick forwards to with the holder's position; it
     * is set through SetOnItemClickListener.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    @SuppressLint("NewApi")
    public class SimpleRecyclerAdapter extends RecyclerView.Adapter<SimpleRecyclerAdapter.VersionViewHolder> {
        SimpleRecyclerAdapter simpleRecyclerAdapter;
        int mutedColor = R.attr.colorPrimary;

        public void setHomeActivitiesList(Context context) {
        }

        Context context;
        RecyclerView recyclerView;
        OnItemClickListener clickListener;

        /**
         * Inflates one category row, passing the parent with attachToRoot false so the row gets
         * the parent's layout parameters without being added twice.
         */
        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_horizontallist, viewGroup, false);
            return new VersionViewHolder(view);
        }

        public SimpleRecyclerAdapter(Context context) {
            this.context = context;
            setHomeActivitiesList(context);

        }


        /**
         * Holds the row's title, strip, header, more text and next arrow, found once per holder.
         */
        class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView textview_productlist_titles, textview_more;
            HorizontalScrollView scrollview;
            LinearLayout relativehorizontals;
            RelativeLayout rl;
            ImageView imageview_productlist_next;

            public VersionViewHolder(final View itemView) {
                super(itemView);
                textview_productlist_titles = (TextView) itemView.findViewById(R.id.textview_productlist_titles);
                scrollview = (HorizontalScrollView) itemView.findViewById(R.id.horizontalscroll);
                relativehorizontals = (LinearLayout) itemView.findViewById(R.id.relativelayout_horizontal);
                rl = (RelativeLayout) itemView.findViewById(R.id.rl);
                textview_more = (TextView) itemView.findViewById(R.id.textview_more);
                imageview_productlist_next = (ImageView) itemView.findViewById(R.id.imageview_productlist_next);
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


            }

            /**
             * clickListener must be set through SetOnItemClickListener before a click arrives,
             * because onClick calls it directly.
             */
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, getPosition());
            }
        }


        /**
         * Binds the title, sizes the strip from the screen width, fills it with list_view and
         * wires the header. position indexes the list of the section named by in_list_section.
         */
        @Override
        public void onBindViewHolder(final VersionViewHolder versionViewHolder, final int position) {
            if (in_list_section.equals("PRODUCT_LIST")) {
                myDbHelper.closeDataBase();
                versionViewHolder.textview_productlist_titles.setText(Constants.capEachWord(main_productList.get(position).getMain_name()));
                FrameLayout.LayoutParams lp = null;
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                int width = dm.widthPixels;
                System.out.println("width  " + width);
                // Strip height in pixels is chosen from the real screen width: above 1300 gives
                // 710, above 1000 gives 510, 701 to 1000 gives 350, 451 to 700 gives 280, and 450
                // or less gives 180. A 1080 px wide screen gets 510.
                if (width > 1300) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 710);
                } else if ((width > 1000)) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 510);
                } else if (width > 700 && width <= 1000) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 350);
                } else if (width > 450 && width <= 700) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 280);
                } else if (width <= 450) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 180);
                }

                if (main_productList.get(position).getChild_product_array().size() >= 0) {
                    lp.setMargins(2, 2, 2, 2);
                    versionViewHolder.relativehorizontals.setLayoutParams(lp);
                    versionViewHolder.textview_more.setVisibility(View.VISIBLE);
                    versionViewHolder.imageview_productlist_next.setVisibility(View.VISIBLE);
                } else {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 0);
                    versionViewHolder.relativehorizontals.setLayoutParams(lp);
                    versionViewHolder.textview_more.setVisibility(View.GONE);
                    versionViewHolder.imageview_productlist_next.setVisibility(View.GONE);
                }
                // The strip is filled after its size is set, and list_view receives the same row
                // position.
                list_view(versionViewHolder.relativehorizontals, position, main_productList.get(position).getChild_product_array());
                // Header controls depend on the product count. Above five, the more text and arrow
                // show and rl is enabled; at five or fewer they hide and rl is disabled, so its
                // listener below fires only for rows with a sixth product. For example, 7 products
                // show the arrow and 5 do not.
                if (main_productList.get(position).getChild_product_array().size() > 5) {
                    versionViewHolder.textview_more.setVisibility(View.VISIBLE);
                    versionViewHolder.imageview_productlist_next.setVisibility(View.VISIBLE);
                    versionViewHolder.rl.setEnabled(true);
                } else {
                    versionViewHolder.textview_more.setVisibility(View.GONE);
                    versionViewHolder.imageview_productlist_next.setVisibility(View.GONE);
                    versionViewHolder.rl.setEnabled(false);
                }

                // The header tap opens the same SpecificProductGrid screen as the strip's more
                // tile. get(0) is reached only while rl is enabled, that is, with more than five
                // products.
                versionViewHolder.rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        main_product = main_productList.get(position);
                        Intent inetent = new Intent(getActivity(), SpecificProductGrid.class);
                        inetent.putExtra("specific_product", main_product);
                        inetent.putExtra("store_id", store_id);
                        inetent.putExtra("specific_product_id", main_productList.get(position).getChild_product_array().get(0).getSub_category_id());
                        inetent.putExtra("specific_product_name", main_productList.get(position).getMain_name());
                        inetent.putExtra("store_name", store_name);
                        inetent.putExtra("cartcount", cartcount);
                        inetent.putExtra("storepostal", postal_code);
                        inetent.putExtra("position", position);
                        inetent.putExtra("mainslists", main_productList.get(position).getMain_category_id());
                        inetent.putExtra("ss", "plist");
                        startActivityForResult(inetent, 103);
                    }
                });
            } else {
                // In recent purchases the header's more text and arrow are always hidden, so the
                // strip's own more tile from list_view is what opens the full category.
                FrameLayout.LayoutParams lp = null;
                myDbHelper.closeDataBase();
                versionViewHolder.textview_productlist_titles.setText(Constants.capEachWord(recent_main_productList.get(position).getMain_name()));
                versionViewHolder.textview_more.setVisibility(View.GONE);
                versionViewHolder.imageview_productlist_next.setVisibility(View.GONE);
                DisplayMetrics dm = new DisplayMetrics();
                // This branch takes the width from getMetrics, the usable display area, and
                // applies the same thresholds as the all-products branch.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                System.out.println("width  " + width);
                if (width > 1300) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 710);
                } else if ((width > 1000)) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 510);
                } else if (width > 700 && width <= 1000) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 350);
                } else if (width > 450 && width <= 700) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 280);
                } else if (width <= 450) {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 180);
                }


                // An empty recent category gets a strip of height 0, so the strip takes no
                // vertical space.
                if (recent_main_productList.get(position).getChild_product_array().size() != 0) {
                    lp.setMargins(2, 2, 2, 2);
                    versionViewHolder.relativehorizontals.setLayoutParams(lp);
                } else {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 0);
                    versionViewHolder.relativehorizontals.setLayoutParams(lp);
                }
                list_view(versionViewHolder.relativehorizontals, position, recent_main_productList.get(position).getChild_product_array());


            }
        }


        @Override
        public int getItemCount() {
            // The row count follows the section: the all-products list only for "PRODUCT_LIST",
            // otherwise the recent list. A null list counts as 0.
            if (in_list_section.equals("PRODUCT_LIST"))
                return main_productList != null ? main_productList.size() : 0;
            else
                return recent_main_productList != null ? recent_main_productList.size() : 0;
        }

        public void SetOnItemClickListener(final OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

    }

    public void additems(int value, int id) {
    }

    public void subitem() {
    }
}
