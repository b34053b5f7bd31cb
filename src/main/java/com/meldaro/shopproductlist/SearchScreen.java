/*
 * Lets the user filter a list of categories handed over by the caller and, once a product reply
 * arrives, a list of products, then opens a detail screen for the tapped row. onCreate reads the
 * categories from the intent and the store id, name and postal code from the instafresh
 * preferences, then binds a category adapter. Each change to the text in et_searchs calls
 * getsearches on whichever adapter the list view currently holds. onTaskComplete parses a
 * Sub_Product_List reply into array_childs and swaps in a product adapter, after which typing
 * filters products instead. Both adapters keep their own filtered copy and show r in place of the
 * list when nothing matches.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.threetogglebutton.ThreeStateToggleGray;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchScreen extends Activity implements RequestCompleteListener<JSONObject> {

    /**
     * value records the category position last opened through the assigned-and-enabled branch;
     * valuet records the product position last tapped.
     */
    int value = 0, valuet = 0;
    //VARIABLE FOR CHECKING THE LIST
    ArrayList<MainProductList> arrlist = null;
    /**
     * Products from the latest Sub_Product_List reply; SearchAdapter copies it when built and
     * refilters against the current list on each search.
     */
    ArrayList<ChildProductList> array_childs = null;
    /**
     * storepostal is filled from the instafresh preferences in onCreate, with an empty string when
     * the key is absent, and is forwarded unchanged to every detail screen opened from here.
     */
    private String storepostal = "", Keyword = "";
    String store_id, store_name;
    ThreeStateToggleGray toggle = null;
    String toggle_state = "Products";

    SharedPreferences.Editor e;
    /**
     * Null until a product reply arrives, so until then the text watcher's identity check against
     * the list's adapter fails and typing goes to the category adapter.
     */
    SearchAdapter search_products;
    private EditText et_searchs;
    private TextView tv_cancel, textview_searchs, textsearchs;

    SharedPreferences preferences;

    ListView listsview;
    SearchsCategories search_categories;

    RelativeLayout r;
    ImageView imageview_searchs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window when the keyboard opens keeps the lower rows of the list above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.search_screens);
        et_searchs = (EditText) findViewById(R.id.edittext__serachgroceries_searchs);
        r = (RelativeLayout) findViewById(R.id.relativelayout);
        listsview = (ListView) findViewById(R.id.listview_searchs);

        arrlist = new ArrayList<>();


        // Both branches read the categories from the Searchlist extra; the tag extra must be
        // present because equals is called on it.
        if (getIntent().getStringExtra("tag").equals("plist")) {


            arrlist = getIntent().getParcelableArrayListExtra("Searchlist");

        } else {

            arrlist = getIntent().getParcelableArrayListExtra("Searchlist");
        }
        array_childs = new ArrayList<>();


        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        store_id = preferences.getString("store_id", "");
        store_name = preferences.getString("store_name", "");
        storepostal = preferences.getString("store_postal_code", "");


        // With no categories handed over, r is shown in place of the list from the start.
        if (arrlist.size() == 0) {


            r.setVisibility(View.VISIBLE);
            listsview.setVisibility(View.GONE);

        }

        // The category adapter copies arrlist in its constructor, so it must be built after
        // arrlist is loaded.
        search_categories = new SearchsCategories(this);
        listsview.setAdapter(search_categories);
        // Typing filters the list shown: the products once a product reply arrived, else the
        // categories.
        et_searchs.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listsview.getAdapter() == search_products) {
                    search_products.getsearches(s.toString());
                } else {
                    search_categories.getsearches(s.toString());
                }
            }
        });


        try {

            // Hides the keyboard on entry; any failure from the input service is caught and
            // ignored.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(et_searchs.getWindowToken(), 0);

        } catch (Exception e) {

        }
    }


    /**
     * Adapter over categories: mainarray is the filtered copy that rows and clicks index into,
     * while arrlist stays the full source that each search filters again.
     */
    public class SearchsCategories extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<MainProductList> mainarray = new ArrayList<MainProductList>();
        class ViewHolder {
            TextView viewcategory;

        }

        public SearchsCategories(Context p) {
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mainarray.addAll(arrlist);
        }

        @Override
        public int getCount() {

            return mainarray.size();
        }


        @Override
        public Object getItem(int position) {
            // getItem returns the position itself and getItemId a constant 0; rows and clicks
            // reach their data through mainarray instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so the holder only
            // groups the one text view for this call.
            final SearchsCategories.ViewHolder holder = new SearchsCategories.ViewHolder();
            View view = inflater.inflate(R.layout.serach___list, null);
            holder.viewcategory = (TextView) view.findViewById(R.id.textview_categoriesandproducts);
            holder.viewcategory.setText(mainarray.get(position).getMain_name());


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Log.v("ShowView", "Category Size : " + mainarray.get(position).getChild_product_array().size());

                    // An empty isAssigned opens the category directly; "1" opens it unless
                    // isDisabled is "1"; any other value shows the unavailable message. For
                    // example isAssigned "1" with isDisabled "0" opens SpecificProductList under
                    // request code 102.
                    if (!mainarray.get(position).getMain_isAssigned().equals("")) {

                        if (mainarray.get(position).getMain_isAssigned().equals("1")) {

                            if (mainarray.get(position).getMain_isDisabled().equals("1")) {

                                Constants.showMessage("Category Not Available", SearchScreen.this);

                            } else {

                                value = position;

                                Intent intent = new Intent(SearchScreen.this, SpecificProductList.class);
                                intent.putExtra("specific_product", mainarray.get(position));
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("store_name", store_name);
                                intent.putExtra("storepostal", storepostal);
                                intent.putExtra("cartcount", "");
                                // position indexes the filtered mainarray, so after typing it can
                                // differ from the category's index in arrlist.
                                intent.putExtra("position", position);
                                intent.putExtra("ss", "searchs");
                                intent.putExtra("mes", "on");
                                startActivityForResult(intent, 102);

                            }
                        } else {

                            Constants.showMessage("Category Not Available", SearchScreen.this);

                        }

                    } else {

                        Intent intent = new Intent(SearchScreen.this, SpecificProductList.class);
                        intent.putExtra("specific_product", mainarray.get(position));
                        intent.putExtra("store_id", store_id);
                        intent.putExtra("store_name", store_name);
                        intent.putExtra("storepostal", storepostal);
                        intent.putExtra("cartcount", "");
                        intent.putExtra("position", position);
                        intent.putExtra("ss", "searchs");
                        intent.putExtra("mes", "on");
                        startActivityForResult(intent, 102);
                    }

                }

            });


            return view;
        }


        /**
         * The filter text is read from et_searchs, lower-cased with the default locale, and
         * matched as a substring of each lower-cased category name. Typing "Mil" gives "mil",
         * which keeps a name such as "Milk & Eggs"; empty text restores every category.
         */
        public void getsearches(String keyword) {

            String charText = et_searchs.getText().toString().toLowerCase(Locale.getDefault());


            // Clearing first means each call rebuilds from arrlist, so deleting characters widens
            // the match again.
            mainarray.clear();

            if (charText.length() == 0) {

                r.setVisibility(View.GONE);
                listsview.setVisibility(View.VISIBLE);
                mainarray.addAll(arrlist);

            } else {

                for (MainProductList wp : arrlist) {

                    if (wp.getMain_name().toLowerCase().contains(charText.toLowerCase())) {

                        r.setVisibility(View.GONE);
                        listsview.setVisibility(View.VISIBLE);
                        mainarray.add(wp);

                    }

                }
            }

            // No match, or no categories at all, swaps r in for the list, undoing the visibility
            // set by any earlier match.
            if (mainarray.size() == 0) {

                r.setVisibility(View.VISIBLE);
                listsview.setVisibility(View.GONE);

            }

            notifyDataSetChanged();

        }

    }


    /**
     * Adapter over products, built like the category adapter: childsarray is the filtered copy
     * taken from array_childs at construction, and each search refilters from the current
     * array_childs.
     */
    public class SearchAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<ChildProductList> childsarray = new ArrayList<ChildProductList>();
        Context rcontext;

        SearchAdapter(Context p) {
            rcontext = p;
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            childsarray.addAll(array_childs);
        }

        @Override
        public int getCount() {

            return childsarray.size();
        }


        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Unlike the category rows, an existing convertView is reused and only its text and click
         * listener are replaced.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (convertView == null) {

                view = inflater.inflate(R.layout.search_list, null);

            }

            TextView tv = (TextView) view.findViewById(R.id.textview_categoriesandproducts);
            tv.setText(childsarray.get(position).getChild_name());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    valuet = position;
                    Intent intent = new Intent(SearchScreen.this, ProductDetail.class);
                    // The first category in arrlist is sent as store_detail for every product, so
                    // this needs at least one category handed over; position is the index in the
                    // filtered childsarray and is sent under both position and Id.
                    intent.putExtra("store_detail", arrlist.get(0));
                    intent.putExtra("product_detail", childsarray.get(position));
                    intent.putExtra("store_id", store_id);
                    intent.putExtra("store_name", store_name);
                    intent.putExtra("storepostal", storepostal);
                    intent.putExtra("cartcount", "");
                    intent.putExtra("position", position);
                    intent.putExtra("Id", position);
                    startActivityForResult(intent, 101);
                }
            });

            return view;

        }

        /**
         * Same filtering as the category search, applied to product names: text from et_searchs,
         * lower-cased, substring match, with empty text restoring all products and no match
         * showing r.
         */
        public void getsearches(String keyword) {

            String charText = et_searchs.getText().toString().toLowerCase(Locale.getDefault());


            childsarray.clear();

            if (charText.length() == 0) {

                r.setVisibility(View.GONE);
                listsview.setVisibility(View.VISIBLE);
                childsarray.addAll(array_childs);

            } else {

                for (ChildProductList wp : array_childs) {

                    if (wp.getChild_name().toLowerCase().contains(charText.toLowerCase())) {

                        r.setVisibility(View.GONE);
                        listsview.setVisibility(View.VISIBLE);
                        childsarray.add(wp);

                    }

                }
            }

            if (childsarray.size() == 0) {

                r.setVisibility(View.VISIBLE);
                listsview.setVisibility(View.GONE);

            }

            notifyDataSetChanged();

        }


    }

    @Override
    public void onTaskComplete(String requestTag, JSONObject response) {

        // array_childs is replaced before the status check, so a reply that is not "true" leaves
        // it empty. A missing key throws; the catch logs it and keeps the entries parsed so far.
        // A "true" reply gets a new product adapter, which copies this list, filtered by the text
        // already typed.
        if (requestTag.equals("Sub_Product_List")) {

            try {

                Log.v("ShowView", "ProductList Response :" + response.toString());

                String status = response.getString("success");
                array_childs = new ArrayList<ChildProductList>();
                if (status.equals("true")) {


                    JSONArray jsonarray = response.getJSONArray("data");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject childobj = jsonarray.getJSONObject(i);
                        ChildProductList childproduct = null;


                        String product_id = childobj.getString("product_id");
                        String category_id = childobj.getString("category_id");
                        String sub_category_id = childobj.getString("sub_category_id");
                        String name = childobj.getString("name");
                        String description = childobj.getString("description");
                        String price = childobj.getString("price");
                        String image = childobj.getString("image");
                        String unit = childobj.getString("unit");
                        String title = childobj.getString("title");
                        String weight = childobj.getString("weight");
                        String instock = childobj.getString("quantity");


                        // Fields the reply does not carry get fixed values: two empty strings, a
                        // count of 0 and the flag "false"; the quantity key is passed in as the
                        // stock value.
                        childproduct = new ChildProductList(product_id, category_id, name, description, price, image, unit, title, weight, "", "", Integer.parseInt("0"), "false", instock, sub_category_id);
                        array_childs.add(childproduct);


                    }

                    search_products = new SearchAdapter(SearchScreen.this);
                    listsview.setAdapter(search_products);
                    search_products.getsearches(et_searchs.getText().toString());

                }


            } catch (Exception e) {


                Log.v("ShowView", e.toString());

            }
        }
    }

    /**
     * Results from the detail screens, under request codes 101 and 102, are not acted on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onBackPressed() {

        Intent i = new Intent();
        // Back returns result code 103 with an empty intent, whatever was opened from this screen.
        setResult(103, i);
        finish();
    }
}
