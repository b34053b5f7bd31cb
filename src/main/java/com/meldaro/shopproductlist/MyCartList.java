/*
 * Shows the cart saved in the local database as a swipeable list, lets the user change quantities,
 * delete one product or clear everything, and passes the cart to a checkout screen. onCreate opens
 * the database, then initView binds views and listeners, then initData loads each stored row into
 * cartarray and the index-aligned productcatergory list and builds the adapter. Quantity changes
 * and single deletes update the database and both lists, then getPrice re-reads the rows to
 * rebuild the total and item label. When checkout returns result 555 for request 555, the cart is
 * emptied and a completion panel replaces the list.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaro.R;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.helper.Databasehelper;
import com.meldaro.swipemenulistview.SwipeMenu;
import com.meldaro.swipemenulistview.SwipeMenuCreator;
import com.meldaro.swipemenulistview.SwipeMenuItem;
import com.meldaro.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MyCartList extends Activity {
    private TextView tv_nocart_msg, tv_center_note, tv_cart_checkout, tv_header_title,tv_complete_note,
            tv_complete_msg, tv_cartitem;
    private Button btn_start_shopping, btn_goto_shopping;
    private ImageView imageview_back,
            imageview_cart;
    private RelativeLayout rl_no_cart,
            rl_cart_list, cart_total,rl_order_completed;
    private SwipeMenuListView cart_list;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Created in initData only when the database returns at least one row, so it stays null when
     * the screen opens with an empty cart.
     */
    CartAdapter cartadapter = null;
    /**
     * In-memory copy of the cart rows; it is the adapter's data and is sent to checkout as a
     * parcelable list.
     */
    ArrayList<ChildProductList> cartarray = null;
    private Databasehelper myDbHelper;
    /**
     * Shared by initData and getPrice; each reassigns it, reads it and closes it before returning.
     */
    Cursor cursur_all = null;
    /**
     * Running sum of quantity times unit price, rounded to two decimals; sent to checkout as
     * total_price.
     */
    double totalprice = 0;
    /**
     * Kept as a field so the Yes and No handlers can dismiss the dialog they belong to.
     */
    AlertDialog alerts;
    private Dialog dialog;
    /**
     * Filled from each row in initData, so the last row read wins and the whole cart is treated as
     * one store; reused when saving quantity changes.
     */
    String store_id = "",store_name="";
    /**
     * Read from column 15 in the same loop, with the same last-row-wins rule as the store fields.
     */
    String postal_code = "";
    /**
     * One value from column 12 per cart row, at the same index as cartarray; add and update calls
     * read it by position, so every removal from cartarray must remove the same index here.
     */
    ArrayList<String> productcatergory = null;
    // ====================================================
    //           ============== Definition
    // ====================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycart_list);
        myDbHelper = new Databasehelper(this);
        // Images use the default product drawable while loading, for an empty URI and on failure,
        // and are cached in memory and on disk with rounded corners.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_product)
                .showImageForEmptyUri(R.drawable.default_product).showImageOnFail(R.drawable.default_product)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20, 10)).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(MyCartList.this));
        try {
            // createDatabase can throw IOException; it is turned into an Error, which ends the
            // activity, because the screen cannot run without its data.
            myDbHelper.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        myDbHelper.openDatabase();
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    // ====================================================
    //           ============== Initialisation
    // ====================================================
    private void initView() {
        rl_cart_list = (RelativeLayout) findViewById(R.id.rl_cart_list);
        rl_no_cart = (RelativeLayout) findViewById(R.id.rl_no_cart);
        cart_total = (RelativeLayout) findViewById(R.id.cart_total);
        rl_order_completed = (RelativeLayout) findViewById(R.id.rl_order_completed);
        tv_nocart_msg = (TextView) findViewById(R.id.tv_nocart_msg);
        tv_center_note = (TextView) findViewById(R.id.tv_center_note);
        btn_start_shopping = (Button) findViewById(R.id.btn_start_shopping);
        // Clearing the transformation method keeps the label as written, so the theme cannot
        // change it, for example to all capitals.
        btn_start_shopping.setTransformationMethod(null);
        tv_complete_note = (TextView) findViewById(R.id.tv_complete_note);
        tv_complete_msg = (TextView) findViewById(R.id.tv_complete_msg);
        btn_goto_shopping = (Button) findViewById(R.id.btn_goto_shopping);
        btn_goto_shopping.setTransformationMethod(null);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        cart_list = (SwipeMenuListView) findViewById(R.id.cart_list);
        imageview_back = (ImageView) findViewById(R.id.home);
        tv_cartitem = (TextView) findViewById(R.id.tv_cartitem);
        tv_cart_checkout = (TextView) findViewById(R.id.tv_cart_checkout);
        imageview_cart = (ImageView) findViewById(R.id.imageView_carticons);
        // The header cart slot shows a different icon here; tapping it offers to clear the whole
        // cart.
        imageview_cart.setImageResource(R.drawable.payment_icon);
        // Called last so every view the listeners refer to is already bound.
        setlistner();
    }

    void setlistner() {
        cart_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the single Delete item built by the menu creator in initData.
                switch (index) {
                    case 0:
                        // The database row goes first, then both lists lose the same position so
                        // they stay aligned before the adapter is told to redraw.
                        myDbHelper.deleteProductByid(cartarray.get(position).getProduct_id());
                        cartarray.remove(cartarray.get(position));
                        productcatergory.remove(position);
                        cartadapter.notifyDataSetChanged();
                        // After the last item is gone the list panel and clear icon are hidden and
                        // the empty-cart panel is shown.
                        if (cartarray.size() == 0) {
                            imageview_cart.setVisibility(View.GONE);
                            rl_cart_list.setVisibility(View.GONE);
                            rl_no_cart.setVisibility(View.VISIBLE);
                        }
                        // Recomputes the label from the database, which no longer holds the
                        // deleted row.
                        getPrice();
                        break;
                }
                return false;
            }
        });



        // All five views share one listener that branches on the clicked view's id.
        tv_cart_checkout.setOnClickListener(listeners);
        imageview_back.setOnClickListener(listeners);
        imageview_cart.setOnClickListener(listeners);
        btn_start_shopping.setOnClickListener(listeners);
        btn_goto_shopping.setOnClickListener(listeners);
    }
    // ====================================================
    //           ============== OnClick Listners
    // ====================================================
    View.OnClickListener listeners = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_goto_shopping:
                    // Opens the navigation screen with a "from" extra naming this screen, then
                    // closes this one.
                    Intent nav = new Intent(MyCartList.this, NavigationActivity.class);
                    nav.putExtra("from", "MyCartList");
                    startActivity(nav);
                    finish();
                    break;
                case R.id.btn_start_shopping:
                    // The start-shopping button, the header back icon and onBackPressed all set
                    // result 103 and finish, so the caller gets the same code for each way out.
                    Intent backTwo = new Intent();
                    setResult(103, backTwo);
                    finish();
                    break;
                case R.id.home:
                    Intent homes = new Intent();
                    setResult(103, homes);
                    finish();
                    break;
                case R.id.tv_cart_checkout:
                    // Sends the store fields, the total and the cart list; request code 555 is the
                    // one onActivityResult checks for a completed order.
                    Intent intent = new Intent(MyCartList.this, CheckoutScreen.class);
                    intent.putExtra("store_id", store_id);
                    intent.putExtra("storepostal", postal_code);
                    intent.putExtra("total_price", totalprice);
                    intent.putParcelableArrayListExtra("cart_array", cartarray);
                    intent.putExtra("store_name", store_name);
                    startActivityForResult(intent, 555);
                    break;
                case R.id.imageView_carticons:
                    // Asks for confirmation before clearing, and the dialog can also be dismissed
                    // by tapping outside it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyCartList.this);
                    builder.setMessage(Html
                            .fromHtml("Do you wish to remove all products from the basket?"));
                    builder.setTitle(Html.fromHtml("<font color='#000000'>Alert</font>"));

                    builder.setCancelable(true);
                    builder.setPositiveButton(Html.fromHtml("<font color='#000000'>Yes</font>"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes empties the database table and the in-memory list,
                                    // redraws, and switches to the empty-cart panel.
                                    myDbHelper.clear_ProductTable();
                                    cartarray.clear();
                                    cartadapter.notifyDataSetChanged();
                                    imageview_cart.setVisibility(View.GONE);
                                    rl_cart_list.setVisibility(View.GONE);
                                    rl_no_cart.setVisibility(View.VISIBLE);
                                    // alerts is assigned below before show, so it already holds
                                    // this dialog when either button is tapped.
                                    alerts.dismiss();
                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#000000'>No</font>"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alerts.dismiss();
                                }
                            });

                    alerts = builder.create();
                    alerts.show();

                    alerts.getContext().getResources()
                            .getIdentifier("titleDivider", "id", "android");

                    break;
                default:
                    break;
            }
        }
    };

    // ====================================================
    //           ============== Initialisation
    // ====================================================
    private void initData() {
        // Both lists are rebuilt from scratch so they start with the same length and order.
        productcatergory = new ArrayList<String>();
        cartarray = new ArrayList<ChildProductList>();

        // Columns are read by fixed index, so these reads depend on the column order of the query
        // behind getAllProducts.
        cursur_all = myDbHelper.getAllProducts();
        if (cursur_all.getCount() > 0) {
            if (cursur_all.moveToFirst()) {
                do {
                    String product_id = cursur_all.getString(0);
                    String child_name = cursur_all.getString(2);
                    String weight = cursur_all.getString(3);
                    String unit = cursur_all.getString(4);
                    String price = cursur_all.getString(5);
                    String image = cursur_all.getString(6);
                    String description = cursur_all.getString(7);
                    String brand = cursur_all.getString(8);
                    // vegcolor is column 10 and qty column 9; they are read out of index order.
                    String vegcolor = cursur_all.getString(10);
                    String qty = cursur_all.getString(9);
                    String store_price = cursur_all.getString(11);
                    String image_two = cursur_all.getString(14);
                    // Store name, store id and postal code are overwritten on each row, so the
                    // values kept are those of the last row.
                    store_name = cursur_all.getString(13);
                    store_id = cursur_all.getString(1);
                    postal_code = cursur_all.getString(15);
                    Log.v("LogView","image image : "+postal_code);
                    // Adds quantity times price for this row; for qty "2" and price "3.50" that is
                    // 7.0. A qty that is not integer text throws NumberFormatException.
                    totalprice += (Integer.parseInt(qty) * (Double.valueOf(price)));
                    // Three constructor arguments get empty strings because no column supplies
                    // them here.
                    ChildProductList childproductlist = new ChildProductList(product_id, child_name,
                            weight,
                            unit, price, image, description, brand, vegcolor, "", "",
                            Integer.parseInt(qty), store_price, image_two, "");
                    cartarray.add(childproductlist);
                    // The column 12 value is kept beside the bean, not inside it, because it is
                    // needed later for add and update calls.
                    productcatergory.add(cursur_all.getString(12));

                }
                while (cursur_all.moveToNext());
                Log.v("LogView","postal_code: "+postal_code);
            }
            // The adapter reads cartarray directly, so it is only built after the loop has filled
            // it.
            cartadapter = new CartAdapter(this);
            cart_list.setAdapter(cartadapter);
            // US symbols force '.' as the decimal separator, so Double.valueOf can parse the text
            // in any device locale; "#.##" keeps at most two decimals and drops trailing zeros, so
            // 7.456 becomes 7.46 and 7.5 stays 7.5.
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            totalprice = Double.valueOf(df.format(totalprice));
            // The count is the number of rows, not the sum of quantities: rows with quantities 3
            // and 1 show "2 Items".
            tv_cartitem.setText(Html.fromHtml("<i>" + cursur_all.getCount() + " Items /</i>"
                    + " <b>Total Cost \u0408 " + totalprice + "</b>"));
            // Each row gets one grey Delete item 78dp wide, converted to pixels by dp2px.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#AAAAAA")));
                    deleteItem.setWidth(dp2px(78));
                    deleteItem.setTitle("Delete");
                    deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
                    deleteItem.setTitleSize(15);
                    menu.addMenuItem(deleteItem);
                }
            };
            cart_list.setMenuCreator(creator);

        } else {
            imageview_cart.setVisibility(View.GONE);
            rl_cart_list.setVisibility(View.GONE);
            rl_no_cart.setVisibility(View.VISIBLE);
        }
        // The cursor is closed only after its count has been used in the label.
        cursur_all.close();
        tv_header_title.setText("My Cart");

        // Each typeface is loaded again from the assets for every view it is applied to.
        tv_cartitem.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_cart_checkout.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_nocart_msg.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_center_note.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        btn_start_shopping.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));

        tv_complete_note.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        tv_complete_msg.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        btn_goto_shopping.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
    }
    // ====================================================
    //           ============== Price Calculation
    // ====================================================
    private void getPrice() {

        // The total is rebuilt from the database rows, not from cartarray, so it reflects whatever
        // was last written.
        totalprice = 0;
        cursur_all = myDbHelper.getAllProducts();
        if (cursur_all.getCount() > 0) {
            if (cursur_all.moveToFirst()) {
                do {
                    String price = cursur_all.getString(5);
                    String qty = cursur_all.getString(9);
                    // Same column indexes as initData: price is column 5 and qty is column 9.
                    totalprice += (Integer.parseInt(qty) * (Double.valueOf(price)));
                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    // Rounding happens after each addition, so the running total never carries
                    // more than two decimals: 2 × 1.25 gives 2.5, then adding 1 × 0.333 gives
                    // 2.833, which is stored as 2.83.
                    totalprice = Double.valueOf(df.format(totalprice));
                } while (cursur_all.moveToNext());
            }
        }
        // Unlike initData this always prints two decimals, formatted with the device's default
        // locale; the count is still the number of rows.
        tv_cartitem.setText(Html.fromHtml("<i>" + cursur_all.getCount() + " Items /</i>"
                + " <b>Total Cost \u0408 " + String.format("%.2f", totalprice) + "</b>"));
        cursur_all.close();
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen, truncating; 78dp
     * at density 2.0 gives 156.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }
    // ====================================================
    //           ============== Activity result
    // ====================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 555 for request 555 counts as a completed order; any other result
        // leaves the cart unchanged.
        if (requestCode == 555 && resultCode == 555) {
            Log.v("LogView","After Success 555");
            tv_header_title.setText("Order Completed");
            // The order is done, so the stored cart, the list and the adapter are emptied before
            // the panels change.
            myDbHelper.clear_ProductTable();
            cartarray.clear();
            cartadapter.notifyDataSetChanged();
            imageview_cart.setVisibility(View.GONE);
            rl_cart_list.setVisibility(View.GONE);
            rl_no_cart.setVisibility(View.GONE);
            // The back icon is hidden, so from here the user leaves by the system back button or
            // by the go-to-shopping button.
            imageview_back.setVisibility(View.GONE);
            imageview_cart.setVisibility(View.GONE);
            rl_order_completed.setVisibility(View.VISIBLE);
        }else{
            Log.v("LogView","On Back Press");
        }
    }
    // ====================================================
    //           ============== Backpressed
    // ====================================================
    @Override
    public void onBackPressed() {
        // Returns result 103 to the caller, the same code the header back icon uses.
        Intent backTwo = new Intent();
        setResult(103, backTwo);
        finish();
    }
    // ====================================================
    //           ============== Inner class
    // ====================================================
    class CartAdapter extends BaseAdapter {
        Context rcontext;

        CartAdapter(Context context) {
            rcontext = context;
        }

        @Override
        public int getCount() {
            // The count follows cartarray, which is why every change to that list is followed by
            // notifyDataSetChanged.
            return cartarray.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; the handlers read cartarray by index
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                LayoutInflater cartlist_inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = cartlist_inflater.inflate(R.layout.cart_list_item, null);
            }
            ImageView img_cart_list = (ImageView) convertView.findViewById(R.id.img_cartlist);
            TextView
                    tv_cart_title = (TextView) convertView.findViewById(R.id.tv_cart_name),
                    tv_cart_gram = (TextView) convertView.findViewById(R.id.tv_cart_gram),
                    tv_cart_price = (TextView) convertView.findViewById(R.id.tv_cart_price);
            final TextView tv_cart_count = (TextView) convertView.findViewById(R.id.tv_cart_count);
            final ImageView
                    img_cart_add = (ImageView) convertView.findViewById(R.id.img_cart_add),
                    img_cart_sub = (ImageView) convertView.findViewById(R.id.img_cart_sub);

            convertView.setId(position);
            convertView.setTag(position);

            img_cart_add.setTag(position);
            img_cart_sub.setTag(position);

            // Row typefaces are loaded from assets each time a row is bound.
            tv_cart_title.setTypeface(Typeface.createFromAsset(getAssets(),
                    "PROXIMANOVA-REGULAR.OTF"));
            tv_cart_gram.setTypeface(Typeface.createFromAsset(getAssets(),
                    "PROXIMANOVA-REGULAR.OTF"));
            tv_cart_price.setTypeface(Typeface.createFromAsset(getAssets(),
                    "PROXIMANOVA-REGULAR.OTF"));
            tv_cart_count.setTypeface(Typeface.createFromAsset(getAssets(),
                    "PROXIMANOVA-SEMIBOLD.OTF"));

            tv_cart_title.setText(cartarray.get(position).getChild_name());
            try {
                // "NA" and "-" both show "-"; any other weight is parsed as a float and shown with
                // two decimals and its unit, so "500" with "g" becomes "500.00 g". A null weight
                // or unparsable text falls into the catch and also shows "-".
                if(cartarray.get(position).getWeight().equals("NA")){
                    tv_cart_gram.setText("-");
                }else {
                    if (cartarray.get(position).getWeight().equals("-")) {
                        tv_cart_gram.setText("-");
                    } else {

                        tv_cart_gram.setText(String.format("%.2f", Float.parseFloat(cartarray.get(position).getWeight())) + " " + cartarray.get(position).getUnit());
                    }
                }
            }
            catch (Exception e){
                tv_cart_gram.setText("-");
            }
            // Line price is quantity times unit price computed as a float: quantity 3 at "1.10"
            // shows 3.30.
            tv_cart_price.setText("\u0408 " + String.format("%.2f", Double.valueOf(cartarray.get(position).getQuantity() * Float.parseFloat(cartarray.get(position).getPrice()))));
            tv_cart_count.setText("" + cartarray.get(position).getQuantity());

            // Loads the image asynchronously with the placeholder, caching and rounded options set
            // in onCreate.
            imageLoader.displayImage(cartarray.get(position).getImage(), img_cart_list, options);

            img_cart_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDbHelper.getAllProducts().close();
                    // The bean and the visible counter are updated before the database write, so
                    // the saved row carries the new quantity.
                    int count = cartarray.get(position).getQuantity();
                    count++;
                    tv_cart_count.setText("" + count);
                    cartarray.get(position).setQuantity(count);
                    // Zero matching rows means the product is not stored yet and is inserted with
                    // the store fields and its category; otherwise each matching row is updated
                    // with the bean's new quantity.
                    Cursor c = myDbHelper.getProductStoreByid(cartarray.get(position).getProduct_id());
                    System.out.println("c.get  " + c.getCount());
                    if(c.getCount()==0) {
                        System.out.println("Saved store id ADD: "+ store_id);
                        boolean bool = myDbHelper.addProduct(cartarray.get(position), store_id,productcatergory.get(position),store_name,postal_code);
                        System.out.println("bool  " + bool);
                        c.close();
                    }else {

                        if (c.moveToFirst()) {
                            do {
                                String id = c.getString(1);
                                System.out.println("idd   " + id);
                                System.out.println("=======   " + cartarray.get(position).getQuantity());
                                myDbHelper.updateproduct(cartarray.get(position), store_id,productcatergory.get(position),store_name,postal_code);
                            } while (c.moveToNext());

                        }
                        c.close();
                    }
                    // The total is recalculated from the database, then the list redraws with the
                    // new row price.
                    getPrice();
                    cartadapter.notifyDataSetChanged();
                }
            });
            img_cart_sub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int count = cartarray.get(position).getQuantity();
                    // A count already at zero is ignored, so quantities never go negative.
                    if (count > 0) {
                        count--;
                        cartarray.get(position).setQuantity(count);
                        tv_cart_count.setText(String.valueOf(count));
                        Cursor c = myDbHelper.getProductStoreByid(cartarray.get(position).getProduct_id());
                        System.out.println("c.get  " + c.getCount());
                        if (c.moveToFirst()) {
                            do {
                                String id = c.getString(0);
                                System.out.println("idd   " + id);
                                // Reaching zero removes the product: the database row first, then
                                // the same index from both lists, and the empty-cart panel appears
                                // if nothing is left.
                                if (count == 0) {
                                    myDbHelper.deleteProductByid(cartarray.get(position).getProduct_id());
                                    cartarray.remove(cartarray.get(position));
                                    productcatergory.remove(position);
                                    if (cartarray.size() == 0) {
                                        imageview_cart.setVisibility(View.GONE);
                                        rl_cart_list.setVisibility(View.GONE);
                                        rl_no_cart.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    System.out.println("Saved store id SUB: "+ store_id);
                                    // A count above zero just saves the lowered quantity with the
                                    // same store fields and category.
                                    myDbHelper.updateproduct(cartarray.get(position), store_id,productcatergory.get(position),store_name,postal_code);
                                }
                            } while (c.moveToNext());
                        }
                        // The total and the list are refreshed, and the lookup cursor is closed
                        // last.
                        getPrice();
                        cartadapter.notifyDataSetChanged();
                        c.close();
                    }
                }
            });


            return convertView;
        }

    }

}
