/*
 * Shows a search screen over a store's catalogue that switches, by a toggle, between filtering
 * categories on the device and searching products on the server. onCreate reads the store and
 * token from the "instafresh" preferences, builds both adapters and fetches the category list. In
 * category mode each keystroke filters the cached categories; in product mode the Search label
 * sends the keyword to the server. Both requests come back through onTaskComplete, which parses
 * the JSON into ChildProductList items, stores them in the static lists and sets a fresh adapter
 * on the single ListView. Each adapter shows its own filtered copy, bolds the typed text in green,
 * and opens another screen when a row is tapped.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.threetogglebutton.ThreeStateToggleGray;
import com.meldaro.threetogglebutton.ToggleButton;
import com.meldaro.webservice.URL;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server responses reach this activity through onTaskComplete, because each VolleyRequest is built
 * with this activity as its listener.
 */
public class Autocomplete extends Activity implements RequestCompleteListener<JSONObject> {
    private static final String LOG_TAG = "KrewCal";
    /**
     * Static, and set in onCreate; the request builders and the row click handlers read them
     * later, so onCreate must run first.
     */
    private static SharedPreferences preferences;
    private static String store_id;
    /**
     * Raw product results of the latest search. onTaskComplete appends to this list, so it must be
     * replaced with an empty list before each product search.
     */
    static ArrayList<ChildProductList> resultList1 = null;
    /**
     * Categories from the latest category response. The category adapter's constructor and its
     * getsearches filter read from this list.
     */
    static ArrayList<ChildProductList> resultcategory = null;
    /**
     * Holds "Categories" or "Products", which the TextWatcher and the cancel/search click test.
     * When the toggle reports 0, it holds "0", which matches neither mode.
     */
    private String toggle_state = "Categories";
    private TextView shopsearches = null;
    private EditText autoCompView = null;
    private GooglePlacesAutocompleteAdapter productadapter = null;
    private CategoryAutocompleteAdapter categoryadapter = null;
    ListView listview_searchs = null;
    private String store_name;
    private String storepostal;
    private ArrayList<ChildProductList> array_childs;
    private ArrayList<MainProductList> arrlist;
    /**
     * The list the product adapter actually displays. Each GooglePlacesAutocompleteAdapter
     * constructor replaces it with a new copy of the list it is given.
     */
    private ArrayList<ChildProductList> resultproduct = new ArrayList<ChildProductList>();
    /**
     * One list shared by every CategoryAutocompleteAdapter. Each constructor clears and refills
     * it, so the newest adapter's data also replaces what any older one shows.
     */
    private ArrayList<ChildProductList> resultCategoryfilter = new ArrayList<ChildProductList>();
    private TextView tv_cancel;
    private RelativeLayout relativeLayout;
    ToggleButton.OnValueChangedListener changelistener = new ToggleButton.OnValueChangedListener() {
        @Override
        public void onValueChanged(int value) {
            // The raw value is stored first. Cases 1 and default overwrite it with a mode name;
            // case 0 leaves it as "0".
            toggle_state = String.valueOf(value);

            switch (value) {
                case 0:
                    break;
                case 1:
                    shopsearches.setText("Search by categories.");
                    tv_cancel.setText("Cancel");
                    System.out.println("size of 2 " + resultcategory);
                    // The mode and the new adapter are set before the text is cleared, so any
                    // filtering that the TextWatcher does for that change runs in category mode on
                    // the new adapter.
                    toggle_state = "Categories";
                    categoryadapter = new CategoryAutocompleteAdapter(Autocomplete.this, R.layout.search_list, resultcategory);
                    autoCompView.setText("");
                    Log.v("ShowView", "cate ");
                    listview_searchs.setVisibility(View.VISIBLE);
                    listview_searchs.setAdapter(categoryadapter);

                    categoryadapter.notifyDataSetChanged();
                    // The server is queried again only when no categories are cached; otherwise
                    // the cached list is reused.
                    if (resultcategory.size() == 0) {
                        categorylist();
                    }
                    break;
                default:
                    shopsearches.setText("Search by products.");
                    tv_cancel.setText("Search");
                    System.out.println("size of 1 " + resultList1);
                    toggle_state = "Products";
                    // Starts product mode with an empty result list, so the list stays blank until
                    // the user presses Search.
                    resultList1 = new ArrayList<ChildProductList>();
                    productadapter = new GooglePlacesAutocompleteAdapter(Autocomplete.this, R.layout.search_list, resultList1);
                    listview_searchs.setAdapter(productadapter);
                    relativeLayout.setVisibility(View.VISIBLE);
                    autoCompView.setText("");
                    listview_searchs.setVisibility(View.VISIBLE);

                    categoryadapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private ImageView back;
    private ThreeStateToggleGray toggle;

    @Override
    public void onBackPressed() {
        // Result code 103 is also returned by the cancel button in category mode, so the caller
        // sees the same result either way.
        Intent i = new Intent();
        // Set result
        setResult(103, i);
        // close activity
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; in the other
        // order this call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_screens);
        array_childs = new ArrayList<ChildProductList>();
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);

        // A missing key gives an empty string, which then goes into the request URLs as "store=".
        store_id = preferences.getString("store_id", "");

        store_name = preferences.getString("store_name", "");
        storepostal = preferences.getString("store_postal_code", "");

        relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);
        relativeLayout.setVisibility(View.VISIBLE);

        tv_cancel = (TextView) findViewById(R.id.textview_serachgroceries_cancel);
        shopsearches = (TextView) findViewById(R.id.shopsearches);
        shopsearches.setText("Search by categories.");

        listview_searchs = (ListView) findViewById(R.id.listview_searchs);
        toggle = (ThreeStateToggleGray) findViewById(R.id.search_buttons);
        toggle.setOnValueChangedListener(changelistener);

        // Kept only so that it can be passed on to SpecificProductList when a category row is
        // tapped.
        arrlist = getIntent().getParcelableArrayListExtra("Searchlist");

        // The static lists are reset here because they would otherwise still hold the data of an
        // earlier instance of this screen.
        resultList1 = new ArrayList<ChildProductList>();
        resultcategory = new ArrayList<ChildProductList>();
        productadapter = new GooglePlacesAutocompleteAdapter(this, R.layout.search_list, resultList1);

        categoryadapter = new CategoryAutocompleteAdapter(Autocomplete.this, R.layout.search_list, resultcategory);

        autoCompView = (EditText) findViewById(R.id.edittext__serachgroceries_searchs);
        // Must come after autoCompView is found, since categorylist reads its text; here that text
        // is still empty, so the request carries an empty keyword.
        categorylist();

        autoCompView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only category mode filters on each keystroke, and it does so on the device. Product
            // mode waits for the Search click, which calls the server.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (toggle_state.equals("Categories")) {
                    categoryadapter.getsearches(s.toString());
                }
            }
        });


        // cancel button
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // If no view has focus, getCurrentFocus returns null; the empty catch swallows the
                // resulting exception, so the click still goes on.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                // The same label acts as Cancel in category mode, where it closes the screen with
                // result 103, and as Search in product mode.
                if (toggle_state.equals("Categories")) {
                    Intent i = new Intent();
                    setResult(103, i);
                    finish();

                } else {
                    if (!autoCompView.getText().toString().equals("")) {
                        // A new empty list is required because onTaskComplete appends product
                        // results to resultList1.
                        resultList1 = new ArrayList<ChildProductList>();
                        productadapter.notifyDataSetChanged();
                        productlist();
                    } else {
                        // An empty keyword is rejected with a message, and no request is sent.
                        Constants.showMessage("Please enter Keyword", Autocomplete.this);
                    }
                }

            }
        });

    }

    /**
     * This api is used to get list of product
     */
    private void productlist() {
        // Only the keyword is encoded; for example, "ice cream" becomes "ice%20cream". The store
        // id and the token are joined in as they are.
        String url = URL.FILTER_PRODUCT_LIST.getUrl() + "?store=" + store_id + "&keyword="
                + Uri.encode(autoCompView.getText().toString()) + "&access_token=" + preferences.getString("access__token", "");

        // onTaskComplete checks for this same "Product_List" tag to choose the product parser.
        new VolleyRequest(Autocomplete.this, Autocomplete.this).makeRequest(Request.Method.GET, url, null, null, "",
                "Product_List", true);

    }

    /**
     * This api is used to get list of category
     */
    private void categorylist() {
        // Builds the same query as productlist but against the subcategory endpoint. The keyword
        // comes from the current search text.
        String url = URL.FILTER_SUBCATEGORY_LIST.getUrl() + "?store=" + store_id + "&keyword="
                + Uri.encode(autoCompView.getText().toString()) + "&access_token=" + preferences.getString("access__token", "");

        // Any tag other than "Product_List" is treated as a category response in onTaskComplete.
        new VolleyRequest(Autocomplete.this, Autocomplete.this).makeRequest(Request.Method.GET, url, null, null, "",
                "Category_List", true);

    }

    /**
     * Parses the response for the tag and updates the lists, the status text and the adapter. A
     * response whose "success" is not "true" is ignored, and the screen keeps its previous state.
     */
    @Override
    public void onTaskComplete(String tag, JSONObject result) {

        try {

            // Every tag other than this one falls through to the category parser in the else
            // branch.
            if (tag.equals("Product_List")) {
                Log.v("ShowView", "ProductList Response :" + result.toString());
                String success = result.getString("success");
                if (success.equals("true")) {
                    resultproduct = new ArrayList<ChildProductList>();
                    JSONArray jsonArray = result.getJSONArray("data");


                    for (int m = 0; m < jsonArray.length(); m++) {
                        JSONObject jsonObjectproduct = jsonArray.getJSONObject(m);

                        // getString throws JSONException for a missing key. The outer catch then
                        // stops the loop, leaving earlier items in resultList1 without rebuilding
                        // the adapter.
                        String product_id = jsonObjectproduct.getString("product_id");
                        String category_id = jsonObjectproduct.getString("category_id");
                        String sub_category_id = jsonObjectproduct.getString("sub_category_id");
                        String product_name = jsonObjectproduct.getString("name");
                        String description = jsonObjectproduct.getString("description");
                        String price = jsonObjectproduct.getString("price");
                        String product_image = jsonObjectproduct.getString("image");
                        String unit = jsonObjectproduct.getString("unit");
                        String title = jsonObjectproduct.getString("title");
                        String weight = jsonObjectproduct.getString("weight");
                        String product_quantity = jsonObjectproduct.getString("quantity");

                        // Product rows carry 0 in the integer slot, while category rows built
                        // below carry 1.
                        ChildProductList pr = new ChildProductList(product_id, category_id, product_name, description,
                                price, product_image, unit, title, weight, "", "",
                                Integer.parseInt("0"), "false", product_quantity, sub_category_id);
                        // Appends to the current resultList1; the list is not cleared here, so
                        // resetting it before the request is what keeps earlier results out.
                        resultList1.add(pr);

                    }

                    // With no matches, the list is hidden, relativeLayout is shown, and the
                    // message suggests trying the search in Categories.
                    if (resultList1.size() == 0) {
                        relativeLayout.setVisibility(View.VISIBLE);
                        shopsearches.setText("Unable to find "+autoCompView.getText().toString()+" in Products Section - Please try in Categories");
                        listview_searchs.setVisibility(View.GONE);

                    } else {

                          shopsearches.setText("Search by products.");
                        relativeLayout.setVisibility(View.GONE);
                        listview_searchs.setVisibility(View.VISIBLE);

                    }

                    // A new adapter is needed because the constructor is what copies resultList1
                    // into resultproduct, the list the rows are drawn from.
                    productadapter = new GooglePlacesAutocompleteAdapter(this, R.layout.search_list, resultList1);
                    listview_searchs.setAdapter(productadapter);
                }
            } else {
                Log.v("ShowView", "ProductList Response :" + result.toString());

                String success = result.getString("success");
                if (success.equals("true")) {
                    // Unlike the product list, the category list is replaced with each response
                    // rather than appended to.
                    resultcategory = new ArrayList<ChildProductList>();


                    JSONArray jsonArray = result.getJSONArray("data");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobjectinside = jsonArray.getJSONObject(i);


                        String parent_category_id = jobjectinside.getString("parent_category_id");
                        String sub_category_id = jobjectinside.getString("sub_category_id");
                        String name = jobjectinside.getString("name");

                        // A category row fills only the parent category id, the name and the
                        // subcategory id; the subcategory id is later sent on when the row is
                        // tapped.
                        ChildProductList cp = new ChildProductList("", parent_category_id, name, "",
                                "", "", "",
                                "", "", "", "",
                                Integer.parseInt("1"), "false", "", sub_category_id);
                        resultcategory.add(cp);
                    }

                    // With no categories, relativeLayout is shown with a general message in place
                    // of the list.
                    if (resultcategory.size() == 0) {
                        relativeLayout.setVisibility(View.VISIBLE);
                        shopsearches.setText("Shop from your favorite stores");
                        listview_searchs.setVisibility(View.GONE);
                    } else {
                        shopsearches.setText("Search by categories.");
                        relativeLayout.setVisibility(View.GONE);
                        listview_searchs.setVisibility(View.VISIBLE);
                    }
                    // The constructor copies resultcategory into the shared resultCategoryfilter,
                    // which is what the rows display.
                    categoryadapter = new CategoryAutocompleteAdapter(this, R.layout.search_list, resultcategory);

                    listview_searchs.setAdapter(categoryadapter);

                }
            }

        } catch (Exception e) {
            // Any parsing or view error is only printed; the lists and views keep whatever state
            // they had reached.
            System.out.println("exception  " + e.toString());

        }

    }

    /**
     * Shows product rows. The count and the items come from resultproduct, not from the list
     * handed to the ArrayAdapter superclass.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter<ChildProductList> {

        private int viewResourceId;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId, ArrayList<ChildProductList> resultsproductlist) {
            super(context, textViewResourceId, resultsproductlist);
            Log.v("KrewCalsize of adapter ", resultsproductlist.size() + "");
            // Copies the given list, so later filtering in getsearches can clear resultproduct
            // without changing resultList1.
            resultproduct = new ArrayList<ChildProductList>();
            viewResourceId = textViewResourceId;
            resultproduct.addAll(resultsproductlist);
        }

        @Override
        public int getCount() {
            // Returns 0 if reading the size throws.
            int count = 0;
            try {
                count = resultproduct.size();
            } catch (Exception e) {
            }

            return count;
        }

        @Override
        public ChildProductList getItem(int position) {
            return resultproduct.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses the recycled row when the ListView passes one in, and inflates a new row only
            // when it does not.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(viewResourceId, null);
            } else {
                view = convertView;
            }

            TextView textview_categoriesandproducts = (TextView) view.findViewById(R.id.textview_categoriesandproducts);
            try {

                // Finds the query case-insensitively. For example, the name "Fresh Milk" with the
                // query "mi" gives start 6 and end 8, so "Mi" is bolded.
                if (!autoCompView.getText().toString().equals("")) {

                    int start = resultproduct.get(position).getChild_name().toLowerCase(Locale.getDefault())
                            .indexOf(autoCompView.getText().toString().toLowerCase(Locale.getDefault()));
                    // end uses the length of the query as typed. If setSpan then gets a range past
                    // the text, it throws IndexOutOfBoundsException; the catch below leaves the
                    // row's previous text.
                    int end = start + autoCompView.getText().toString().length();

                    if (start != -1) {

                        Spannable spannable = new SpannableString(resultproduct.get(position).getChild_name());

                        // A single empty state set matches every view state, so the highlight
                        // colour applies whatever the row's state.
                        ColorStateList highlightColor = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#54D582")});
                        TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, android.graphics.Typeface.BOLD, -1, highlightColor, null);
                        spannable.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textview_categoriesandproducts.setText(spannable);
                    } else {
                        textview_categoriesandproducts.setText(resultproduct.get(position).getChild_name());
                    }
                } else {
                    textview_categoriesandproducts.setText(resultproduct.get(position).getChild_name());
                }
            } catch (IndexOutOfBoundsException i) {

            }
            // position is captured when the row is bound, and the item is read from resultproduct
            // only when the row is clicked.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Opens ProductDetail with the tapped product, the store details and the
                        // row position. The same position is sent as both "position" and "Id".
                        Intent listintet = new Intent(Autocomplete.this, ProductDetail.class);

                        listintet.putExtra("product_detail", resultproduct.get(position));
                        listintet.putExtra("store_id", store_id);
                        listintet.putExtra("store_name", store_name);
                        listintet.putExtra("storepostal", storepostal);
                        listintet.putExtra("cartcount", "");
                        listintet.putExtra("position", position);
                        listintet.putExtra("Id", position);
                        startActivity(listintet);
                    } catch (Exception e) {
                        Intent listintet = new Intent(Autocomplete.this, ProductDetail.class);
                        listintet.putExtra("product_detail", resultproduct.get(position));
                        listintet.putExtra("store_id", store_id);
                        listintet.putExtra("store_name", store_name);
                        listintet.putExtra("storepostal", storepostal);
                        listintet.putExtra("cartcount", "");
                        listintet.putExtra("position", position);
                        listintet.putExtra("Id", position);
                        startActivity(listintet);
                    }

                }
            });

            return view;
        }

        /**
         * Filters resultList1 into resultproduct by a case-insensitive substring match. For
         * example, "app" keeps "Apple" and "Pineapple" and drops "Grape".
         */
        public void getsearches(String charcter) {
            // The query is read from autoCompView, which replaces the argument, so the value
            // passed in has no effect.
            charcter = autoCompView.getText().toString().toLowerCase(Locale.getDefault());
            System.out.println("charcter.length()  " + charcter.length());
            if (charcter.length() == 0) {
                resultproduct.clear();
                resultproduct.addAll(resultList1);

                notifyDataSetChanged();
            } else {
                resultproduct.clear();
                for (ChildProductList wp : resultList1) {
                    if (wp.getChild_name().toLowerCase().contains(charcter.toLowerCase())) {
                        resultproduct.add(wp);
                    }
                }

            }
            // When nothing matches, the list is hidden and relativeLayout is shown in its place.
            if (resultproduct.size() == 0) {
                relativeLayout.setVisibility(View.VISIBLE);
                listview_searchs.setVisibility(View.GONE);

            } else {

                relativeLayout.setVisibility(View.GONE);
                listview_searchs.setVisibility(View.VISIBLE);

            }

            notifyDataSetChanged();
        }

    }

    /**
     * Shows category rows drawn from the shared resultCategoryfilter. Tapping a row opens that
     * subcategory's product list.
     */
    class CategoryAutocompleteAdapter extends ArrayAdapter<ChildProductList> {

        private int viewResourceId;

        public CategoryAutocompleteAdapter(Context context, int textViewResourceId, ArrayList<ChildProductList> resultsproductlist) {
            // The superclass gets resultList1, but getCount and getItem below read
            // resultCategoryfilter, so only the copied category list is shown.
            super(context, textViewResourceId, resultList1);
            viewResourceId = textViewResourceId;
            // Clearing the shared list in place, rather than replacing it, means any adapter still
            // holding it sees the new contents.
            resultCategoryfilter.clear();
            resultCategoryfilter.addAll(resultsproductlist);
        }

        @Override
        public int getCount() {
            // Returns 0 if reading the size throws.
            int count = 0;
            try {
                count = resultCategoryfilter.size();
            } catch (Exception e) {
            }

            return count;
        }

        @Override
        public ChildProductList getItem(int position) {
            return resultCategoryfilter.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(viewResourceId, null);
            } else {
                view = convertView;
            }
            final TextView textview_categoriesandproducts = (TextView) view.findViewById(R.id.textview_categoriesandproducts);
            try {
                // Highlights the match as in the product adapter; a match with start 0 bolds the
                // name from its first character.
                if (!autoCompView.getText().toString().equals("")) {
                    int start = resultCategoryfilter.get(position).getChild_name().toLowerCase(Locale.getDefault())
                            .indexOf(autoCompView.getText().toString().toLowerCase(Locale.getDefault()));
                    int end = start + autoCompView.getText().toString().length();

                    if (start != -1) {

                        Spannable spannable = new SpannableString(resultCategoryfilter.get(position).getChild_name());

                        ColorStateList cs = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#54D582")});
                        TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, android.graphics.Typeface.BOLD, -1, cs, null);
                        spannable.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textview_categoriesandproducts.setText(spannable);
                    } else {
                        textview_categoriesandproducts.setText(resultCategoryfilter.get(position).getChild_name());
                    }
                } else {
                    textview_categoriesandproducts.setText(resultCategoryfilter.get(position).getChild_name());
                }
            } catch (IndexOutOfBoundsException i) {

            }
            // Looks up the tapped category in resultCategoryfilter at click time, so the row opens
            // whatever item the current filter puts at that position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent listintet = new Intent(Autocomplete.this, SpecificProductList.class);
                    // The subcategory id, not the parent category id, is sent as the id of the
                    // list to open.
                    listintet.putExtra("specific_product_id", resultCategoryfilter.get(position).getSub_category_id());
                    listintet.putExtra("specific_product_name", resultCategoryfilter.get(position).getChild_name());
                    listintet.putExtra("store_id", store_id);
                    listintet.putExtra("storepostal", storepostal);
                    listintet.putExtra("store_name", store_name);
                    listintet.putParcelableArrayListExtra("mainslists", arrlist);
                    // Passes on the position this screen was started with; getInt returns 0 when
                    // that extra is absent.
                    listintet.putExtra("position", getIntent().getExtras().getInt("position"));
                    listintet.putExtra("ss", "plist");
                    // Started with request code 102.
                    startActivityForResult(listintet, 102);
                }
            });
            return view;
        }

        /**
         * Filters resultcategory into resultCategoryfilter by a case-insensitive substring match.
         * The TextWatcher calls it on every keystroke in category mode.
         */
        public void getsearches(String charcter) {
            charcter = autoCompView.getText().toString().toLowerCase(Locale.getDefault());

            // An empty query restores the full cached category list.
            if (charcter.length() == 0) {
                resultCategoryfilter.clear();
                resultCategoryfilter.addAll(resultcategory);
                notifyDataSetChanged();
            } else {
                resultCategoryfilter.clear();
                for (ChildProductList wp : resultcategory) {
                    if (wp.getChild_name().toLowerCase().contains(charcter.toLowerCase())) {
                        resultCategoryfilter.add(wp);
                    }
                }

            }
            // When nothing matches, the status text names the query and suggests searching in
            // Products instead.
            if (resultCategoryfilter.size() == 0) {

                shopsearches.setText("Unable to find "+autoCompView.getText().toString()+" in Categories Section - Please try in Products");
                relativeLayout.setVisibility(View.VISIBLE);
                listview_searchs.setVisibility(View.GONE);

            } else {

                shopsearches.setText("Search by categories.");
                relativeLayout.setVisibility(View.GONE);
                listview_searchs.setVisibility(View.VISIBLE);

            }

            notifyDataSetChanged();
        }
    }
}
