/*
 * Shows one store's products for one main-list entry in three tabbed grids: sub-categories,
 * products fetched by a specific product id, and keyword matches. onCreate reads the store and
 * position extras, opens the local cart database and picks the starting tab. Network replies
 * arrive in onTaskComplete, keyed by request tag, and fill childProductList, keyword_array or
 * subcategory_array. initData and initDataKeyword copy cart quantities from the database into
 * those lists, refresh the badge and bind the grids. Plus and minus taps write through to the
 * database and cartcount, and a 103 result from a child screen reruns both init routines.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Acts as its own RequestCompleteListener. Every VolleyRequest here is built with this activity as
 * the listener, so each reply comes back through onTaskComplete and is routed by the tag string
 * passed to makeRequest.
 */
public class SpecificProductList extends Activity implements RequestCompleteListener<JSONObject> {

    private ImageView iv_back,search;
    private GridView specific_gridview,keyword_gridview;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private RelativeLayout rl_no_recent;
    private BadgeView badgeview;
    private TextView tv_specific_product_title;
    private ImageView imageView_carticont;
    /**
     * Count mirrored on the badge. It is set from the number of rows getStoreByid returns for this
     * store, goes up by one when a product gets its first cart row, and goes down by one when a
     * product's quantity drops to 0 and its row is deleted.
     */
    private int cartcount = 0;
    private Databasehelper myDbHelper;
    private SharedPreferences preferences;
    private ArrayList<ChildProductList> childProductList;
    private ChildProductList childProduct;

    /**
     * Index into mainslists and arrayList for the main entry this screen belongs to. It is taken
     * from the "position" extra and used to read the main name and the assigned and disabled flags
     * for every row.
     */
    private int positions = 0;
    HorizontalScrollView horizontal=null;
    private String store_id="",store_name="",storepostal="";
    private String specific_product_id = "";
    private GridView category_gridview;
    private SpecificListAdapter adapter;
    private String category_id="";
    private SpecificKeywordAdapter keywordadapter=null;
    ArrayList<MainProductList> mainslists;
    private ChooseSubCategoryAdapter subadapter=null;
    private TextView tv_category,tv_subcategory,tv_keyword;
    /**
     * Tab marker: 1 while the category grid is showing, 2 for the product grid, 3 for the keyword
     * grid. Each tab click and each opening path sets it together with the matching visibility and
     * colour changes.
     */
    private int state=2;
    /**
     * Checked by the search icon handler to choose a branch. Both branches start the same search
     * screen with the same extras.
     */
    int in_list_section=0;
    /**
     * Replaced in onCreate by the child product list of the mainslists entry at the intent
     * position. The keyword grid, its plus and minus buttons and the Product_List reply all read
     * and change this list.
     */
    ArrayList<ChildProductList> keyword_array=null;
    /**
     * Filled only by the Sub_Category_List reply. An empty list is what makes the category tab ask
     * the server again.
     */
    ArrayList<SubCategory> subcategory_array=null;
    private RelativeLayout rl_grid_keyword=null;
    private RelativeLayout rl_grid_category=null;
    private RelativeLayout rl_grid=null;

    /**
     * Needs extras "store_id", "storepostal", "store_name", "position", "from" and "ss" on the
     * starting intent. It also needs DataHolder to hold a list with an entry at "position";
     * otherwise mainslists stays null or the get further down throws. With "from" equal to
     * "search", the extras "keyword", "specific_product_name" and "category_name" are read as
     * well.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_product_list);
        keyword_array=new ArrayList<ChildProductList>();
        subcategory_array=new ArrayList<SubCategory>();
        rl_no_recent = (RelativeLayout)findViewById( R.id.rl_no_recent );
        search=(ImageView)findViewById(R.id.iv_search_icon);
		/* initialize */
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        myDbHelper = new Databasehelper(this);
        childProductList = new ArrayList<ChildProductList>();
        horizontal=(HorizontalScrollView)findViewById( R.id.horizontal );
        rl_grid_keyword=(RelativeLayout)findViewById( R.id.rl_grid_keyword );
        rl_grid_category=(RelativeLayout)findViewById( R.id.rl_grid_category );
        rl_grid=(RelativeLayout)findViewById( R.id.rl_grid );
        tv_category=(TextView)findViewById(R.id.tv_category);
        tv_subcategory =(TextView)findViewById(R.id.tv_subcategory);
        tv_keyword=(TextView)findViewById(R.id.tv_keyword);
        // mainslists is only assigned here. Every later use of the main entry, such as its name,
        // flags and child list, depends on DataHolder having data at this point.
        if (DataHolder.hasData()) {

            mainslists= DataHolder.getData();

        }


        store_id= getIntent().getExtras().getString("store_id");
        storepostal=getIntent().getExtras().getString("storepostal");
        store_name=getIntent().getExtras().getString("store_name");


        System.out.println("assssssssssss"+mainslists);

        // The keyword tab is the default. The search branch below can switch to the product grid,
        // and the non-search branch turns the keyword grid off again.
        state = 3;

        //Here set grid keyword
        rl_grid_keyword.setVisibility(View.VISIBLE);
        rl_grid.setVisibility(View.GONE);
        rl_grid_category.setVisibility(View.GONE);

        tv_category.setTextColor(Color.parseColor("#9D9D9D"));
        tv_subcategory.setTextColor(Color.parseColor("#9D9D9D"));
        tv_keyword.setTextColor(Color.parseColor("#54D582"));

        // positions and the local i both come from the same "position" extra. The adapters read
        // positions, and i is only used to pick the keyword list.
        positions=getIntent().getExtras().getInt("position");

        int i= getIntent().getExtras().getInt("position");

        System.out.println("posiiii  "+i);
        /* initialize variable */
        initView();
        // A failing IOException is turned into an Error, which stops the activity instead of
        // carrying on without a database.
        try {
            myDbHelper.createDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }


        myDbHelper.openDatabase();

        // The keyword grid shows the children of the chosen main entry. When the list is empty,
        // the search path below falls back to binding this empty list.
        keyword_array = mainslists.get(i).getChild_product_array();


