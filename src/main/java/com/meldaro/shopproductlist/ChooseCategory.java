/*
 * Shows the grid of main product categories for one store, using the shared list held by
 * DataHolder. The intent extras supply the store id, name and postal code, and the local database
 * supplies the cart badge count. Tapping a category that has child products opens
 * ChooseSubCategory with that category's index and the store details. The cart, search and
 * sub-category screens are all started with request code 103. When one of them returns 103,
 * checkCart rebuilds each child product's quantity and in-cart flag from the database and recounts
 * the badge. Leaving this screen by either back path also returns 103 to the caller.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.helper.Constants;
import com.meldaro.helper.Databasehelper;
import com.meldaro.viewbadger.BadgeView;
import com.meldaro.webservice.DataHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class is use to show product main category list
 *
 */
public class ChooseCategory extends Activity {

    private GridView choose_category_gridview;

    private ImageView iv_back, search_icon;

    /**
     * Filled from the intent extras in initData and forwarded unchanged to the sub-category
     * screen; Bundle.getString gives null for a missing key, so the "" defaults do not survive a
     * missing extra.
     */
    private String store_id = "", store_name = "", postal_code = "";

    /**
     * Set on each tap to the tapped category bean and sent as the "specific_product" extra.
     */
    private MainProductList main_product;

    private Databasehelper myDbHelper;

    /**
     * Starts empty and is replaced by the DataHolder list when one exists; checkCart writes its
     * updated child lists back into it, and the adapter reads it directly for size and rows.
     */
    private ArrayList<MainProductList> arrayList;

    /**
     * Scratch copy rebuilt for each category inside checkCart's outer loop.
     */
    private ArrayList<ChildProductList> child_productList;

    private int position = 0;

    // Variable for display Product Image
    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    private ImageView cart_icon;

    /**
     * Reset to 0 at the start of checkCart and set to the store query's row count at its end.
     */
    private int cartcount = 0;

    private BadgeView badge;

    /**
     * Empty-state layout, made visible when the category list has no entries.
     */
    private RelativeLayout rl_no_recent;

