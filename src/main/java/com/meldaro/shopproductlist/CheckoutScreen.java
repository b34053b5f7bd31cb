/*
 * Checkout screen that gathers a card, a delivery address and an optional tip, shows the running
 * total and posts the order to the server. onCreate restores any saved card and address from
 * shared preferences before initView reads them, and initData reads the cart, store and total from
 * the launching intent before callchargesapi uses the store id. Server replies come back through
 * onTaskComplete, routed by tag: DELIVERCHARGES adds the delivery charge, and CHECKOUT finishes
 * the screen or shows an error. The card and address can be replaced by results from other screens
 * in onActivityResult. The fields total_price, dilvercharges and parsed are shared by the tip
 * watcher, the charge response and checkOut.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldaro.R;
import com.meldaro.beanclass.Address;
import com.meldaro.beanclass.Cards;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutScreen extends Activity implements RequestCompleteListener<JSONObject> {

    /**
     * Request code used when opening SelectPayment; onActivityResult accepts a card result only
     * when this code comes back with RESULT_OK. The address screen uses request code 2 instead.
     */
    final int REQUESTCODE = 5500;
    // declaring view variable
    private ImageView home, imageView_carticons;
    private ImageLoader imageLoader;
    private LinearLayout ll_address_added;
    private ImageView cards;
    private RelativeLayout rl_add_address, card_layout, rl_creditcard, rl_paypal, hidden_rl;
    private TextView tv_card_name, tv_header_title, tv_billing, tv_shipping_value, tv_make_payment, tv_shipping, tv_address_value, tv_change_add, tv_total, tv_tax_value, tv_total_value, tv_email_value, tv_address, tv_add_address, tv_creditcard, tv_add_card, textview_checkouts_review, tv_pay_with, tv_tip, tv_tax;
    private DisplayImageOptions options;
    private EditText edit_tip, edit_vouchercode;
    private Button btn_code_apply, tv_tips;
    /**
     * Last tip read from the tip field, parsed with the default locale's number format; it becomes
     * 0.0 when the text cannot be parsed. checkOut sends this value as the tip.
     */
    double parsed;

    // declaring class variable
    private SharedPreferences preferences;
    /**
     * cartid holds the chosen card's id and is sent as card_id. customerid is sent as the customer
     * id, and while it is empty the payment button only asks the user to select a card.
     */
    private String cartid = "", customerid = "", last4 = "", expmonth = "", expyear = "", brand, name = "", country = "";
    private Cards defaultcard;
    private Address sh_address;
    /**
     * Filled from the intent extra cart_array in initData; both the order's product list and the
     * review dialog's rows read from it.
     */
    private ArrayList<ChildProductList> cartarray = null;
    /**
     * Login data restored in initData; email, firstname, lastname and access_token are read from
     * it.
     */
    private JSONObject user_info = new JSONObject();
    /**
     * Starts as the intent's total, has the delivery charge added when DELIVERCHARGES answers, and
     * is rebuilt by the tip watcher from the intent total plus dilvercharges plus the tip.
     */
    private double total_price;
    /**
     * storepostal is JSON array text listing the store's postcodes; the payment click parses it
     * and matches the delivery postcode against it.
     */
    private String store_id = "", st_tips = "", storepostal = "";
    /**
     * Filled from the saved address or from the address screen's result. Payment needs firstname,
     * address_1, phone, city and postcode to be non-empty; shipping_lastname and shipping_country
     * are only set by the address screen's result code 2.
     */
    private String shipping_fistname = "", shipping_lastname = "", shipping_address_1 = "", shipping_phone_no = "", shipping_city = "", shipping_postcode = "", shipping_country = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows in the review dialog show default_product while loading, for an empty URI and on
        // failure, with images cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_product)
                .showImageForEmptyUri(R.drawable.default_product)
                .showImageOnFail(R.drawable.default_product)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised here, before ordersAdapter can call displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(CheckoutScreen.this));
        setContentView(R.layout.checkout_screen);

        Gson gson = new Gson();
        Type type;
        // A card stored as JSON under card_detail becomes defaultcard. When nothing is stored,
        // defaultcard stays null, and the try block in initView then throws and leaves the card
        // views as the layout set them.
        preferences = getSharedPreferences("instafresh", MODE_PRIVATE);
        type = new TypeToken<Cards>() {
        }.getType();
        String data = preferences.getString("card_detail", "");
        System.out.println("ffff  " + data);
        if (data != null && data.length() > 0) {
            defaultcard = gson.fromJson(data, type);
        }

        // Same pattern for the address under address_detail; a null sh_address leaves the
        // add-address row showing.
        type = new TypeToken<Address>() {
        }.getType();
        data = preferences.getString("address_detail", "");

        if (data != null && data.length() > 0) {
            sh_address = gson.fromJson(data, type);
        }

        // The order matters: initView reads defaultcard and sh_address, initData sets store_id and
        // total_price, and callchargesapi needs store_id, so it runs last.
        initView();
        setListener();
        initData();
        callchargesapi();

    }

    /**
     * Asks the server for the delivery charge for this store and amount. The token is read from
     * the preference key access__token, and the amount is the intent's original total. The reply
     * arrives in onTaskComplete under the tag DELIVERCHARGES.
     */
    private void callchargesapi() {
        final VolleyRequest request = new VolleyRequest(CheckoutScreen.this, CheckoutScreen.this);
        String url = URL.DELIVERY_CHARGES.getUrl() + "?store=" + store_id + "&access_token=" + preferences.getString("access__token", "") + "&amount=" + getIntent().getExtras().getDouble("total_price");

        request.makeRequest(Request.Method.GET, url, null, null, "", "DELIVERCHARGES", true);
    }

    // Initializing ids which are in xml
    private void initView() {

        home = (ImageView) findViewById(R.id.home);
        imageView_carticons = (ImageView) findViewById(R.id.imageView_carticons);
        rl_paypal = (RelativeLayout) findViewById(R.id.rl_paypal);
        rl_creditcard = (RelativeLayout) findViewById(R.id.rl_creditcard);
        hidden_rl = (RelativeLayout) findViewById(R.id.hidden_rl);
        rl_add_address = (RelativeLayout) findViewById(R.id.rl_add_address);
        card_layout = (RelativeLayout) findViewById(R.id.card_layout);
        ll_address_added = (LinearLayout) findViewById(R.id.ll_address_added);

        edit_vouchercode = (EditText) findViewById(R.id.edit_vouchercode);
        // tv_tips and tv_tip, set below, both look up R.id.tv_tip, so they refer to the same view.
        tv_tips = (Button) findViewById(R.id.tv_tip);
        btn_code_apply = (Button) findViewById(R.id.btn_code_apply);
        // Clearing the transformation method drops any text transformation, such as all caps, so
        // the button labels show as written.
        btn_code_apply.setTransformationMethod(null);
        tv_tips.setTransformationMethod(null);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_pay_with = (TextView) findViewById(R.id.tv_pay_with);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_shipping_value = (TextView) findViewById(R.id.tv_shipping_value);
        tv_tax = (TextView) findViewById(R.id.tv_tax);
        tv_total_value = (TextView) findViewById(R.id.tv_total_value);
        edit_tip = (EditText) findViewById(R.id.edit_tip);
        tv_pay_with.setText("Payment");
        // Each edit recomputes the total from scratch, which keeps repeated edits from adding up.
        // Example: an intent total of 20.00, a delivery charge of 2.50 and "3" typed gives 20.00 +
        // 2.50 + 3.0 = 25.50 in the total view.
        edit_tip.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                total_price = getIntent().getExtras().getDouble("total_price");
                total_price = total_price + Double.valueOf("0.0") + dilvercharges;
                System.out.println("select  " + s + "  " + null);
                if (!s.toString().equals(null)) {
                    // The watcher removes itself before calling setText below, which would
                    // otherwise call afterTextChanged again from inside itself. It is added back
                    // once the field has been rewritten.
                    edit_tip.removeTextChangedListener(this);

                    Currency euro = Currency.getInstance(Currency.getInstance("EUR").getCurrencyCode());
                    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
                    // The symbol stripped from the text is the default locale's currency, as
                    // written for the German locale.
                    String symbol = currencyFormat.getCurrency().getSymbol(Locale.GERMAN);
                    // Strips the currency symbol and whitespace, then reads the number as the
                    // default locale writes it, separators included. Example: "1.50" parses to
                    // 1.5 and "1,500" to 1500.0 in an English locale.
                    String str = s.toString().replaceAll(String.format("[%s\\s]", symbol), "");

                    try {
                        // parse reads the leading number and ignores trailing text, so "3abc"
                        // gives 3.0. Empty text or text with no leading number throws
                        // ParseException, so the tip drops to 0.0 and the total falls back to
                        // items plus delivery.
                        parsed = NumberFormat.getInstance().parse(str).doubleValue();
                    } catch (ParseException e) {
                        parsed = 0.0;
                    }
                    NumberFormat format = NumberFormat.getInstance();
                    format.setCurrency(euro);

                    // getInstance formats with the default locale's grouping and at most three
                    // fraction digits, so 2.5 shows as "2.5" and 1500 as "1,500" in an English
                    // locale.
                    String formatted = format.format(parsed);

                    total_price = total_price + parsed;
                    System.out.println("select  " + (total_price + parsed));
                    // checkOut reassigns st_tips from parsed before sending, so this value is only
                    // kept until then.
                    st_tips = String.valueOf(parsed / 100);
                    // The tip amount is written into tv_tax_value, the value view of the tax row.
                    tv_tax_value.setText("\u0408 " + formatted);
                    tv_total_value.setText("\u0408" + String.format("%.2f", total_price));

                    // The field is reformatted with the default locale's grouping, e.g. 1500 as
                    // "1,500". The same locale reads it back on the next edit.
                    edit_tip.setText(formatted);
                    // Puts the cursor at the end of the rewritten text so typing carries on after
                    // the last character.
                    edit_tip.setSelection(formatted.length());
                    edit_tip.addTextChangedListener(this);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        tv_creditcard = (TextView) findViewById(R.id.tv_creditcard);
        tv_add_card = (TextView) findViewById(R.id.tv_add_card);
        tv_card_name = (TextView) findViewById(R.id.tv_card_name);
        tv_billing = (TextView) findViewById(R.id.tv_billing);
        tv_email_value = (TextView) findViewById(R.id.tv_email_value);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        tv_address_value = (TextView) findViewById(R.id.tv_address_value);
        tv_change_add = (TextView) findViewById(R.id.tv_change_add);
        tv_shipping = (TextView) findViewById(R.id.tv_shipping);
        tv_tax_value = (TextView) findViewById(R.id.tv_tax_value);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_make_payment = (TextView) findViewById(R.id.tv_make_payment);
        cards = (ImageView) findViewById(R.id.img_cards);

        tv_add_address.setTransformationMethod(null);
        tv_change_add.setTransformationMethod(null);

        // With no saved card, defaultcard is null and the first line throws; the catch logs it and
        // the card views keep their layout defaults. Brand names are matched exactly and
        // case-sensitively, so an unlisted brand leaves the icon and card name unchanged.
        try {
            tv_creditcard.setText("**** **** **** " + defaultcard.getLast4());
            cartid = defaultcard.getCard_id();
            customerid = defaultcard.getCustomer_id();
            last4 = defaultcard.getLast4();
            brand = defaultcard.getBrand();
            country = defaultcard.getCountry();
            System.out.println("vvvvvvvvvv" + cartid + last4);

            tv_add_card.setText("**** **** **** " + last4);

            if (brand.equals("Visa")) {
                cards.setImageResource(R.drawable.visa);
                tv_card_name.setText("Visa");
            } else if (brand.equals("MasterCard")) {
                cards.setImageResource(R.drawable.master_card);
                tv_card_name.setText("MasterCard");
            } else if (brand.equals("Amex")) {
                cards.setImageResource(R.drawable.amex);
                tv_card_name.setText("Amex");
            } else if (brand.equals("American Express")) {
                cards.setImageResource(R.drawable.amex);
                tv_card_name.setText("Amex");
            } else if (brand.equals("Discover")) {
                cards.setImageResource(R.drawable.discover);
                tv_card_name.setText("Discover");
            } else if (brand.equals("Diners Club")) {
                cards.setImageResource(R.drawable.amex);
                tv_card_name.setText("Diners Club");
            }
        } catch (Exception e) {
            Log.v("LogView", "When SH CARD IS NULL " + e);
        }


        // With no saved address, the first line throws, the add-address row stays visible and the
        // shipping fields keep their empty defaults.
        try {
            shipping_address_1 = sh_address.getAddress_1() + " " + sh_address.getAddress_2() + " " + sh_address.getLandmark();
            shipping_city = sh_address.getCity();
            shipping_postcode = sh_address.getPostcode();
            shipping_fistname = sh_address.getName();
            shipping_phone_no = sh_address.getPhone_no();
            rl_add_address.setVisibility(View.GONE);
            ll_address_added.setVisibility(View.VISIBLE);
            tv_address_value.setText(shipping_address_1 + " " + shipping_city + " " + shipping_postcode);

        } catch (Exception e) {
            Log.v("LogView", "When SH Address IS NULL " + e);
        }

        tv_address.setText("Delivery Address");
        textview_checkouts_review = (TextView) findViewById(R.id.textview_checkouts_review);
        textview_checkouts_review.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        tv_shipping.setText("Delivery");

    }

    // Listeners set to view
    private void setListener() {
        // Every listed view shares one listener, which decides what to do by the view's id.
        rl_paypal.setOnClickListener(onlisteners);
        card_layout.setOnClickListener(onlisteners);
        rl_creditcard.setOnClickListener(onlisteners);
        tv_add_card.setOnClickListener(onlisteners);
        tv_add_address.setOnClickListener(onlisteners);
        tv_change_add.setOnClickListener(onlisteners);
        home.setOnClickListener(onlisteners);
        tv_make_payment.setOnClickListener(onlisteners);
        textview_checkouts_review.setOnClickListener(onlisteners);
    }

    private void initData() {
        tv_header_title.setText("Checkout");
        imageView_carticons.setVisibility(View.GONE);
        tv_pay_with.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        tv_billing.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        tv_address.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        tv_tip.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        tv_creditcard.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_add_card.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        edit_vouchercode.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        edit_tip.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        btn_code_apply.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_email_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_add_address.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_address_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_change_add.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_shipping.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_shipping_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_tax.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_tax_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_total.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_total_value.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_make_payment.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));

        // Cart, store id, store postcodes and base total all come from the launching intent; the
        // total is shown at once without delivery until the DELIVERCHARGES reply updates it.
        cartarray = getIntent().getParcelableArrayListExtra("cart_array");
        store_id = getIntent().getExtras().getString("store_id");
        storepostal = getIntent().getExtras().getString("storepostal");
        total_price = getIntent().getExtras().getDouble("total_price");

        Log.v("LogView", "CartArray Size : " + cartarray.size());
        Log.v("LogView", "Store_id : " + store_id);
        Log.v("LogView", "storepostal : " + storepostal);
        Log.v("LogView", "Total_price : " + total_price);

        tv_total_value.setText("\u0408 " + String.format("%.2f", total_price));

        Gson gson = new Gson();
        Type type;
        preferences = getSharedPreferences("instafresh", MODE_PRIVATE);
        String user_info_str = preferences.getString("login_data", "");
        // Gson turns the stored login_data string back into a JSONObject.
        type = new TypeToken<JSONObject>() {
        }.getType();
        // With no stored login data, user_info stays empty.
        if (user_info_str != null && user_info_str.length() > 0) {
            user_info = gson.fromJson(user_info_str, type);
        }

        // the login data holds the access token, so only its size is logged
        Log.v("LogView", "Object fields : " + user_info.length());

        // Without an email key, getString throws JSONException; the stack trace is printed and the
        // email view keeps its layout text.
        try {
            tv_email_value.setText(user_info.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(String tag, JSONObject json) {
        try {
            if (tag.equals("CHECKOUT")) {
                Log.v("ShowView", "CHECKOUT Response JSON :" + json);
                if (json.getString("success").equals("true")) {
                    // After an order succeeds, free_delivery is reset to "false", and the caller
                    // receives result code 555 before the screen closes.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("free_delivery", "false");
                    editor.commit();
                    setResult(555, new Intent());
                    finish();
                } else if (json.getString("success").equals("false")) {
                    String error = json.getJSONArray("errors").getJSONObject(0).getString("message");
                    if (error.equals("Invalid Access Token.")) {
                        Constants.dialogs("Alert", "Invalid Access Token.", null, CheckoutScreen.this, "");
                    } else {
                        Constants.showMessage(json.getJSONArray("errors").getJSONObject(0).getString("message"), CheckoutScreen.this);
                    }
                }
            } else if (tag.equals("DELIVERCHARGES")) {
                Log.v("ShowView", "CHECKOUT Response JSON :" + json);
                if (json.getString("success").equals("true")) {
                    // A free_delivery value of "false", or no value at all, means the charge
                    // applies. Example: a total of 20.00 and data "2.50" set dilvercharges to 2.5
                    // and show "2.50" for delivery and 22.50 for the total. Otherwise the charge
                    // is 0.0 and delivery shows "Free".
                    if (preferences.getString("free_delivery", "false").equals("false")) {
                        dilvercharges = Double.valueOf(json.getString("data"));
                        total_price += Double.valueOf(json.getString("data"));
                        tv_shipping_value.setText("\u0408 " + json.getString("data"));
                        tv_total_value.setText("\u0408 " + String.format("%.2f", total_price));
                    } else {
                        dilvercharges = 0.0;
                        total_price += 0.0;
                        tv_shipping_value.setText("Free");
                        tv_total_value.setText("\u0408 " + String.format("%.2f", total_price));
                    }
                } else if (json.getString("success").equals("false")) {
                    String error = json.getJSONArray("errors").getJSONObject(0).getString("message");
                    if (error.equals("Invalid Access Token.")) {
                        Constants.dialogs("Alert", "Invalid Access Token.", null, CheckoutScreen.this, "");
                    } else {
                        Constants.showMessage(json.getJSONArray("errors").getJSONObject(0).getString("message"), CheckoutScreen.this);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Builds the order JSON from the card, the store, the user, the shipping fields, the charges
     * and each cart line, then posts it with the tag CHECKOUT. firstname and email must exist in
     * user_info; if either is missing, the JSONException is caught and nothing is sent. lastname
     * defaults to an empty string.
     */
    private void checkOut() {
        JSONObject request = null;
        try {
            request = new JSONObject();
            // The tip sent is the number last read from the tip field.
            st_tips = String.valueOf(parsed);
            request.put("stripe_customer_id", customerid);
            request.put("card_id", cartid);
            request.put("store_id", store_id);
            request.put("firstname", user_info.getString("firstname"));

            if (user_info.has("lastname"))
                request.put("lastname", user_info.getString("lastname"));
            else
                request.put("lastname", "");

            request.put("email", user_info.getString("email"));
            request.put("telephone", shipping_phone_no);

            request.put("shipping_firstname", shipping_fistname);
            request.put("shipping_lastname", shipping_lastname);

            request.put("shipping_address_1", shipping_address_1);
            request.put("shipping_city", shipping_city);

            // shipping_charge is the charge DELIVERCHARGES returned, the one added to the total.
            if (preferences.getString("free_delivery", "false").equals("false")) {
                // Locale.US keeps a dot as the decimal separator whatever the device locale, so
                // 2.5 is sent as "2.50".
                request.put("shipping_charge", String.format(Locale.US, "%.2f", dilvercharges));
            } else {
                request.put("shipping_charge", "0.00");
            }

            request.put("tip", st_tips);
            request.put("shipping_postcode", shipping_postcode);
            request.put("shipping_country", shipping_country);
            // The total is sent as Java's plain double text, so 25.5 becomes "25.5" and is not
            // padded to two decimals.
            request.put("total", total_price + "");

            JSONArray array = new JSONArray();
            for (int i = 0; i < cartarray.size(); i++) {
                JSONObject playerObject = new JSONObject();
                playerObject.put("product_id", cartarray.get(i).getProduct_id());
                playerObject.put("name", cartarray.get(i).getChild_name());
                playerObject.put("quantity", cartarray.get(i).getQuantity() + "");
                playerObject.put("price", cartarray.get(i).getPrice());
                // Line total = quantity × price, with the price parsed from its string form;
                // quantity 2 and price "1.50" give "3.0".
                playerObject.put("total", cartarray.get(i).getQuantity() * Double.valueOf(cartarray.get(i).getPrice()) + "");
                array.put(playerObject);
            }

            request.put("products", array);

            // logged before the access token is added
            Log.v("LogView", "CheckOut Sending Json : " + request.toString());

            // The token comes from the login data, not from the access__token preference that
            // callchargesapi uses.
            request.put("access_token", user_info.getString("access_token"));

            VolleyRequest volleyRequest = new VolleyRequest(CheckoutScreen.this, CheckoutScreen.this);
            volleyRequest.makeRequest(Request.Method.POST, URL.CHECKOUT.getUrl(), request, null, "", "CHECKOUT", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("ShowView", "RequestCode :" + requestCode);
        Log.v("ShowView", "ResultCode :" + resultCode);
        if (requestCode == 2 && resultCode == 2) {
            rl_add_address.setVisibility(View.GONE);
            ll_address_added.setVisibility(View.VISIBLE);
            // These extras replace every shipping field, lastname and country included; the phone
            // number arrives under the key shipping_phone.
            shipping_fistname = data.getStringExtra("shipping_fistname");
            shipping_lastname = data.getStringExtra("shipping_lastname");
            shipping_address_1 = data.getStringExtra("shipping_address_1");
            shipping_phone_no = data.getStringExtra("shipping_phone");
            shipping_city = data.getStringExtra("shipping_city");
            shipping_postcode = data.getStringExtra("shipping_postcode");
            shipping_country = data.getStringExtra("shipping_country");
            tv_address_value.setText(shipping_address_1 + " " + shipping_city + " " + shipping_postcode);
        } else if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // If brand is missing, brand.equals throws and the empty catch hides it. By then the
            // card id, customer id and last four digits have already been stored, so payment can
            // go ahead with the icon and name unchanged.
            try {
                cartid = data.getStringExtra("cartid");
                customerid = data.getStringExtra("customerid");
                last4 = data.getStringExtra("last4");
                brand = data.getStringExtra("brand");
                country = data.getStringExtra("country");

                System.out.println("vvvvvvvvvv" + brand + last4);
                tv_add_card.setText("**** **** **** " + last4);
                if (brand.equals("Visa")) {
                    cards.setImageResource(R.drawable.visa);
                    tv_card_name.setText("Visa");
                } else if (brand.equals("MasterCard")) {
                    cards.setImageResource(R.drawable.master_card);
                    tv_card_name.setText("MasterCard");
                } else if (brand.equals("Amex")) {
                    cards.setImageResource(R.drawable.amex);
                    tv_card_name.setText("Amex");
                } else if (brand.equals("American Express")) {
                    cards.setImageResource(R.drawable.amex);
                    tv_card_name.setText("Amex");
                } else if (brand.equals("Discover")) {
                    cards.setImageResource(R.drawable.discover);
                    tv_card_name.setText("Discover");
                } else if (brand.equals("Diners Club")) {
                    cards.setImageResource(R.drawable.amex);
                    tv_card_name.setText("Diners Club");
                }

            } catch (Exception e) {

            }
        } else if (requestCode == 2 && resultCode == 1010) {

            Gson gson = new Gson();
            Type type;
            preferences = getSharedPreferences("instafresh", MODE_PRIVATE);
            type = new TypeToken<Address>() {
            }.getType();
            String data2 = preferences.getString("address_detail", "");
            // The fields are cleared before reloading, so if the saved address was removed they
            // stay empty, the catch below shows the add-address row again, and payment is refused
            // until an address is chosen.
            sh_address = null;
            shipping_address_1 = "";
            shipping_city = "";
            shipping_postcode = "";
            shipping_fistname = "";
            shipping_phone_no = "";
            if (data2 != null && data2.length() > 0) {
                sh_address = gson.fromJson(data2, type);
            }


            try {
                shipping_address_1 = sh_address.getAddress_1() + " " + sh_address.getAddress_2() + " " + sh_address.getLandmark();
                shipping_city = sh_address.getCity();
                shipping_postcode = sh_address.getPostcode();
                shipping_fistname = sh_address.getName();
                shipping_phone_no = sh_address.getPhone_no();
                rl_add_address.setVisibility(View.GONE);
                ll_address_added.setVisibility(View.VISIBLE);
                tv_address_value.setText(shipping_address_1 + " " + shipping_city + " " + shipping_postcode);
            } catch (Exception e) {
                Log.v("LogView", "When SH Address IS NULL 1010" + e);
                rl_add_address.setVisibility(View.VISIBLE);
                ll_address_added.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This field initialiser runs when the activity is constructed, before onCreate, so
     * setListener can attach it.
     */
    View.OnClickListener onlisteners = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.home:
                    finish();
                    break;
                case R.id.textview_checkouts_review:
                    // Opens a full-screen dialog with a transparent background, listing each cart
                    // item through ordersAdapter.
                    Dialog shareDialog = new Dialog(CheckoutScreen.this);
                    shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    LayoutInflater inflater1 = LayoutInflater.from(CheckoutScreen.this);
                    View v2 = inflater1.inflate(R.layout.log_out_dialogs, null);
                    shareDialog.setContentView(R.layout.listview);
                    ListView listview_chekouts_reviews = (ListView) shareDialog.findViewById(R.id.listview_chekouts_reviews);
                    listview_chekouts_reviews.setAdapter(new ordersAdapter(CheckoutScreen.this));
                    shareDialog.show();
                    break;
                case R.id.tv_add_card:
                // Both card views open SelectPayment; the result comes back to onActivityResult
                // under REQUESTCODE.
                case R.id.card_layout: {
                    Intent intent = new Intent(CheckoutScreen.this, SelectPayment.class);
                    startActivityForResult(intent, REQUESTCODE);
                    break;
                }
                case R.id.tv_change_add:

                // Both address views open MyAddresses with request code 2, and its result codes 2
                // and 1010 are handled in onActivityResult.
                case R.id.tv_add_address: {
                    Intent intent = new Intent(CheckoutScreen.this, MyAddresses.class);
                    intent.putExtra("Source_Tag", "CheckoutScreen");
                    startActivityForResult(intent, 2);
                    break;
                }

                case R.id.tv_make_payment:
                    Log.v("LogView", "Make Payment click: customerid : " + customerid);
                    Log.v("LogView", "Make Payment click: shipping_fistname : " + shipping_fistname);
                    Log.v("LogView", "Make Payment click: shipping_address_1 : " + shipping_address_1);
                    Log.v("LogView", "Make Payment click: shipping_city : " + shipping_city);
                    Log.v("LogView", "Make Payment click: shipping_postcode : " + shipping_postcode);
                    // All six fields must be non-empty. When any fails, an empty customerid gets
                    // the card message, and every other case, an empty phone included, gets the
                    // address message.
                    if (!customerid.equals("") && !shipping_fistname.equals("") && !shipping_address_1.equals("") && !shipping_city.equals("") && !shipping_postcode.equals("") && !shipping_phone_no.equals("")) {
                        Log.v("LogView", "INSIDE THE TRUE");
                        if (Constants.isInternetOn(CheckoutScreen.this)) {
                            try {

                                // the delivery postcode must be one of the store's postcodes
                                JSONArray jsonArray = new JSONArray(storepostal);
                                Log.v("LogView", "store  " + "" + jsonArray.toString());
                                String store="";
                                int j=0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    store=jsonArray.get(i).toString().replace(" ","");
                                    String postcode= shipping_postcode.toString().replace(" ","");
                                    if(store.equalsIgnoreCase(postcode)){
                                        j=j+1;
                                    }

                                }
                                Log.v("LogView", "INSIDE THE TRUE ELSE  " +  j);
                                if(j!=0){
                                    checkOut();
                                }else{
                                    Constants.errordialogs("Delivery post code can\u2019t be changed ", "Your delivery postcode has to be the same as the initial postcode entered.", CheckoutScreen.this);
                                }

                            } catch (JSONException e) {
                                System.out.println("catch  " + e.toString());
                            }
                        } else {
                            Constants.errordialogs("Alert", "Please Connect to Internet", CheckoutScreen.this);
                        }

                    } else {
                        if (customerid.equals("")) {
                            Constants.showMessage("Please select card", CheckoutScreen.this);
                        } else {
                            Constants.showMessage("Please select delivery address", CheckoutScreen.this);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Delivery charge from the last DELIVERCHARGES reply, 0.0 before one arrives or when delivery
     * is free. Both the tip watcher and checkOut read it.
     */
    private double dilvercharges = 0.0;

    /**
     * Inner adapter that reads the activity's cartarray, imageLoader and options directly, so
     * cartarray must be set before the dialog opens.
     */
    public class ordersAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ordersAdapter(Context context) {
            // The context argument is not used; the inflater comes from the enclosing activity's
            // getSystemService.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cartarray.size();
        }

        @Override
        public Object getItem(int position) {
            return cartarray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from R.layout.review, so the convertView passed in is
            // replaced rather than reused.
            ViewHolder holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.review, null);

            holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
            imageLoader.displayImage(cartarray.get(position).getImage(), holder.image, options);

            holder.textviewname = (TextView) convertView.findViewById(R.id.store_name);
            holder.textviewamount = (TextView) convertView.findViewById(R.id.textview_count);
            holder.textviewname.setText(cartarray.get(position).getChild_name());
            // Example: quantity 2 and price "1.50" show "2.0 X ", the currency sign and "1.50 = ",
            // then the sign and "3.00"; quantity passes through Double.valueOf, which is why it
            // shows as "2.0".
            holder.textviewamount.setText(Double.valueOf(cartarray.get(position).getQuantity()) + " X " + "\u0408 " + String.format("%.2f", Double.valueOf(cartarray.get(position).getPrice())) + " = \u0408 " + String.format("%.2f", Double.valueOf(cartarray.get(position).getPrice()) * cartarray.get(position).getQuantity()), TextView.BufferType.SPANNABLE);
            holder.textviewname.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));

            Log.e("asssssssssssssssssssss", "" + String.format("%.2f", Double.valueOf(cartarray.get(position).getPrice()) * cartarray.get(position).getQuantity()));

            return convertView;
        }

        /**
         * Holds the row's views; it is rebuilt on each getView call and never stored on the row.
         */
        class ViewHolder {
            TextView textviewname;
            TextView textviewamount;
            ImageView image;
        }

    }

}