        // Search arrivals choose between the product grid and the keyword grid. If the keyword
        // list has items and the keyword is empty or is a prefix of the product name, the product
        // grid is shown and fetched; otherwise the keyword grid is bound.
        if (getIntent().getStringExtra("from").equals("search")) {


            //Searchs
            if(keyword_array.size()>0)
            {
                // An empty keyword counts as a plain product opening. It goes straight to the
                // product grid and the fetch below.
                if (!getIntent().getExtras().getString("keyword").equals("")) {

                    // Case-insensitive prefix test. For example, product name "Apples" with
                    // keyword "app" gives "apples".startsWith("app"), which is true, so the
                    // product grid is shown. Keyword "fuji" fails the test, so the keyword tab is
                    // labelled and bound instead.
                    if (getIntent().getExtras().getString("specific_product_name").toLowerCase().startsWith(getIntent().getExtras().getString("keyword").toLowerCase())) {

                        state = 2;

                        //Here set gride
                        rl_grid_keyword.setVisibility(View.GONE);
                        rl_grid.setVisibility(View.VISIBLE);
                        rl_grid_category.setVisibility(View.GONE);

                        tv_category.setTextColor(Color.parseColor("#9D9D9D"));
                        tv_subcategory.setTextColor(Color.parseColor("#54D582"));
                        tv_keyword.setTextColor(Color.parseColor("#9D9D9D"));

                        // Without a connection only an alert is shown, and the product grid stays
                        // empty until the subcategory tab is tapped again.
                        if (!Constants.isInternetOn(SpecificProductList.this)) {
                            Constants.errordialogs("Alert",
                                    "Please Connect to Internet",
                                    SpecificProductList.this);
                        }
                        else
                        {
                            subproductList_api();
                        }

                        // When the keyword already matches the product name, the keyword tab is
                        // hidden, because the product grid already covers it.
                        tv_keyword.setVisibility(View.GONE);
                    } else {
                        // The tab label is the keyword passed through Constants.capEachWord and
                        // wrapped in double quotes, so the tab shows a quoted form of the search
                        // term.
                        tv_keyword.setText("\"" + Constants.capEachWord(getIntent().getStringExtra("keyword")) + "\"");
                        tv_keyword.setVisibility(View.VISIBLE);

                        initDataKeyword();
                    }
                }
                else
                {
                    state = 2;

                    //Here set gride
                    rl_grid_keyword.setVisibility(View.GONE);
                    rl_grid.setVisibility(View.VISIBLE);
                    rl_grid_category.setVisibility(View.GONE);

                    tv_category.setTextColor(Color.parseColor("#9D9D9D"));
                    tv_subcategory.setTextColor(Color.parseColor("#54D582"));
                    tv_keyword.setTextColor(Color.parseColor("#9D9D9D"));

                    if (!Constants.isInternetOn(SpecificProductList.this)) {
                        Constants.errordialogs("Alert",
                                "Please Connect to Internet",
                                SpecificProductList.this);
                    }
                    else
                    {
                        subproductList_api();
                    }
                }
            }
            else
            {
                // Even with no keyword items, initDataKeyword still runs. It refreshes the badge
                // from the database and binds the keyword grid to the empty list.
                initDataKeyword();
            }
        } else {

            //Here set grid
            rl_grid_keyword.setVisibility(View.GONE);
            rl_grid.setVisibility(View.VISIBLE);
            rl_grid_category.setVisibility(View.GONE);

            // Openings that are not from search always start on the product grid and request it
            // right away. The server reply fills childProductList and then calls initData.
            subproductList_api();
        }

        // Category tab: switches to the sub-category grid. It asks the server only when nothing
        // has been loaded yet, so later taps reuse subcategory_array as it stands.
        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                state = 1;

                //Here set grid category
                rl_grid_keyword.setVisibility(View.GONE);
                rl_grid.setVisibility(View.GONE);
                rl_grid_category.setVisibility(View.VISIBLE);

                tv_category.setTextColor(Color.parseColor("#54D582"));
                tv_subcategory.setTextColor(Color.parseColor("#9D9D9D"));
                tv_keyword.setTextColor(Color.parseColor("#9D9D9D"));

