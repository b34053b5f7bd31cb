/*
 * Shows the products of one store category grouped by subcategory, lets the user change quantities
 * that are mirrored into the local cart database, and opens the product detail, cart and search
 * screens. onCreate opens the database and, when online, requests the category product list;
 * onTaskComplete parses the reply into arrayList, one MainProductList per subcategory, each
 * holding its ChildProductList items, then calls initData. initData reads the store extras, sets
 * the cart badge from the store's cart rows, copies stored quantities into the items and binds the
 * outer adapter to the ListView. Each outer row hosts a NonScrollableGridView whose inner adapter
 * draws the products with plus and minus buttons. Child screens started with request code 103 that
 * answer 103 make initData run again, so quantities and badge are reloaded from the database.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.helper.Constants;
import com.meldaro.helper.Databasehelper;
import com.meldaro.helper.NonScrollableGridView;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.viewbadger.BadgeView;
import com.meldaro.webservice.URL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecificProductGrid extends Activity implements RequestCompleteListener<JSONObject>
{


    private ImageView iv_back, search;

    private ImageView imageView_carticont;
    private BadgeView badgeview;

    private TextView tv_specific_product_title;

    private ListView specific_listview = null;

    /**
     * Number of cart rows for this store: set from the database in initData, raised or lowered
     * when an item enters or leaves the cart, passed to ProductDetail and returned on back.
     */
    private int cartcount = 0;

    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    /**
     * Set from the "position" extra in initData.
     */
    private int positions = 0;

    /**
     * Store id, name and postal value come from intent extras and are written with every cart row
     * this screen adds or updates.
     */
    private String store_id = "";

    private String store_name = "";

    private String storepostal = "";

    private String specific_product_id = "";

    private String category_id = "";

    /**
     * Reassigned on each outer row bind, so it refers to the grid of the row bound most recently.
     */
    private NonScrollableGridView specific_gridview;

    /**
     * The "specific_product" parcelable extra, read in initData, returned on back and patched by a
     * 101 result.
     */
    private MainProductList mainProductList;

    /**
     * Inner adapter created by the most recent outer row bind; a 101 result notifies only this
     * one.
     */
    private SpecificListAdapter adapter;

    /**
     * Created on the first initData call; later calls only notify it.
     */
    private SpecificGridAdapter adaptergrid;

    private SharedPreferences preferences;

    /**
     * Subcategory groups in response order; the outer adapter counts and indexes this list, and
     * inner adapters index it through their localposition.
     */
    private ArrayList<MainProductList> arrayList = new ArrayList<MainProductList>();

    /**
     * Scratch list reused by the response parser and by the quantity sync in initData.
     */
    private ArrayList<ChildProductList> childProductList;

    private ChildProductList childProduct;

    private Databasehelper myDbHelper;

    int in_list_section = 0;

    private RelativeLayout rl_no_recent;

    /**
     * Category path segment from the "mainslists" extra, appended to the request URL.
     */
    String mainslists;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specificproductgrid);

        rl_no_recent = (RelativeLayout) findViewById(R.id.rl_no_recent);

        search = (ImageView) findViewById(R.id.iv_search_icon);

        // The "instafresh" preferences supply the access token sent with the product request.
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);

        myDbHelper = new Databasehelper(this);

        childProductList = new ArrayList<ChildProductList>();

        mainslists = getIntent().getStringExtra("mainslists");

        System.out.println("assssssssssss" + mainslists);

        try
        {
            // The database must be created before it is opened; an IOException is turned into an
            // Error, which ends the activity.
            myDbHelper.createDatabase();

        }
        catch (IOException ioe)
        {

            throw new Error("Unable to create database");

        }

        myDbHelper.openDatabase();

        // The "ss" extra is required here; only "plist" shows the search icon, and any other value
        // hides it while keeping its layout space.
        if (getIntent().getStringExtra("ss").equals("plist"))
        {

            search.setVisibility(View.VISIBLE);

        }
        else
        {

            search.setVisibility(View.INVISIBLE);

        }

        // Views must be looked up before listeners are attached to them.
        initView();

        setListener();

        // When offline only a dialog is shown; no request is made, so the list stays empty and
        // initData never runs.
        if (!Constants.isInternetOn(SpecificProductGrid.this))

        {

            Constants.errordialogs("Alert", "Please Connect to Internet", SpecificProductGrid.this);
        }
        else
        {

            subproductList_api();

        }

    }

    /**
     * Looks up the header, badge and list views; the search icon is found again here.
     */
    private void initView()
    {

        badgeview = (BadgeView) findViewById(R.id.badgescount);

        tv_specific_product_title = (TextView) findViewById(R.id.tv_specific_product_title);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        search = (ImageView) findViewById(R.id.iv_search_icon);

        imageView_carticont = (ImageView) findViewById(R.id.imageView_carticont);

        specific_listview = (ListView) findViewById(R.id.specific_listview);
    }


    private void setListener()
    {
        iv_back.setOnClickListener(listener);

        search.setOnClickListener(listener);

        imageView_carticont.setOnClickListener(listener);


    }

    /**
     * One click handler shared by the back, cart and search icons, dispatched on view id.
     */
    View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // The back icon returns 103 with only the position. The back key returns 103 with
                // the position, the product list and the cart count.
                case R.id.iv_back:

                    Intent intent = new Intent();

                    intent.putExtra("position", getIntent().getExtras().getInt("position"));

                    setResult(103, intent);

                    finish();

                    break;

                // Uses request code 103, so a 103 answer from the cart makes onActivityResult
                // reload quantities and badge.
                case R.id.imageView_carticont:

                    Intent i = new Intent(SpecificProductGrid.this, MyCartList.class);
                    startActivityForResult(i, 103);

                    break;

                // Both branches open Searchsbyproduct with tag "slist" under request code 103.
                case R.id.iv_search_icon:

                    if (in_list_section == 0)
                    {

                        Intent intents = new Intent(getApplicationContext(), Searchsbyproduct.class);

                        intents.putExtra("tag", "slist");

                        startActivityForResult(intents, 103);

                    }
                    else
                    {

                        Intent intents = new Intent(getApplicationContext(), Searchsbyproduct.class);

                        intents.putExtra("tag", "slist");

                        startActivityForResult(intents, 103);

                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds a GET URL from the category base URL, the mainslists segment, the store id and the
     * stored access token, which is empty when the "access__token" key is missing; the reply
     * arrives in onTaskComplete under the tag "Sub_Product_List". For example, segment "12" and
     * store "5" give the base URL followed by "12?store=5&access_token=" and the token.
     */
    private void subproductList_api()
    {
        store_id = getIntent().getExtras().getString("store_id");

        // Starts a fresh list that onTaskComplete appends the parsed groups to.
        arrayList = new ArrayList<MainProductList>();

        System.out.println("position  " + getIntent().getExtras().getInt("position") + "  " + arrayList.size());

        specific_product_id = getIntent().getExtras().getString("specific_product_id");

        System.out.println("all product url  " + URL.SUBCATEGORY_PRODUCT_LIST.getUrl() + "?store=" + store_id);

        Log.v("ShowView", "All product Url  " + URL.CATEGORY_PRODUCT_LIST.getUrl() + mainslists + "?store=" + store_id);

        new VolleyRequest(SpecificProductGrid.this, SpecificProductGrid.this).makeRequest(Request.Method.GET, URL.CATEGORY_PRODUCT_LIST.getUrl() + mainslists + "?store=" + store_id + "&access_token=" + preferences.getString("access__token", ""), null, null, "", "Sub_Product_List", true);
    }

    /**
     * Outer adapter with one row per subcategory group; getItem and getItemId both return the
     * position rather than the group.
     */
    class SpecificGridAdapter extends BaseAdapter
    {

        Context rcontext;

        SpecificGridAdapter(Context context)
        {

            rcontext = context;

        }

        public int getCount()
        {
            return arrayList.size();

        }

        public Object getItem(int position)
        {

            return position;
        }

        public long getItemId(int position)
        {

            return position;
        }

        /**
         * Reuses the row view when given one, but builds a new inner adapter on every bind, so
         * each grid reflects its group's current child list.
         */
        public View getView(int position, View convertView,

                            ViewGroup parent)
        {

            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) SpecificProductGrid.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.specific_product_grid_item, null);
            }
            specific_gridview = (NonScrollableGridView) convertView.findViewById(R.id.specific_gridview);

            TextView textview = (TextView) convertView.findViewById(R.id.textview_productlist_titles);

            // The font is loaded from assets on every bind.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF");

            textview.setTypeface(typeface);

            textview.setText(Constants.capEachWord(arrayList.get(position).getMain_name()));

            ArrayList<ChildProductList> childarray = arrayList.get(position).getChild_product_array();

            adapter = new SpecificListAdapter(SpecificProductGrid.this, childarray, position);

            specific_gridview.setAdapter(adapter);

            return convertView;
        }

    }

    /**
     * Inner adapter for one group's products; localposition is that group's index in arrayList,
     * used by the click handlers to write changes back and to read the group name stored with cart
     * rows.
     */
    class SpecificListAdapter extends BaseAdapter
    {

        Context rcontext;

        int localposition = 0;

        ArrayList<ChildProductList> localchildarray = null;

        SpecificListAdapter(Context context, ArrayList<ChildProductList> childarray, int position)
        {

            rcontext = context;

            this.localposition = position;

            this.localchildarray = childarray;
        }

        public int getCount()
        {
            return localchildarray.size();

        }

        public Object getItem(int position)
        {

            return position;
        }

        public long getItemId(int position)
        {

            return position;
        }

        /**
         * Sizes each cell from the screen width, fills in quantity, image, price and name, and
         * wires the plus, minus and detail clicks for the captured position.
         */
        @SuppressWarnings("deprecation")
        public View getView(final int position, View convertView,

                            ViewGroup parent)
        {

            if (convertView == null)
            {

                convertView = View.inflate(SpecificProductGrid.this, R.layout.specific_productlist_item, null);
            }

            FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.main_framelayout);

            // Screen metrics are read on every bind to pick the cell height.
            DisplayMetrics dm = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;

            LinearLayout.LayoutParams params = null;
            // Item height depends on the screen width
            System.out.println("width  " + width);

            // Item height in pixels is chosen from the screen width. Widths over 1300 get 710,
            // over 1000 get 510, 701 to 1000 get 350, 451 to 700 get 280, and 450 or less get
            // 180. For example, a 1080-pixel-wide screen gets 510.
            if (width > 1300)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 710);
            }
            else if (width > 1000)
            {

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 510);

            }
            else if (width > 700 && width <= 1000)
            {

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 350);

            }
            else if (width > 450 && width <= 700)
            {

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 280);

            }
            else if (width <= 450)
            {

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 180);

            }

            // Every width band gets equal weight, horizontal centering and 2-pixel margins; only
            // the widest band uses WRAP_CONTENT width, the others FILL_PARENT.
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER_HORIZONTAL;

            params.setMargins(2, 2, 2, 2);

            frameLayout.setLayoutParams(params);

            TextView _tv_price = (TextView) convertView.findViewById(R.id.tv__price);

            TextView _tv_productname = (TextView) convertView.findViewById(R.id.tv_product_name);

            ImageView _imageview_producticon = (ImageView) convertView.findViewById(R.id.imageview_product_icon);

            final TextView textview_number = (TextView) convertView.findViewById(R.id.textview_number);

            ImageView imageview_horizontallists_add = (ImageView) convertView.findViewById(R.id.imageview_horizontallists_add);

            ImageView imageview_sub = (ImageView) convertView.findViewById(R.id.imageview_sub);

            ImageView _img_not_available = (ImageView) convertView.findViewById(R.id.img_not_available);

            // Shows the in-memory quantity, which initData keeps in step with the cart database.
            textview_number.setText("" + localchildarray.get(position).getQuantity());


            ImageLoader.getInstance().displayImage(localchildarray.get(position).getImage(), _imageview_producticon, options);

            // The price string is parsed as a float and printed with two decimals after a fixed
            // prefix, so "3.5" shows as 3.50; a non-numeric price throws NumberFormatException.
            _tv_price.setText("\u0408 " + String.format("%.2f", Float.parseFloat(localchildarray.get(position).getPrice())));

            _tv_productname.setText((localchildarray.get(position).getChild_name()));

            // A disabled flag of "1" shows the not-available marker and also stops the name and
            // image clicks from opening the detail screen.
            if (localchildarray.get(position).getChild_isDisabled().equals("1"))
            {

                _img_not_available.setVisibility(View.VISIBLE);
            }
            else
            {

                _img_not_available.setVisibility(View.GONE);

            }

            // Position is stored in tags and as the view id; the handlers below use the captured
            // final position instead.
            _tv_productname.setTag(position);

            _imageview_producticon.setTag(position);

            convertView.setId(position);

            convertView.setTag(position);

            imageview_horizontallists_add.setTag(position);

            imageview_sub.setTag(position);

            // Plus raises the item's quantity, stores it back into the group and shows it, then
            // looks the product up in the cart. With no row the item is new to the cart: the count
            // rises, the badge shakes and a row is added; otherwise every matching row is updated
            // with the new quantity. For example, quantity 0 with no row becomes 1 and the badge
            // goes from 3 to 4.
            imageview_horizontallists_add.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    int j = localchildarray.get(position).getQuantity();

                    Log.v("LogView", "temp : " + j);

                    j = j + 1;

                    localchildarray.get(position).setQuantity(j);

                    MainProductList main_array = arrayList.get(localposition);

                    main_array.setChild_product_array(localchildarray);

                    textview_number.setText(String.valueOf(j));

                    Cursor c = myDbHelper.getProductStoreByid(localchildarray.get(position).getProduct_id());

                    System.out.println("c.get  " + c.getCount());

                    if (c.getCount() == 0)
                    {
                        cartcount++;

                        Animation shake = AnimationUtils.loadAnimation(SpecificProductGrid.this, R.anim.shake);

                        badgeview.startAnimation(shake);

                        badgeview.setBadgeCount(cartcount);

                        boolean b = myDbHelper.addProduct(localchildarray.get(position), store_id, arrayList.get(localposition).getMain_name(), store_name, storepostal);

                        System.out.println("bool  " + b);

                    }
                    else
                    {

                        if (c.moveToFirst())
                        {
                            do
                            {
                                c.getString(0);

                                System.out.println("idd   " + localchildarray.get(position).getPrice());

                                myDbHelper.updateproduct(localchildarray.get(position), store_id,
                                        arrayList.get(localposition).getMain_name(), store_name, storepostal);

                            } while (c.moveToNext());
                        }

                    }

                    c.close();

                }
            });


            // Minus acts only when the quantity is above zero. It lowers the quantity, then for
            // each matching cart row deletes it and lowers the badge when the quantity reached
            // zero, or updates it otherwise; when no row exists only the in-memory quantity
            // changes. For example, 1 becomes 0, the row is deleted and the badge goes from 4 to
            // 3.
            imageview_sub.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    int j = localchildarray.get(position).getQuantity();

                    Log.v("LogView", "Sub Temp :" + j);

                    if (j > 0)
                    {
                        j = j - 1;

                        System.out.println("temp  " + j);

                        localchildarray.get(position).setQuantity(j);

                        MainProductList main_array = arrayList.get(localposition);

                        main_array.setChild_product_array(localchildarray);

                        textview_number.setText(String.valueOf(j));

                        Cursor c = myDbHelper.getProductStoreByid(localchildarray.get(position).getProduct_id());

                        System.out.println("c.get  " + c.getCount());

                        if (c.moveToFirst())
                        {
                            do
                            {
                                String idd = c.getString(0);

                                System.out.println("idd   " + idd);

                                if (j == 0)
                                {

                                    cartcount--;

                                    Animation shake = AnimationUtils.loadAnimation(SpecificProductGrid.this, R.anim.shake);

                                    badgeview.startAnimation(shake);

                                    badgeview.setBadgeCount(cartcount);

                                    myDbHelper.deleteProductByid(localchildarray.get(position).getProduct_id());
                                }
                                else
                                {

                                    myDbHelper.updateproduct(localchildarray.get(position), store_id,
                                            arrayList.get(localposition).getMain_name(), store_name, storepostal);
                                }

                            } while (c.moveToNext());
                        }

                        c.close();

                        // Redraws this grid so the new quantity is bound from the model.
                        notifyDataSetChanged();
                    }
                }
            });

            // For enabled items, opens ProductDetail with the group, the product, the store
            // values, the cart count and the position sent as both "position" and "Id", under
            // request code 103 so a 103 answer reloads from the database.
            _tv_productname.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    if (!localchildarray.get(position).getChild_isDisabled().equals("1"))
                    {

                        childProduct = localchildarray.get(position);

                        Intent intent = new Intent(SpecificProductGrid.this, ProductDetail.class);

                        intent.putExtra("store_detail", arrayList.get(localposition));

                        intent.putExtra("product_detail", childProduct);

                        intent.putExtra("store_id", store_id);

                        intent.putExtra("store_name", store_name);

                        intent.putExtra("storepostal", storepostal);

                        intent.putExtra("cartcount", cartcount);

                        intent.putExtra("position", position);

                        intent.putExtra("Id", position);

                        startActivityForResult(intent, 103);

                    }
                }
            });

            // Same detail launch as the name click, for taps on the image.
            _imageview_producticon.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    if (!localchildarray.get(position).getChild_isDisabled().equals("1"))
                    {

                        childProduct = localchildarray.get(position);

                        Intent intent = new Intent(SpecificProductGrid.this, ProductDetail.class);

                        intent.putExtra("store_detail", arrayList.get(localposition));

                        intent.putExtra("product_detail", childProduct);

                        intent.putExtra("store_id", store_id);

                        intent.putExtra("store_name", store_name);

                        intent.putExtra("storepostal", storepostal);

                        intent.putExtra("cartcount", cartcount);

                        intent.putExtra("position", position);

                        intent.putExtra("Id", position);

                        startActivityForResult(intent, 103);
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Closes the current database helper and opens a new one before reading; reads the store
     * extras, sets the badge and cart count from the store's row count, copies stored quantities
     * into every listed item and then binds or refreshes the outer adapter. Runs after a
     * successful product reply and after any 103 result.
     */
    private void initData()
    {

        myDbHelper.closeDataBase();

        myDbHelper = new Databasehelper(this);

        try
        {
            myDbHelper.createDatabase();

        }
        catch (IOException ioe)
        {

            throw new Error("Unable to create database");

        }

        myDbHelper.openDatabase();

        mainProductList = getIntent().getParcelableExtra("specific_product");

        tv_specific_product_title.setText(getIntent().getExtras().getString("specific_product_name"));

        store_id = getIntent().getExtras().getString("store_id");

        storepostal = getIntent().getExtras().getString("storepostal");

        store_name = getIntent().getExtras().getString("store_name");

        // The number of cart rows for this store becomes both the badge value and cartcount; with
        // no rows both are 0.
        Cursor c = myDbHelper.getStoreByid(store_id);

        badgeview.setHideOnNull(true);

        if (c.getCount() == 0)
        {
            badgeview.setBadgeCount(0);

            cartcount = c.getCount();

        }
        else
        {
            badgeview.setBadgeCount(c.getCount());

            cartcount = c.getCount();
        }

        c.close();

        // Sync the quantities of all listed products with the stored cart
        for (int i = 0; i < arrayList.size(); i++)
        {

            childProductList = new ArrayList<ChildProductList>();

            childProductList = arrayList.get(i).getChild_product_array();

            for (int j = 0; j < childProductList.size(); j++)
            {

                Cursor csuv = myDbHelper.getProductStoreByid(childProductList.get(j).getProduct_id());

                if (csuv.getCount() > 0)
                {

                    if (csuv.moveToFirst())
                    {

                        do
                        {

                            ChildProductList values = childProductList.get(j);

                            // Column 9 of the stored product row holds the quantity as text; it is
                            // parsed as an int and written back with the current store values.
                            String quantity = csuv.getString(9);

                            System.out.println("quantity  " + quantity);

                            values.setQuantity(Integer.parseInt(quantity));

                            childProductList.set(j, values);

                            myDbHelper.updateproduct(values, store_id, arrayList.get(i).getMain_name(), store_name, storepostal);

                        } while (csuv.moveToNext());

                    }
                }
                else
                {

                    // Products with no cart row are reset to 0, so items removed from the cart on
                    // another screen show 0 here.
                    ChildProductList values = childProductList.get(j);

                    values.setQuantity(0);

                    childProductList.set(j, values);

                }

                csuv.close();

            }

        }

        if (adaptergrid == null)
        {

            Log.v("ShowView", "Specific grid : null");

            adaptergrid = new SpecificGridAdapter(this);

            specific_listview.setAdapter(adaptergrid);
        }
        else
        {

            Log.v("ShowView", "Specific grid : notify");

            adaptergrid.notifyDataSetChanged();
        }

        positions = getIntent().getExtras().getInt("position");

        // Images show the default_product drawable while loading, for an empty URI and on failure,
        // and are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_product).showImageForEmptyUri(R.drawable.default_product).showImageOnFail(R.drawable.default_product)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        imageLoader = ImageLoader.getInstance();

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));


    }

    /**
     * A 101 answer to request 101 puts the returned product into mainProductList at index "Id",
     * takes the returned cart count, resets the badge from the store's cart rows and redraws the
     * last inner adapter; a 103 answer to request 103 reruns initData. Other combinations are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        Log.v("ShowView", "RequestCode :" + requestCode);

        Log.v("ShowView", "ResultCode :" + resultCode);

        if (requestCode == 101 && resultCode == 101)
        {

            int position = data.getIntExtra("position", 0);

            int Id = data.getIntExtra("Id", 0);

            cartcount = data.getIntExtra("cartcount", 0);

            ChildProductList productDetail = data.getParcelableExtra("product_detail");

            mainProductList.getChild_product_array().set(Id, productDetail);

            Cursor c = myDbHelper.getStoreByid(store_id);

            badgeview.setHideOnNull(true);

            badgeview.setBadgeCount(c.getCount());

            adapter.notifyDataSetChanged();

        }
        else if (requestCode == 103 && resultCode == 103)
        {

            initData();

        }
    }

    /**
     * The caller gets 103 with the original position, the mainProductList passed in, and the
     * current cart count.
     */
    @Override
    public void onBackPressed()
    {

        Intent intent = new Intent();

        intent.putExtra("position", getIntent().getExtras().getInt("position"));

        intent.putExtra("specific_product", mainProductList);

        intent.putExtra("cartcount", cartcount);

        setResult(103, intent);

        finish();
    }

    /**
     * Handles only the "Sub_Product_List" reply. On success each element of "data" becomes one
     * group with its products appended to arrayList, the empty view is hidden when any group
     * exists, and initData runs even with zero groups. A non-success reply shows the empty view
     * and skips initData.
     */
    @Override
    public void onTaskComplete(String tag, JSONObject response)
    {

        if (tag.equals("Sub_Product_List"))
        {

            try
            {

                Log.v("ShowView", "ProductList Response :" + response.toString());

                // The success field is compared as the string "true".
                if (response.getString("success").equals("true"))
                {

                    JSONArray array = response.getJSONArray("data");

                    Log.v("ShowView", "size of:" + array.length());

                    if (array.length() > 0)
                    {

                        for (int i = 0; i < array.length(); i++)
                        {

                            JSONObject json = array.getJSONObject(i);

                            String main_id = json.getString("sub_category_id");

                            String main_name = json.getString("name");

                            String main_image = json.getString("image");

                            childProductList = new ArrayList<ChildProductList>();

                            JSONArray child_jsonobj = json.getJSONArray("products");

                            for (int j = 0; j < child_jsonobj.length(); j++)
                            {

                                JSONObject c = child_jsonobj.getJSONObject(j);

                                String product_id = c.getString("product_id");

                                String sub_category_id = c.getString("sub_category_id");

                                String name = c.getString("name");

                                String description = c.getString("description");

                                String price = c.getString("price");

                                String image = c.getString("image");

                                String unit = c.getString("unit");

                                String title = c.getString("title");

                                String weight = c.getString("weight");

                                // The item's disabled flag is taken from the product's "quantity"
                                // field; "1" marks it not available.
                                String isDisabled = c.getString("quantity");

                                // Every parsed product starts with quantity 0 until initData
                                // copies stored quantities in.
                                String till_quantity = "0";

                                // The product id and the group's sub_category_id both go into the
                                // item; the same product id is the key for cart lookups.
                                childProduct = new ChildProductList(product_id, main_id, name, description, price, image, unit, title, weight, "", "", Integer.parseInt(till_quantity), "false", isDisabled, sub_category_id);

                                childProductList.add(childProduct);

                            }

                            // Each group keeps its id, name, image and parsed products; the two
                            // empty strings are passed as given.
                            MainProductList mainproductlist = new MainProductList(main_image, main_id, main_name, "", "", childProductList);

                            arrayList.add(mainproductlist);

                        }

                        rl_no_recent.setVisibility(View.GONE);

                    }
                    else
                    {

                        rl_no_recent.setVisibility(View.VISIBLE);

                    }

                    initData();
                }
                else
                {

                    rl_no_recent.setVisibility(View.VISIBLE);
                }

            }
            catch (JSONException e)
            {

                Log.v("ShowView", "" + e.toString());

            }
        }
    }


}