    private ChooseCategoryAdapter adapter;

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three calls depend on this order: setListener needs the views found by initView, and
        // initData writes to the badge, grid and empty-state views.
        setContentView(R.layout.choose_category);
        initView();
        setListener();
        initData();
    }

    /**
     * Method to initialize view
     */
    private void initView() {
        rl_no_recent = (RelativeLayout) findViewById(R.id.rl_no_recent);
        badge = (BadgeView) findViewById(R.id.badgescount);
        choose_category_gridview = (GridView) findViewById(R.id.choose_category_gridview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        cart_icon = (ImageView) findViewById(R.id.cart_icon);
    }

    /**
     * Method to set listener to view
     */
    private void setListener() {
        iv_back.setOnClickListener(listener);
        search_icon.setOnClickListener(listener);
        cart_icon.setOnClickListener(listener);
    }

    /**
     * Method to initialize data
     */
    private void initData() {
        myDbHelper = new Databasehelper(this);
        // A failed database copy or creation becomes an unchecked Error, so the activity cannot
        // start without a usable database.
        try {
            myDbHelper.createDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        // Opened once here and closed in onDestroy; every cursor query below and in checkCart
        // relies on it being open.
        myDbHelper.openDatabase();

        arrayList = new ArrayList<MainProductList>();
        // Without held data the list stays empty, the grid shows no cells and the empty-state
        // layout is shown.
        if (DataHolder.hasData()) {
            arrayList = DataHolder.getData();
        }

        Log.v("LogView", "Size : " + arrayList.size());

        if (arrayList.size() == 0) {
            rl_no_recent.setVisibility(View.VISIBLE);
        }

        // getExtras() must be non-null, so this screen must be launched with extras or it fails
        // here with a NullPointerException.
        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        postal_code = getIntent().getExtras().getString("storepostal");

        // Setting option on image which is display on category list

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_product)
                .showImageForEmptyUri(R.drawable.default_product)
                .showImageOnFail(R.drawable.default_product).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20, 10))
                .build();
        // Loading image on list

        imageLoader = ImageLoader.getInstance();
        // Must run before any getView call, because the adapter's displayImage uses this loader
        // with the options built above.
        imageLoader.init(ImageLoaderConfiguration.createDefault(ChooseCategory.this));

        // The badge shows how many rows the store query returns; the cursor is closed straight
        // after its count is read.
        Cursor c = myDbHelper.getStoreByid(store_id);

        badge.setHideOnNull(true);
        badge.setBadgeCount(c.getCount());
        c.close();


        // Set last so the grid reads arrayList only after it has been filled from DataHolder.
        adapter = new ChooseCategoryAdapter(ChooseCategory.this);
        choose_category_gridview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cart, search and sub-category screens are all started with 103, and each triggers a
        // refresh when it returns result 103.
        if (requestCode == 103 && resultCode == 103) {
            checkCart();
        }
    }

    /**
     * Method for update product quantity
     */
    private void checkCart() {

        // Rebuilds each child's quantity and in-cart flag from the local database, then refreshes
        // the badge, also when arrayList is empty.
        cartcount = 0;
        // For example, a category with three children where only two product ids have rows ends
        // with those two marked "true" with their stored quantities and the third set to 0 and
        // "false".
        for (int i = 0; i < arrayList.size(); i++) {
            final MainProductList bean = arrayList.get(i);
            child_productList = new ArrayList<ChildProductList>();
            child_productList.addAll(bean.getChild_product_array());

            for (int j = 0; j < child_productList.size(); j++) {
                String productid = child_productList.get(j).getProduct_id();
                // One query per child product; each cursor is closed at the end of its own
                // iteration.
                Cursor c = myDbHelper.getProductStoreByid(productid);

                if (c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        // Every matching row overwrites the same child, so if rows hold "2" and
                        // then "5" the quantity ends as 5.
                        do {

                            ChildProductList childProductList = child_productList.get(j);
                            System.out.println("count  " + c.getString(9));
                            // The text in column 9 is parsed as the quantity; Integer.parseInt
                            // throws NumberFormatException on non-numeric text, and nothing here
                            // catches it.
                            childProductList.setQuantity(Integer.parseInt(c.getString(9)));
                            childProductList.setIsAddedOnCart("true");
                            child_productList.set(j, childProductList);
                        } while (c.moveToNext());
                    }


                } else {
                    // Products with no row are reset, which clears quantities for items removed
                    // from the cart on another screen.
                    ChildProductList childProductList = child_productList.get(j);
                    childProductList.setQuantity(0);
                    childProductList.setIsAddedOnCart("false");
                    child_productList.set(j, childProductList);
                }
                c.close();

            }

            // The rebuilt copy replaces the bean's child list, and the bean is stored back at the
            // same index.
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
                    Intent intent2 = new Intent(ChooseCategory.this, MyCartList.class);
                    startActivityForResult(intent2, 103);
                    break;

                case R.id.iv_back:
                    Intent intent = new Intent();
                    // Result 103 lets the calling screen run its own cart refresh.
                    setResult(103, intent);
                    finish();
                    break;
                case R.id.search_icon:
                    Intent intent1 = new Intent(ChooseCategory.this, Searchsbyproduct.class);
                    // The "slist" tag is passed to the search screen in the "tag" extra.
                    intent1.putExtra("tag", "slist");
                    startActivityForResult(intent1, 103);
                    break;

            }
        }
    };

    /**
     * Adapter Class for display list
     *
     */
    class ChooseCategoryAdapter extends BaseAdapter {
        Context rcontext;

        ChooseCategoryAdapter(Context context) {
            rcontext = context;
        }

        @Override
        public int getCount() {
            // Follows arrayList's current size, so the grid shows one cell per main category.
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the category bean.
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
            View vi = View.inflate(ChooseCategory.this,
                    R.layout.choose_category_item, null);
            ImageView image = (ImageView) vi
                    .findViewById(R.id.iv_product_category);
            TextView text = (TextView) vi.findViewById(R.id.tv_product_category);
            text.setText(Constants.capEachWord(arrayList.get(position).getMain_name()));

            // Loads the category image asynchronously, with default_product shown while loading,
            // for an empty URI and on failure.
            imageLoader.displayImage(arrayList.get(position).getMain_category_image(), image, options);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Categories with no child products show a message instead of opening the next
                    // screen.
                    if (arrayList.get(position).getChild_product_array().size() != 0) {

                        main_product = arrayList.get(position);
                        Intent intent = new Intent(ChooseCategory.this, ChooseSubCategory.class);
                        intent.putExtra("specific_product", main_product);
                        intent.putExtra("store_id", store_id);
                        intent.putExtra("storepostal", postal_code);
                        intent.putExtra("store_name", store_name);
                        // ChooseSubCategory uses this index to find the same category in the
                        // DataHolder list.
                        intent.putExtra("position", position);
                        intent.putExtra("ss", "plist");
                        startActivityForResult(intent, 103);
                    } else {
                        Constants.showMessage("Product Not Available", ChooseCategory.this);
                    }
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
        // Same result as the back icon, so the caller refreshes either way.
        Intent intent = new Intent();
        setResult(103, intent);
        finish();
    }
}