                // Zero or fewer entries means no Sub_Category_List reply has added anything. A
                // reply that came back empty leaves this true, so the request is sent again on the
                // next tap.
                if (subcategory_array.size()<=0) {
                    if (!Constants.isInternetOn(SpecificProductList.this)) {
                        Constants.errordialogs("Alert",
                                "Please Connect to Internet",
                                SpecificProductList.this);
                    } else {
                        subcategorylist();
                    }

                }

            }
        });

        // Keyword tab: always reruns initDataKeyword. Quantities are re-read from the database
        // each time, so changes made on other tabs show up here.
        tv_keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                state = 3;

                //Here set grid keywords
                rl_grid_keyword.setVisibility(View.VISIBLE);
                rl_grid.setVisibility(View.GONE);
                rl_grid_category.setVisibility(View.GONE);

                tv_category.setTextColor(Color.parseColor("#9D9D9D"));
                tv_subcategory.setTextColor(Color.parseColor("#9D9D9D"));
                tv_keyword.setTextColor(Color.parseColor("#54D582"));

                if (keyword_array.size()>0) {
                    initDataKeyword();
                } else {
                    initDataKeyword();
                }

            }
        });

        // Subcategory tab: if products were already loaded, only the quantities are refreshed
        // through initData. Otherwise the list is fetched, and the reply calls initData.
        tv_subcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                state = 2;

                //Here set grid
                rl_grid_keyword.setVisibility(View.GONE);
                rl_grid.setVisibility(View.VISIBLE);
                rl_grid_category.setVisibility(View.GONE);

                tv_category.setTextColor(Color.parseColor("#9D9D9D"));
                tv_subcategory.setTextColor(Color.parseColor("#54D582"));
                tv_keyword.setTextColor(Color.parseColor("#9D9D9D"));

                if (childProductList.size()>0) {
                    initData();
                } else {
                    if (!Constants.isInternetOn(SpecificProductList.this)) {
                        Constants.errordialogs("Alert",
                                "Please Connect to Internet",
                                SpecificProductList.this);
                    } else {
                        subproductList_api();
                    }

                }

            }
        });

        // The breadcrumb row of category, product name and optional keyword is only shown for
        // search arrivals. Its labels come from the intent extras, and the keyword visibility rule
        // repeats the one applied earlier.
        if(getIntent().getStringExtra("from").equals("search"))
        {
            horizontal.setVisibility(View.VISIBLE);
            tv_category.setText(Constants.capEachWord(getIntent().getStringExtra("category_name")));
            tv_subcategory.setText(Constants.capEachWord(getIntent().getStringExtra("specific_product_name")));
            if (!getIntent().getExtras().getString("keyword").equals(""))
            {


                if(getIntent().getExtras().getString("specific_product_name").toLowerCase().startsWith(getIntent().getExtras().getString("keyword").toLowerCase()))
                {
                    tv_keyword.setVisibility(View.GONE);
                }
                else
                {
                    tv_keyword.setText("\""+ Constants.capEachWord(getIntent().getStringExtra("keyword"))+"\"");
                    tv_keyword.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                tv_keyword.setVisibility(View.GONE);
            }
        }
        else
        {
            horizontal.setVisibility(View.GONE);
        }

        // Search icon visibility: shown only when "ss" is "plist" and the screen was not opened
        // from search. It is invisible in every other combination. "ss" must be present, because
        // equals is called on it.
        if(getIntent().getStringExtra("ss").equals("plist"))
        {
            if(getIntent().getStringExtra("from").equals("search"))
            {
                search.setVisibility(View.INVISIBLE);
            }
            else
            {
                search.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            search.setVisibility( View.INVISIBLE );

        }

        // Title text: the specific product name for normal openings, or the fixed word "Results"
        // for search arrivals.
        if(!getIntent().getStringExtra("from").equals("search"))
        {
            tv_specific_product_title.setText(Constants.capEachWord(getIntent().getExtras().getString("specific_product_name")));
        }
        else
        {
            tv_specific_product_title.setText("Results");
        }

        /* set listener */
        setListener();

    }

    /**
     * Sends a keyword product search for this store. The reply, tagged "Product_List", appends to
     * keyword_array and rebinds the keyword grid.
     */
    private void productlist() {

        // The query is built by string concatenation from the store id, the "keyword" extra and
        // the access token. The token is read from the preference key "access__token", with an
        // empty default.
        String product_list_url = URL.FILTER_PRODUCT_LIST.getUrl()
                + "?store=" + store_id
                + "&keyword=" + getIntent().getExtras().getString("keyword")
                + "&access_token=" + preferences.getString("access__token", "");

        System.out.println("url  " + URL.FILTER_PRODUCT_LIST.getUrl()
                + "?store=" + store_id
                + "&keyword=" + getIntent().getExtras().getString("keyword"));
        VolleyRequest request = new VolleyRequest(SpecificProductList.this,
                this);
        request.makeRequest(Request.Method.GET, product_list_url,
                null, null, "", "Product_List", true);

    }

    /**
     * Loads the sub-categories for the "category_id" extra. The reply is tagged
     * "Sub_Category_List" and fills subcategory_array and category_gridview.
     */
    private void subcategorylist() {


        // The request uses the "category_id" intent extra. The category_id field written to the
        // log below holds its initial empty value.
        String product_list_url = URL.SUB_PRODUCT_LIST.getUrl()
                + "?store=" + store_id
                + "&id=" + getIntent().getExtras().getString("category_id")
                + "&access_token=" + preferences.getString("access__token", "");

        System.out.println("all product url  " + URL.SUB_PRODUCT_LIST.getUrl()
                + "?store=" + store_id);
        Log.v("ShowView","All product Url  "+ URL.SUB_PRODUCT_LIST.getUrl()
                + "?store=" + store_id
                + "&id=" + category_id);

        VolleyRequest request = new VolleyRequest(SpecificProductList.this,
                this);
        request.makeRequest(Request.Method.GET, product_list_url,
                null, null, "", "Sub_Category_List", true);

    }

    /* initialize all views */
    private void initView() {

        // Must run before any code that touches these views. tv_specific_product_title, badgeview
        // and the grids are all null until this has run.
        badgeview = (BadgeView) findViewById(R.id.badgescount);
        specific_gridview = (GridView) findViewById(R.id.specific_gridview);
        keyword_gridview = (GridView) findViewById(R.id.keyword_gridview);
        category_gridview = (GridView) findViewById(R.id.category_gridview);
        tv_specific_product_title = (TextView) findViewById(R.id.tv_specific_product_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        search=(ImageView)findViewById(R.id.iv_search_icon);
        imageView_carticont = (ImageView) findViewById(R.id.imageView_carticont);

    }

    /* set click listener */
    private void setListener() {
        // Back, search and cart icons all share the one listener below, which dispatches on the
        // view id.
        iv_back.setOnClickListener(listener);
        search.setOnClickListener(listener);
        imageView_carticont.setOnClickListener(listener);
    }

    /* when component click */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view id picks the action. A 103 request code lets onActivityResult tell these
            // screens apart from the 101 branch.
            switch (v.getId()) {
                case R.id.imageView_carticont:
                    Intent i = new Intent(SpecificProductList.this,
                            MyCartList.class);
                    // The cart screen is started for result 103. When it returns with 103, both
                    // grids reload their quantities from the database.
                    startActivityForResult(i, 103);
                    break;
                case R.id.iv_back:

                    // The back icon returns result 103 with only the position extra. onBackPressed
                    // also sends cartcount.
                    Intent result = new Intent();
                    result.putExtra("position",
                            getIntent().getExtras().getInt("position"));
                    setResult(103, result);
                    finish();

                    break;
                case R.id.iv_search_icon:

                    // Both branches pass mainslists under "Searchlist" with tag "slist" and wait
                    // for result 103.
                    if(in_list_section==0)
                    {
                        Intent intent1 = new Intent(getApplicationContext(), Searchsbyproduct.class);
                        intent1.putParcelableArrayListExtra("Searchlist", mainslists);
                        intent1.putExtra("tag","slist");
                        startActivityForResult(intent1 ,103);
                    }
                    else
                    {
                        Intent intent1 = new Intent(getApplicationContext(), Searchsbyproduct.class);
                        intent1.putParcelableArrayListExtra("Searchlist", mainslists);
                        intent1.putExtra("tag","slist");
                        startActivityForResult(intent1 ,103);
                    }

                    break;
            }
        }
    };

    // get the product list of the sub category
    private void subproductList_api() {

        // Refreshes store_id and loads arrayList from DataHolder before sending the request.
        // initData and the Sub_Product_List reply index arrayList by position and need it to be
        // set.
        store_id=getIntent().getExtras().getString("store_id");
        // A fresh empty list is kept when DataHolder has no data. Indexing it by position later
        // then throws.
        arrayList=new ArrayList<MainProductList>();
        if (DataHolder.hasData()) {

            arrayList= DataHolder.getData();

        }

        System.out.println("position  "+getIntent().getExtras().getInt("position")+"  "+arrayList.size());

        specific_product_id = getIntent().getExtras().getString(
                "specific_product_id");

        System.out.println("all product url  " + URL.SUBCATEGORY_PRODUCT_LIST.getUrl()
                + "?store=" + store_id);
        Log.v("ShowView","All product Url  "+ URL.SUBCATEGORY_PRODUCT_LIST.getUrl()
                + "?store=" + store_id
                + "&id=" + specific_product_id);

        VolleyRequest request = new VolleyRequest(SpecificProductList.this,
                this);
        // Asks for the products of the specific product id in this store. The reply is tagged
        // "Sub_Product_List", appends to childProductList and then calls initData.
        request.makeRequest(Request.Method.GET, URL.SUBCATEGORY_PRODUCT_LIST.getUrl()
                        + "?store=" + store_id
                        + "&id=" + specific_product_id
                        + "&access_token=" + preferences.getString("access__token",
                        ""), null, null, "", "Sub_Product_List",
                true);

    }

    /**
     * Syncs childProductList with the cart database, then binds or refreshes the product grid. It
     * also re-reads the store extras, because a 103 result can call it before any reply has come
     * back.
     */
    private void initData() {
        // The previous helper is closed and a fresh one opened on each call. The click listeners
        // read myDbHelper when tapped, so they use the latest one.
        myDbHelper.closeDataBase();
        myDbHelper = new Databasehelper(this);

        try {
            myDbHelper.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        myDbHelper.openDatabase();

        store_id= getIntent().getExtras().getString("store_id");
        storepostal=getIntent().getExtras().getString("storepostal");
        store_name=getIntent().getExtras().getString("store_name");

        // The badge shows the number of cart rows for this store. With setHideOnNull(true) the
        // badge is hidden when the count is 0, and cartcount starts from the same number.
        Cursor c=myDbHelper.getStoreByid(store_id);
        badgeview.setHideOnNull(true);
        badgeview.setBadgeCount(c.getCount());
        cartcount=c.getCount();
        c.close();

        // For each product, an existing cart row supplies the quantity. A product with no row is
        // set to 0, so items removed elsewhere show 0 again.
        for (int i = 0; i < childProductList.size(); i++) {

            Cursor c1 = myDbHelper.getProductStoreByid(childProductList.get(i).getProduct_id());

            if(c1.getCount()>0)
            {

                if (c1.moveToFirst())
                {

                    do {

                        ChildProductList childList=childProductList.get(i);

                        // Column index 9 of the cart row is read as text and parsed as an int. A
                        // non-numeric value throws NumberFormatException out of initData.
                        String quty=c1.getString(9);

                        System.out.println("quantity  "+quty);
                        childList.setQuantity(Integer.parseInt(quty));
                        childProductList.set(i, childList);

                        // Each matched row is written back with the current store details and the
                        // main entry's name from arrayList at positions.
                        myDbHelper.updateproduct(childList,
                                store_id,
                                arrayList.get(positions).getMain_name(),
                                store_name,
                                storepostal);

                    }
                    while (c1.moveToNext());
                }

            }
            else
            {

                // No cart row means the product is not in the cart, so its quantity is reset to 0.
                ChildProductList childList=childProductList.get(i);
                childList.setQuantity(0);
                childProductList.set(i, childList);

            }

            c1.close();

        }


        // The adapter is created once. Later calls only notify it, so the grid re-reads
        // childProductList, including any newly appended items.
        if (adapter == null) {
            adapter = new SpecificListAdapter(this);
            specific_gridview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // UNIVERSAL IMAGE LOADER SETUP
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_product)
                .showImageForEmptyUri(R.drawable.default_product)
                .showImageOnFail(R.drawable.default_product).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20, 10))
                .build();

        // The options and loader set here are read by all three adapters when rows are drawn. The
        // sub-category adapter uses the imageLoader field directly, so one of the init routines
        // must have run first.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

    }

    /**
     * Main list copied from DataHolder by subproductList_api. initData and the Sub_Product_List
     * reply index it by position.
     */
    private ArrayList<MainProductList> arrayList;

    /**
     * Keyword counterpart of initData. It reopens the helper, resets the badge from the store's
     * cart rows and copies cart quantities into keyword_array, taking the main name from
     * mainslists rather than arrayList.
     */
    private void initDataKeyword() {

        myDbHelper.closeDataBase();
        myDbHelper = new Databasehelper(this);

        try {
            myDbHelper.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        myDbHelper.openDatabase();


        Cursor c=myDbHelper.getStoreByid(store_id);
        badgeview.setHideOnNull(true);
        badgeview.setBadgeCount(c.getCount());
        cartcount=c.getCount();
        c.close();

        for (int i = 0; i < keyword_array.size(); i++) {

            Cursor c1 = myDbHelper.getProductStoreByid(keyword_array.get(i).getProduct_id());

            if(c1.getCount()>0)
            {

                if (c1.moveToFirst())
                {

                    do {

                        ChildProductList childList=keyword_array.get(i);

                        String quty=c1.getString(9);

                        System.out.println("quantity  "+quty);
                        childList.setQuantity(Integer.parseInt(quty));
                        keyword_array.set(i, childList);

                        myDbHelper.updateproduct(childList,
                                store_id,
                                mainslists.get(positions).getMain_name(),
                                store_name,
                                storepostal);


                    }
                    while (c1.moveToNext());
                }

            }
            else
            {

                ChildProductList childList=keyword_array.get(i);
                childList.setQuantity(0);
                keyword_array.set(i,childList);

            }

            c1.close();

        }

        //Here Set Keyword Adapter
        if (keywordadapter == null) {
            keywordadapter = new SpecificKeywordAdapter(this);
            keyword_gridview.setAdapter(keywordadapter);
        } else {
            keywordadapter.notifyDataSetChanged();
        }


        // positions is set again from the intent after the loop, so the next calls and the
        // adapters use the opening position.
        positions= getIntent().getExtras().getInt("position");

        // Same placeholder images as in initData, but without the rounded displayer. Whichever
        // init routine ran last decides how the images look.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_product)
                .showImageForEmptyUri(R.drawable.default_product)
                .showImageOnFail(R.drawable.default_product).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

    }

    /*
     * specific product list adapter
     */
    class SpecificListAdapter extends BaseAdapter {

        Context rcontext;

        SpecificListAdapter(Context context) {
            this.rcontext = context;
        }

        /**
         * The row count follows childProductList. Items appended by the Sub_Product_List reply
         * appear once initData notifies the adapter.
         */
        @Override
        public int getCount() {
            return childProductList.size();
        }

        /**
         * Returns the position, not the product. Code that needs the product reads
         * childProductList directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one product row: sizes the frame from the screen width, fills quantity, image,
         * price and name, sets which controls are enabled, and wires the plus, minus and detail
         * clicks for this position.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            LinearLayout.LayoutParams params=null;

            // Recycled rows keep their old views. Every field and listener below is set again, so
            // nothing from the previous position is left behind, apart from the enabled state
            // described below.
            if (view == null) {
                view = View.inflate(SpecificProductList.this,
                        R.layout.specific_productlist_item, null);
            }
            FrameLayout fl=(FrameLayout)view.findViewById( R.id.main_framelayout );

            // The frame height depends on the screen width in pixels. For example, 1080 is above
            // 1000, giving full width and 510. 720 gives 350, 600 gives 280, 400 gives 180, and
            // 1440 gives wrap width and 710.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            System.out.println("width  "+width);

            if(width>1300)
            {
                 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,710);
            }
            else if(width>1000)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,510);
            }
            else if(width>700 && width<=1000)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,350);
            }
            else if(width>450 && width<=700)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,280);
            }
            else if(width<=450)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,180);
            }

            // The width tests cover every integer, so params is always set here. Weight, centring
            // and 2-pixel margins apply to every size.
            params.weight = 1;
            params.gravity=Gravity.CENTER_HORIZONTAL;
            params.setMargins(2,2,2,2);
            fl.setLayoutParams(params);

            final TextView text_price = (TextView) view
                    .findViewById(R.id.tv__price);
            final TextView tv_title = (TextView) view
                    .findViewById(R.id.tv_product_name);
            final ImageView image = (ImageView) view
                    .findViewById(R.id.imageview_product_icon);
            final TextView textview_number = (TextView) view
                    .findViewById(R.id.textview_number);
            final ImageView imageview_horizontallists_add = (ImageView) view
                    .findViewById(R.id.imageview_horizontallists_add);
            final ImageView imageview_sub = (ImageView) view
                    .findViewById(R.id.imageview_sub);
            final ImageView img_not_available=(ImageView)view.findViewById( R.id.img_not_available);

            // Shows the in-memory quantity that initData copied from the cart database, or 0 when
            // there is no row.
            textview_number.setText(childProductList.get(position).getQuantity()
                    + "");
            ImageLoader.getInstance().displayImage(
                    childProductList.get(position).getImage(), image, options);



            // The price string is parsed as a float, shown with two decimals and prefixed with a
            // fixed character and a space. For example, "12.5" becomes "12.50". A non-numeric
            // price throws NumberFormatException.
            text_price.setText("\u0408 "
                    + String.format("%.2f",Float.parseFloat(childProductList.get(position).getPrice())
                            ));

            tv_title.setText(childProductList.get(position).getChild_name());

            // A child disabled flag of "1" shows the not-available overlay. Any other value hides
            // it.
            if( childProductList.get(position).getChild_isDisabled().equals( "1" )  )
            {
                img_not_available.setVisibility( View.VISIBLE );
            }
            else
            {
                img_not_available.setVisibility( View.GONE );
            }

            // Every clickable part carries its position as a tag. The listeners capture the final
            // position themselves, so the tags are not what they rely on.
            image.setTag(position);
            tv_title.setTag(position);
            view.setId(position);
            view.setTag(position);
            imageview_horizontallists_add.setTag(position);
            imageview_sub.setTag(position);

            // Enabling follows the main entry first. If it is unassigned, or assigned but
            // disabled, the buttons and title are off. If it is assigned, a disabled child is off,
            // and an assigned child is on.
            if (mainslists.get(positions).getMain_isAssigned().equals("1")) {

                //Step1: If main disabled add sub disabled
                if (mainslists.get(positions).getMain_isDisabled().equals("1")) {

                    imageview_horizontallists_add.setEnabled(false);
                    imageview_sub.setEnabled(false);
                    tv_title.setEnabled(false);

                }
                //Step2: If sub disabled --> disabled
                else if (childProductList.get(position).getChild_isDisabled().equals("1")) {

                    imageview_horizontallists_add.setEnabled(false);
                    imageview_sub.setEnabled(false);
                    tv_title.setEnabled(false);

                }
                //Step3: If not disabled
                else {

                    //Step4: If sub-assigned
                    if (childProductList.get(position).getChild_isAssigned().equals("1")) {

                        imageview_horizontallists_add.setEnabled(true);
                        imageview_sub.setEnabled(true);
                        tv_title.setEnabled(true);

                    }

                }


            }
            else if (mainslists.get(positions).getMain_isAssigned().equals("0")) {
                // A main assigned flag of "0" turns everything off. Values other than "1" and "0"
                // leave the enabled state unchanged.
                imageview_horizontallists_add.setEnabled(false);
                imageview_sub.setEnabled(false);
                tv_title.setEnabled(false);

            }

            //On Plus Button Click
            imageview_horizontallists_add
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Plus raises the in-memory quantity and the shown number first, then
                            // brings the cart database into line. For example, 0 becomes 1, and
                            // with no row yet a new row is added and the badge count rises by one.
                            int temp = childProductList.get(position)
                                    .getQuantity();
                            Log.v("LogView", "temp : " + temp);
                            temp=temp+1;
                            childProductList.get(position).setQuantity(temp);
                            textview_number.setText(String.valueOf(temp));


                            Cursor c=myDbHelper.getProductStoreByid(childProductList.get(position).getProduct_id());

                            System.out.println("c.get  "+c.getCount());

                            // No row for this product means it is entering the cart. Only then are
                            // cartcount raised, the badge shaken and addProduct called.
                            if(c.getCount()==0)
                            {
                                ++cartcount;
                                Animation shake = AnimationUtils.loadAnimation(SpecificProductList.this,
                                        R.anim.shake);
                                badgeview.startAnimation(shake);

                                badgeview.setBadgeCount(cartcount);

                                //Here add
                                Boolean bool=myDbHelper.addProduct(childProductList.get(position),
                                        store_id,
                                        mainslists.get(positions).getMain_name(),
                                        store_name,
                                        storepostal);

                                System.out.println("bool  "+bool);
                            }
                            else
                            {

                                // An existing row is updated in place with the new quantity
                                // carried by the product object, and the badge count stays the
                                // same.
                                if (c.moveToFirst())
                                {

                                    do {

                                        String idd = c.getString(0);

                                        System.out.println("idd   "+ childProductList.get(position).getPrice());
                                        myDbHelper.updateproduct(childProductList.get(position),
                                                store_id,
                                                mainslists.get(positions).getMain_name(),
                                                store_name,
                                                storepostal);


                                    }
                                    while (c.moveToNext());


                                }


                            }
                            c.close();

                        }
                    });

            //On Subtract Button Click
            imageview_sub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Minus does nothing at 0, so quantities never go below zero. Above 0 it
                    // lowers the count, then updates or deletes the cart row.
                    int temp = childProductList.get(position)
                            .getQuantity();
                    Log.v("LogView", "Sub Temp :" + temp);

                    if (temp > 0) {

                        temp = temp - 1;
                        childProductList.get(position).setQuantity(temp);
                        textview_number.setText(String.valueOf(temp));

                        Cursor c=myDbHelper.getProductStoreByid(childProductList.get(position).getProduct_id());

                        System.out.println("c.get  "+c.getCount());

                        // When the product has no cart row, only the in-memory quantity and the
                        // label change.
                        if (c.moveToFirst())
                        {

                            do {

                                String idd = c.getString(0);

                                System.out.println("idd   "+idd);

                                // Reaching 0 removes the product from the cart. For example,
                                // quantity 1 with a badge of 3 becomes quantity 0, the row is
                                // deleted and the badge shows 2. Above 0 the row is updated
                                // instead.
                                if(temp==0)
                                {
                                    --cartcount;
                                    Animation shake = AnimationUtils.loadAnimation(SpecificProductList.this,
                                            R.anim.shake);
                                    badgeview.startAnimation(shake);
                                    badgeview.setBadgeCount(cartcount);
                                    myDbHelper.deleteProductByid(childProductList.get(position).getProduct_id());
                                }
                                else
                                {

                                    // Updates made from minus pass an empty main name, while plus
                                    // and initData pass the main entry's name.
                                    myDbHelper.updateproduct(childProductList.get(position),
                                            store_id,
                                            "",
                                            store_name,
                                            storepostal);

                                }

                            }
                            while (c.moveToNext());


                        }

                        c.close();


                    }

                }
            });


            /*
             * on click gridview item
             */
            tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Products whose disabled flag is "1" do not open the detail screen. Others
                    // pass the product, store details, cartcount and the position, under both
                    // "position" and "Id".
                    if (!childProductList.get(position).getChild_isDisabled().equals("1")) {
                        childProduct = childProductList.get(position);
                        Intent i = new Intent(SpecificProductList.this,
                                ProductDetail.class);

                        // The detail screen is started for 103, so when it returns, both grids
                        // re-read quantities from the database.
                        i.putExtra("product_detail", childProduct);
                        i.putExtra("store_id", store_id);
                        i.putExtra("store_name", store_name);
                        i.putExtra("storepostal", storepostal);
                        i.putExtra("cartcount", cartcount);
                        i.putExtra("position", position);
                        i.putExtra("Id", position);

                        startActivityForResult(i, 103);
                    }

                }
            });
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!childProductList.get(position).getChild_isDisabled().equals("1")) {
                        childProduct = childProductList.get(position);
                        Intent i = new Intent(SpecificProductList.this,
                                ProductDetail.class);
                        i.putExtra("product_detail", childProduct);
                        i.putExtra("store_id", store_id);
                        i.putExtra("store_name", store_name);
                        i.putExtra("storepostal", storepostal);
                        i.putExtra("cartcount", cartcount);
                        i.putExtra("position", position);
                        i.putExtra("Id", position);
                        startActivityForResult(i, 103);
                    }
                }
            });
            return view;
        }
    }


    // Keyword products adapter
    class SpecificKeywordAdapter extends BaseAdapter {
        Context rcontext;


        SpecificKeywordAdapter(Context context) {
            this.rcontext = context;
        }

        /**
         * Works like SpecificListAdapter, but every read, count and click works on keyword_array
         * instead of childProductList.
         */
        @Override
        public int getCount() {
            return keyword_array.size();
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
            View view = convertView;

            LinearLayout.LayoutParams params=null;

            // Reuses the same row layout as the product grid, so the view ids and the width-based
            // frame heights below match that adapter.
            if (view == null) {
                view = View.inflate(SpecificProductList.this,
                        R.layout.specific_productlist_item, null);
            }


            FrameLayout fl=(FrameLayout)view.findViewById( R.id.main_framelayout );

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            System.out.println("width  "+width);

            if(width>1300)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,710);
            }
            else if(width>1000)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,510);
            }
            else if(width>700 && width<=1000)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,350);
            }
            else if(width>450 && width<=700)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,280);
            }
            else if(width<=450)
            {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,180);
            }

            params.weight = 1;
            params.gravity=Gravity.CENTER_HORIZONTAL;
            params.setMargins(2,2,2,2);
            fl.setLayoutParams(params);

            final TextView text_price = (TextView) view
                    .findViewById(R.id.tv__price);
            final TextView tv_title = (TextView) view
                    .findViewById(R.id.tv_product_name);
            final ImageView image = (ImageView) view
                    .findViewById(R.id.imageview_product_icon);
            final TextView textview_number = (TextView) view
                    .findViewById(R.id.textview_number);
            final ImageView imageview_horizontallists_add = (ImageView) view
                    .findViewById(R.id.imageview_horizontallists_add);
            final ImageView imageview_sub = (ImageView) view
                    .findViewById(R.id.imageview_sub);
            final ImageView img_not_available=(ImageView)view.findViewById( R.id.img_not_available);


            // The quantity shown here is what initDataKeyword copied from the cart row, or 0 when
            // the product has no row.
            textview_number.setText(keyword_array.get(position).getQuantity()
                    + "");
            ImageLoader.getInstance().displayImage(
                    keyword_array.get(position).getImage(), image, options);

            text_price.setText("\u0408 "
                    + String.format("%.2f",Float.parseFloat(keyword_array.get(position).getPrice()
                            )));

            tv_title.setText(keyword_array.get(position).getChild_name());

            if( keyword_array.get(position).getChild_isDisabled().equals( "1" )  )
            {
                img_not_available.setVisibility( View.VISIBLE );
            }
            else
            {
                img_not_available.setVisibility( View.GONE );
            }

            image.setTag(position);
            tv_title.setTag(position);
            view.setId(position);
            view.setTag(position);
            imageview_horizontallists_add.setTag(position);
            imageview_sub.setTag(position);

            // The enable rules match the product grid: the main entry's assigned and disabled
            // flags come first, and then the keyword item's own flags.
            if (mainslists.get(positions).getMain_isAssigned().equals("1")) {

                //Step1: If main disabled add sub disabled
                if (mainslists.get(positions).getMain_isDisabled().equals("1")) {

                    imageview_horizontallists_add.setEnabled(false);
                    imageview_sub.setEnabled(false);
                    tv_title.setEnabled(false);

                }
                //Step2: If sub disabled --> disabled
                else if (keyword_array.get(position).getChild_isDisabled().equals("1")) {

                    imageview_horizontallists_add.setEnabled(false);
                    imageview_sub.setEnabled(false);
                    tv_title.setEnabled(false);

                }
                //Step3: If not disabled
                else {

                    //Step4: If sub-assigned
                    if (keyword_array.get(position).getChild_isAssigned().equals("1")) {

                        imageview_horizontallists_add.setEnabled(true);
                        imageview_sub.setEnabled(true);
                        tv_title.setEnabled(true);

                    }

                }

            } else if (mainslists.get(positions).getMain_isAssigned()
                    .equals("0")) {

                imageview_horizontallists_add.setEnabled(false);
                imageview_sub.setEnabled(false);
                tv_title.setEnabled(false);

            }

            //On Plus Button Click
            imageview_horizontallists_add
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Plus adds a cart row on the first tap, raising cartcount. Later taps
                            // update the existing row with the main entry's name.
                            int temp = keyword_array.get(position)
                                    .getQuantity();
                            Log.v("LogView", "temp : " + temp);
                            temp=temp+1;
                            keyword_array.get(position).setQuantity(temp);
                            textview_number.setText(String.valueOf(temp));


                            Cursor c=myDbHelper.getProductStoreByid(keyword_array.get(position).getProduct_id());

                            System.out.println("c.get  "+c.getCount());

                            if(c.getCount()==0)
                            {
                                ++cartcount;
                                Animation shake = AnimationUtils.loadAnimation(SpecificProductList.this,
                                        R.anim.shake);
                                badgeview.startAnimation(shake);

                                badgeview.setBadgeCount(cartcount);

                                //Here add
                                Boolean bool=myDbHelper.addProduct(keyword_array.get(position),
                                        store_id,
                                        mainslists.get(positions).getMain_name(),
                                        store_name,
                                        storepostal);

                                System.out.println("bool  "+bool);
                            }
                            else
                            {

                                if (c.moveToFirst())
                                {

                                    do {

                                        String idd = c.getString(0);

                                        System.out.println("idd   "+ keyword_array.get(position).getPrice());
                                        myDbHelper.updateproduct(keyword_array.get(position),
                                                store_id,
                                                mainslists.get(positions).getMain_name(),
                                                store_name,
                                                storepostal);


                                    }
                                    while (c.moveToNext());


                                }


                            }
                            c.close();

                        }
                    });

            //On Subtract Button Click
            imageview_sub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int temp = keyword_array.get(position)
                            .getQuantity();
                    Log.v("LogView", "Sub Temp :" + temp);
                    // At 0 the tap is ignored. Dropping to 0 deletes the row and lowers the badge,
                    // and other values update the row with an empty main name.
                    if (temp > 0) {
                        temp = temp - 1;
                        keyword_array.get(position).setQuantity(temp);
                        textview_number.setText(String.valueOf(temp));

                        Cursor c=myDbHelper.getProductStoreByid(keyword_array.get(position).getProduct_id());

                        System.out.println("c.get  "+c.getCount());

                        if (c.moveToFirst())
                        {

                            do {

                                String idd = c.getString(0);

                                System.out.println("idd   "+idd);

                                if(temp==0)
                                {
                                    --cartcount;
                                    Animation shake = AnimationUtils.loadAnimation(SpecificProductList.this,
                                            R.anim.shake);
                                    badgeview.startAnimation(shake);
                                    badgeview.setBadgeCount(cartcount);
                                    myDbHelper.deleteProductByid(keyword_array.get(position).getProduct_id());
                                }
                                else
                                {

                                    myDbHelper.updateproduct(keyword_array.get(position),
                                            store_id,
                                            "",
                                            store_name,
                                            storepostal);

                                }

                            }
                            while (c.moveToNext());


                        }

                        c.close();

                    }

                }
            });


            /*
             * on click gridview item
             */
            tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the product detail screen only for items not flagged as disabled, with
                    // the same extras as the product grid.
                    if (!keyword_array.get(position).getChild_isDisabled().equals("1")) {
                        childProduct = keyword_array.get(position);
                        Intent i = new Intent(SpecificProductList.this,
                                ProductDetail.class);

                        i.putExtra("product_detail", childProduct);
                        i.putExtra("store_id", store_id);
                        i.putExtra("store_name", store_name);
                        i.putExtra("storepostal", storepostal);
                        i.putExtra("cartcount", cartcount);
                        i.putExtra("position", position);
                        i.putExtra("Id", position);

                        startActivityForResult(i, 103);
                    }

                }
            });

            /*
             * on click gridview item
             */
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!keyword_array.get(position).getChild_isDisabled().equals("1")) {

                        childProduct = keyword_array.get(position);
                        Intent i = new Intent(SpecificProductList.this,
                                ProductDetail.class);
                        i.putExtra("product_detail", childProduct);
                        i.putExtra("store_id", store_id);
                        i.putExtra("store_name", store_name);
                        i.putExtra("storepostal", storepostal);
                        i.putExtra("cartcount", cartcount);
                        i.putExtra("position", position);
                        i.putExtra("Id", position);
                        startActivityForResult(i, 103);
                    }

                }
            });

            return view;
        }
    }

    /**
     * Requests started from this screen use code 103, and the 101 branch handles a result whose
     * request and result codes are both 101.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("ShowView", "RequestCode :" + requestCode);
        Log.v("ShowView", "ResultCode :" + resultCode);

        // Takes cartcount from the returned extras, resets the badge from the store's cart rows
        // and redraws the product grid. It needs adapter to exist.
        if (requestCode == 101 && resultCode == 101) {

            int pos = data.getIntExtra("position", 0);
            int id = data.getIntExtra("Id", 0);

            cartcount = data.getIntExtra("cartcount", 0);
            ChildProductList
                    details = data.getParcelableExtra("product_detail");
            Cursor c=myDbHelper.getStoreByid(store_id);
            badgeview.setHideOnNull(true);
            badgeview.setBadgeCount(c.getCount());
            adapter.notifyDataSetChanged();

        }
       else if (requestCode == 103 && resultCode == 103) {


            // Both routines run, so the product grid and the keyword grid each pick up cart
            // changes made on the screen that just closed. initData needs arrayList to be set.
            initData();
            initDataKeyword();


        }

    }

    /**
     * Hardware back returns 103 with the opening position and the current cartcount, so the caller
     * can update its own badge.
     */
    @Override
    public void onBackPressed() {

        Intent result = new Intent();
        result.putExtra("position", getIntent().getExtras().getInt("position"));
        result.putExtra("cartcount", cartcount);
        setResult(103, result);
        finish();

    }

    /**
     * Closes the helper currently held. Helpers replaced in initData and initDataKeyword were
     * closed when they were swapped out.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDbHelper.closeDataBase();
    }

    /**
     * Routes each network reply by its tag. Each branch adds to its own list and then binds the
     * matching grid.
     */
    @Override
    public void onTaskComplete(String tag, JSONObject jsonResponse) {

        if (tag.equals("Sub_Product_List")) {

            try {
                Log.v("ShowView","ProductList Response :"+jsonResponse.toString());
                // Only a "success" value of "true" is parsed. Any other value shows the
                // empty-state layout, and initData is not called.
                if (jsonResponse.getString("success").equals("true")) {

                    JSONArray response_array = jsonResponse
                            .getJSONArray("data");
                    Log.v("ShowView", "size of:" + response_array.length());

                    if (response_array.length() > 0) {
                        for (int i = 0; i < response_array.length(); i++) {

                            JSONObject object = response_array.getJSONObject(i);
                            String product_id = object
                                    .getString("product_id");
                            // Every product gets the main entry's category id from arrayList at
                            // the opening position, not a category id from the JSON.
                            String category_id = arrayList.get(getIntent().getExtras().getInt("position")).getMain_category_id();
                            String sub_category_id = object.getString("sub_category_id");
                            String product_name = object
                                    .getString("name");
                            String description = object
                                    .getString("description");
                            String productprice = object
                                    .getString("price");
                            String image = object.getString("image");
                            String unit = object.getString("unit");
                            String multiplier = object.getString("title");
                            String weight = object.getString("weight");
                            String quantity = object.getString("quantity");

                            // The int argument is 0 here. initData then sets each item's quantity
                            // from the cart database through setQuantity.
                            childProduct = new ChildProductList(product_id,
                                    category_id, product_name, description,
                                    productprice, image, unit, multiplier, weight, "", "",
                                    Integer.parseInt("0"), "false", quantity,sub_category_id);

                            // Items are appended to whatever childProductList already holds. Each
                            // reply therefore adds its products to those from any earlier reply.
                            childProductList.add(childProduct);

                        }

                        rl_no_recent.setVisibility(View.GONE);
                    } else {

                        rl_no_recent.setVisibility(View.VISIBLE);

                    }
                    // initData runs after a successful reply even when the data array is empty, so
                    // the badge and an empty grid are still set up.
                    initData();

                } else {

                    rl_no_recent.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                Log.v("ShowView", e.toString());
            }
        }
        else if(tag.equals("Product_List"))
        {
            try {
                Log.v("ShowView","ProductList Response :"+jsonResponse.toString());
                if(jsonResponse.getString("success").equals("true"))
                {

                    // Keyword results carry their own category id. A parse error part way through
                    // keeps the items already appended and skips initDataKeyword.
                    JSONArray response_array=jsonResponse.getJSONArray("data");

                    for(int i=0;i<response_array.length();i++) {

                        JSONObject object = response_array.getJSONObject(i);
                        String product_id = object.getString("product_id");
                        String category_id = object.getString("category_id");
                        String sub_category_id = object.getString("sub_category_id");
                        String product_name = object.getString("name");
                        String description = object.getString("description");
                        String productprice = object.getString("price");
                        String image = object.getString("image");
                        String unit = object.getString("unit");
                        String multiplier = object.getString("title");
                        String weight = object.getString("weight");
                        String quantity = object.getString("quantity");

                        ChildProductList childProduct = new ChildProductList(product_id, category_id, product_name, description,
                                productprice, image, unit, multiplier, weight, "", "",
                                Integer.parseInt("0"), "false", quantity, sub_category_id
                        );
                        keyword_array.add(childProduct);

                    }


                    // Rebinds the keyword grid with the appended results and quantities taken from
                    // the cart database.
                    initDataKeyword();

                }


            } catch (Exception e) {

            }


        }
        else if(tag.equals("Sub_Category_List"))
        {

            try {
                Log.v("ShowView","ProductList Response :"+jsonResponse.toString());
                if(jsonResponse.getString("success").equals("true"))
                {

                    // Sub-category entries are appended to subcategory_array. An empty data array
                    // adds nothing, so the next category tab tap asks again.
                    JSONArray response_array=jsonResponse.getJSONArray("data");
                    Log.v("ShowView","size of:"+response_array.length());

                    if(response_array.length()>0)
                    {
                        for(int i=0;i<response_array.length();i++)
                        {

                            JSONObject object=response_array.getJSONObject(i);
                            String sub_category_id=object.getString("sub_category_id");
                            String name=object.getString("name");
                            String image=object.getString("image");

                            SubCategory category=new SubCategory(sub_category_id,
                                    name,image);

                            subcategory_array.add(category);

                        }
                    }

                    // A new adapter is created and set on every successful reply, so the grid
                    // shows the whole of subcategory_array.
                    subadapter=new ChooseSubCategoryAdapter(this);
                    category_gridview.setAdapter(subadapter);

                }

            } catch (Exception e) {
                Log.v("ShowView", e.toString());
            }

        }

    }

    // Sub category adapter
    class ChooseSubCategoryAdapter extends BaseAdapter {
        Context rcontext;

        ChooseSubCategoryAdapter(Context context) {
            this.rcontext = context;
        }

        @Override
        public int getCount() {
            // The row count follows subcategory_array, which only the Sub_Category_List reply adds
            // to.
            return subcategory_array.size();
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
            // Each row is inflated fresh, and convertView is not reused.
            View view = View.inflate(
                    SpecificProductList.this, R.layout.choose_category_item, null);
            ImageView imageview = (ImageView) view
                    .findViewById(R.id.iv_product_category);
            TextView tv_title= (TextView) view
                    .findViewById(R.id.tv_product_category);

            tv_title.setText(Constants.capEachWord(subcategory_array.get(position).getName()));
            // Uses the imageLoader field and options, so one of the init routines must have set
            // them before this grid draws.
            imageLoader.displayImage(
                    subcategory_array.get(position).getImage(), imageview, options);

            /* item click listener */
            view.setOnClickListener(new View.OnClickListener() {
                private MainProductList main_product;

                @Override
                public void onClick(View arg0) {

                    // Tapping a sub-category opens another instance of this screen for that
                    // sub-category's id and name, keeping the same store and opening position.
                    main_product = mainslists.get(getIntent().getExtras().getInt("position"));
                    Intent i = new Intent(SpecificProductList.this,
                            SpecificProductList.class);
                    i.putExtra("specific_product_id",
                            subcategory_array.get(position).getSub_category_id());
                    i.putExtra("specific_product_name",
                            subcategory_array.get(position).getName());
                    i.putExtra("store_id", store_id);
                    // The new screen gets the postal code from preferences under
                    // "store_postal_code", not the storepostal extra this screen was opened with.
                    i.putExtra("storepostal",
                            preferences.getString("store_postal_code", ""));
                    i.putExtra("store_name", store_name);
                    i.putParcelableArrayListExtra("mainslists", mainslists);
                    // "from" set to "subcategory" makes the new screen skip the search branch,
                    // open on the product grid, hide the breadcrumb row and fetch products for the
                    // given id.
                    i.putExtra("from","subcategory");
                    i.putExtra("position",getIntent().getExtras().getInt("position"));
                    i.putExtra("ss","plist");

                    // The new screen returns 103, so coming back reloads this screen's quantities.
                    startActivityForResult(i, 103);

                }
            });


            return view;

        }

    }


}
