/*
 * Shows the user's saved addresses and lets them delete or edit a row by swiping, or pick one as
 * the shipping address when opened from checkout. onCreate finds the views, wires the listeners
 * and calls initData. initData starts the address fetch and attaches the adapter and swipe menu.
 * Both the fetch and the delete request report back through onTaskComplete, which tells them apart
 * by the tag string. The adapter, the swipe menu and the tap handler all read the shared
 * arrayaddress list by row position. position_ and deleted_Address carry the chosen row from the
 * swipe menu to the delete request and on to its response.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldaro.R;
import com.meldaro.beanclass.Address;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.swipemenulistview.SwipeMenu;
import com.meldaro.swipemenulistview.SwipeMenuCreator;
import com.meldaro.swipemenulistview.SwipeMenuItem;
import com.meldaro.swipemenulistview.SwipeMenuListView;
import com.meldaro.webservice.URL;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own RequestCompleteListener, so the list fetch and the delete request both
 * come back through onTaskComplete.
 */
public class MyAddresses extends Activity implements RequestCompleteListener<JSONObject> {
    private SwipeMenuListView mListView;
    private AddressAdapter mAdapter;
    SharedPreferences preferences;
    Address adress;
    /**
     * Backing list for the adapter. Reloads replace it with a new list, and the adapter reads this
     * field on every call, so the replacement is picked up.
     */
    ArrayList<Address> arrayaddress;
    private ImageView iv_add, image_back;
    String tag, addresids;
    /**
     * Set in Delete and read when the DELETE response arrives, to compare its id with the saved
     * delivery address.
     */
    Address deleted_Address;
    private Button btn_add_card;
    private RelativeLayout rl_address_list, rl_add_address;
    private TextView tv_center_note, tv_noaddress_msg;
    /**
     * Row chosen in the swipe menu, kept because Delete runs later from the confirm dialog's
     * button and needs to know which row.
     */
    int position_;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are opened before any view or request code runs, since listeners and
        // requests read the access token and flags from them.
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        setContentView(R.layout.my_addresses);

        // Initilized SharedPreferences
        preferences = getSharedPreferences("instafresh",
                Context.MODE_PRIVATE);

        // Views must be found before listeners are attached. The list must exist before initData,
        // because the adapter's getCount reads arrayaddress as soon as it is attached.
        initView();
        setListener();

        arrayaddress = new ArrayList<Address>();
        initData();
    }

    private void initView() {
        mListView = (SwipeMenuListView) findViewById(R.id.address_listview);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        image_back = (ImageView) findViewById(R.id.iv_back_arow);
        rl_address_list = (RelativeLayout) findViewById(R.id.rl_address_list);
        rl_add_address = (RelativeLayout) findViewById(R.id.rl_add_address);
        tv_center_note = (TextView) findViewById(R.id.tv_center_note);
        tv_noaddress_msg = (TextView) findViewById(R.id.tv_noaddress_msg);
        btn_add_card = (Button) findViewById(R.id.btn_add_card);
        btn_add_card.setTransformationMethod(null);
    }

    private void setListener() {
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index follows the order in which the menu creator adds items: 0 is Delete
                // and 1 is Edit.
                switch (index) {
                    case 0:
                        // Saved before the dialog opens, since the dialog's delete button runs
                        // Delete later, outside this callback.
                        position_ = position;
                        if (Constants.isInternetOn(MyAddresses.this)) {
                            // The confirm dialog is built only when online; otherwise an alert is
                            // shown and nothing is deleted.
                            dialog = new Dialog(MyAddresses.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_cards);
                            TextView textview_message=(TextView)dialog.findViewById(R.id.textview_messages);
                            TextView textview_cancel=(TextView)dialog.findViewById(R.id.textview_cancel);
                            TextView textview_deletes=(TextView)dialog.findViewById(R.id.textview_deletes);
                            textview_message.setText("Are you sure you want to delete this address?");
                            textview_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            textview_deletes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // The dialog is dismissed first, then the DELETE request is
                                    // sent for the row in position_.
                                    Delete();
                                }
                            });
                            dialog.show();
                            // The fonts are loaded from assets and applied after show, on the
                            // dialog's three text views.
                            textview_message.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                            textview_cancel.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                            textview_deletes.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                        } else {
                            Constants.errordialogs("Alert", "Please Connect to Internet", MyAddresses.this);
                        }
                        break;
                    case 1:
                        // Edit opens CreateAddress with the row's real id and every field as
                        // extras, while the add buttons pass the id "add" instead.
                        Intent intent = new Intent(MyAddresses.this, CreateAddress.class);
                        intent.putExtra("id", arrayaddress.get(position).getAddress_id());
                        intent.putExtra("addresstype", arrayaddress.get(position).getAddress_type());
                        intent.putExtra("addressflat", arrayaddress.get(position).getAddress_1());
                        intent.putExtra("addressstreet", arrayaddress.get(position).getAddress_2());
                        intent.putExtra("addresscity", arrayaddress.get(position).getCity());
                        intent.putExtra("postals", arrayaddress.get(position).getPostcode());
                        intent.putExtra("addressname", arrayaddress.get(position).getName());
                        intent.putExtra("Phone_no", arrayaddress.get(position).getPhone_no());
                        intent.putExtra("Landmark", arrayaddress.get(position).getLandmark());
                        startActivity(intent);
                        break;
                }

                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The listener keeps the last store postcode string read from preferences.
            private String postal_code = null;

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps only do something when the activity was started with Source_Tag set to
                // CheckoutScreen; in any other case a tap is ignored.
                if (getIntent().getStringExtra("Source_Tag").equals("CheckoutScreen")) {
                    Gson gson = new Gson();

                    // Initilized SharedPreferences
                    preferences = getSharedPreferences("instafresh",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The chosen address is saved as JSON under address_detail before the postcode
                    // check, so it is stored even when the check rejects it.
                    editor.putString("address_detail", gson.toJson(arrayaddress.get(position)));
                    editor.commit();
                    // store_postal_code is parsed as a JSON array. If it is empty or not an array,
                    // the JSONArray constructor throws, the empty catch swallows it, and no result
                    // is returned.
                    postal_code = preferences.getString("store_postal_code", "");

                    try {

                        JSONArray jsonarray = new JSONArray(postal_code);

                        // Count store postcodes matching the chosen address, ignoring spaces and case
                        int matchCount = 0;
                        for (int i = 0; i < jsonarray.length(); i++) {


                            // For example, a store entry "AB1 2CD" and an address postcode
                            // "ab12cd" both become "AB12CD" after removing spaces, so they match
                            // ignoring case and matchCount becomes 1.
                            if (jsonarray.get(i).toString().replace(" ", "")
                                    .equalsIgnoreCase(arrayaddress.get(position)
                                            .getPostcode().toString().replace(" ", ""))) {
                                matchCount = matchCount + 1;

                            }

                        }

                        Log.v("LogView", "INSIDE THE TRUE ELSE ");

                        // Any match returns result code 2. shipping_address_1 joins address_1,
                        // address_2 and landmark with spaces, while last name and country are sent
                        // empty.
                        if(matchCount != 0) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("shipping_fistname", arrayaddress.get(position).getName());
                            returnIntent.putExtra("shipping_lastname", "");
                            returnIntent.putExtra("shipping_address_1", arrayaddress.get(position).getAddress_1() + " " + arrayaddress.get(position).getAddress_2() + " "+ arrayaddress.get(position).getLandmark());
                            returnIntent.putExtra("shipping_phone", arrayaddress.get(position).getPhone_no());
                            returnIntent.putExtra("shipping_city", arrayaddress.get(position).getCity());
                            returnIntent.putExtra("shipping_postcode", arrayaddress.get(position).getPostcode());
                            returnIntent.putExtra("shipping_country", "");
                            setResult(2, returnIntent);
                            finish();

                        } else {
                            // With no matching store postcode the activity stays open and explains
                            // that the postcode cannot change.
                            Constants.errordialogs("Delivery post code can’t be changed ", "Your delivery postcode has to be the same as the initial postcode entered.", MyAddresses.this);
                        }

                    } catch (Exception ex) {
                    }

                }
            }
        });

        // One shared listener serves all three views and tells them apart by view id.
        iv_add.setOnClickListener(listener);
        image_back.setOnClickListener(listener);
        btn_add_card.setOnClickListener(listener);

    }
    /**
     * Relies on position_ having been set by the swipe menu before the dialog button was pressed.
     */
    void Delete()
    {

        // The address is kept here because the DELETE response handler compares its id with the
        // saved delivery address.
        deleted_Address = arrayaddress.get(position_);
        VolleyRequest request = new VolleyRequest(this, MyAddresses.this);
        // The URL is the DELETEADDRESS base, then "/" and the address id, then the access token as
        // a query parameter. The request has no body, and the tag "DELETE" routes the reply to the
        // delete branch of onTaskComplete.
        request.makeRequest(Request.Method.DELETE, URL.DELETEADDRESS.getUrl()+"/"+arrayaddress.get(position_).getAddress_id()+"?access_token="+preferences.getString("access__token",""),null, null, "", "DELETE", true);
    }


    /**
     * The fetch starts before the adapter is attached. onTaskComplete calls
     * mAdapter.notifyDataSetChanged, so the adapter must be set by the time the response is
     * handled.
     */
    private void initData() {

        if (!Constants.isInternetOn(MyAddresses.this)) {
            Constants.errordialogs("Alert!", "No Internet Connection", MyAddresses.this);
        } else {
            validations();
        }

        mAdapter = new AddressAdapter(this);
        mListView.setAdapter(mAdapter);
        // Every row gets the same two items, Delete then Edit; this order fixes the index values
        // checked in onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#AAAAAA")));
                // 78 dp is converted to pixels so the button width is the same physical size on
                // every screen density.
                deleteItem.setWidth(dp2px(78));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
                deleteItem.setTitleSize(15);
                menu.addMenuItem(deleteItem);

                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#54D582")));
                openItem.setWidth(dp2px(78));
                openItem.setTitle("Edit");
                openItem.setTitleColor(Color.parseColor("#FFFFFF"));
                openItem.setTitleSize(15);
                menu.addMenuItem(openItem);
            }
        };

        mListView.setMenuCreator(creator);
    }

    /**
     * Scales dp by the display density; for example, at density 2.0, 78 dp becomes 156 px,
     * truncated to an int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i;
            switch (v.getId()) {
                case R.id.iv_add:
                    i = new Intent(getApplicationContext(), CreateAddress.class);
                    i.putExtra("id", "add");
                    startActivity(i);
                    break;
                case R.id.iv_back_arow:
                    // When opened from checkout, back returns result code 1010 with an empty
                    // intent, so the caller can tell that no address was picked; otherwise the
                    // activity just finishes.
                    if (MyAddresses.this.getIntent().getStringExtra("Source_Tag").equals("CheckoutScreen")) {
                        Intent returnIntent = new Intent();
                        setResult(1010, returnIntent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_add_card:
                    i = new Intent(getApplicationContext(), CreateAddress.class);
                    i.putExtra("id", "add");
                    startActivity(i);
                    break;
            }
        }
    };

    /**
     * Posts a JSON body holding access_token to GETADDRESS. The token is read from the key
     * access__token and defaults to an empty string, and the tag "address" routes the reply to the
     * list-building branch of onTaskComplete.
     */
    private void validations() {
        Log.v("calling","api ");
        JSONObject object=new JSONObject();
        try{
            // JSONObject.put declares JSONException, so it is caught here. On failure the request
            // goes out without the token.
            object.put("access_token",preferences.getString("access__token",""));
        }catch (Exception e){
        }
        VolleyRequest request = new VolleyRequest(this, MyAddresses.this);
        request.makeRequest(Request.Method.POST, URL.GETADDRESS.getUrl(), object, null, "", "address", true);

    }

    /**
     * Any tag other than "DELETE" is treated as an address-list response. Any JSON or parsing
     * exception in either branch ends in the catch at the bottom and is only logged.
     */
    @Override
    public void onTaskComplete(String response, JSONObject jsonObject) {
        try {
            if (response.equals("DELETE")){
                String success = jsonObject.getString("success");

                Log.v("array.size",jsonObject.toString());
                if (success.equals("true")) {
                    Gson gson = new Gson();
                    preferences = getSharedPreferences("instafresh",Context.MODE_PRIVATE);
                    Type type = new TypeToken<Address>(){}.getType();
                    // The delivery address saved by a checkout tap. It is empty when none was
                    // chosen or when it has been cleared.
                    String mObject =preferences.getString("address_detail", "");
                    if (mObject != null && mObject.length() > 0) {
                        Address address = gson.fromJson(mObject, type);

                        String session = deleted_Address.getAddress_id();

                        // Clear the saved delivery address if it was the one deleted
                        if (session.equals(address.getAddress_id())) {
                            Log.v("ShowView", "Address side same same deleted");
                            preferences = getSharedPreferences("instafresh",
                                   Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("address_detail", "");
                            editor.commit();
                        }

                    }


                    // After a successful delete the list is emptied and fetched again.
                    // notifyDataSetChanged clears the rows on screen until the new response fills
                    // them.
                    arrayaddress = new ArrayList<Address>();
                    if (!Constants.isInternetOn(MyAddresses.this)) {
                        Constants.errordialogs("Alert!", "No Internet Connection", MyAddresses.this);
                    } else {
                        validations();
                    }
                    mAdapter.notifyDataSetChanged();
                    Constants.showMessage("Address deleted successfully", this);

                }



                }
                else {
                // This branch appends to arrayaddress, so each caller of validations first
                // replaces the list with an empty one to avoid duplicate rows.
                String success = jsonObject.getString("success");

                Log.v("ShowView", "My Addresses Response :" + jsonObject.toString());


                if (success.equals("true")) {
                    JSONArray array = jsonObject.getJSONArray("data");

                    Log.v("ShowView","Data"+array.length());

                    // An empty data array hides the list and shows the add-address panel. A
                    // non-empty array does not change visibility; onResume is what switches the
                    // list panel back on.
                    if (array.length()==0)
                    {
                        rl_address_list.setVisibility(View.GONE);
                        rl_add_address.setVisibility(View.VISIBLE);
                        tv_center_note.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
                        tv_noaddress_msg.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                        btn_add_card.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                    }
                    else
                    {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jobj = array.getJSONObject(i);
                            // getString throws if a key is missing. That ends the loop in the
                            // outer catch before notifyDataSetChanged runs for this response.
                            String address_type = jobj.getString("address_type");
                            String name = jobj.getString("name");
                            String address_1 = jobj.getString("address_1");
                            String address_2 = jobj.getString("address_2");
                            String phone_no = jobj.getString("telephone");
                            String landmark = jobj.getString("landmark");
                            String city = jobj.getString("city");
                            String postcode = jobj.getString("postcode");
                            String ids=jobj.getString("address_id");

                            adress = new Address(address_type, name, address_1, address_2, phone_no, landmark, city, postcode,ids);

                            arrayaddress.add(adress);

                            Log.v("array.size",""+arrayaddress.get(i).getAddress_type());
                        }
                        mAdapter.notifyDataSetChanged();
                    }


                } else if (success.equals("false")) {
                    // Only the first error's message is used. An invalid token gets its own
                    // dialog, and any other message is shown through showMessage.
                    JSONArray array = jsonObject.getJSONArray("errors");
                    JSONObject objectone = array.getJSONObject(0);
                    String message = objectone.getString("message");
                    if (message.equals("Invalid Access Token.")) {
                        Constants.dialogs("Alert","Invalid Access Token.",null,this,"");
                    } else {
                        Constants.showMessage(array.getJSONObject(0).getString("message"), this);
                    }
                }
            }

        } catch (Exception e) {
            Log.v("Error",e.toString());
        }
    }


    /**
     * Reads the outer arrayaddress on every call instead of keeping its own copy, so reassigning
     * the field and then notifying is enough to refresh it.
     */
    class AddressAdapter extends BaseAdapter {

        Context mcontext;

        public AddressAdapter(Context context) {

            mcontext = context;
        }

        @Override
        public int getCount() {

            return arrayaddress.size();

        }

        /**
         * The listeners and getView index arrayaddress by position directly instead of calling
         * getItem.
         */
        @Override
        public ApplicationInfo getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused, and a row layout is inflated only when there is none to
            // reuse. Every field is then set again, so no stale text stays.
            if (v == null) {

                v = View.inflate(getApplicationContext(), R.layout.address_list_item, null);

            }

            TextView tv_address_type = (TextView) v.findViewById(R.id.tv_address_type);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_flat = (TextView) v.findViewById(R.id.tv_flat);
            TextView tv_society = (TextView) v.findViewById(R.id.tv_society);
            TextView tv_city = (TextView) v.findViewById(R.id.tv_city);


            tv_address_type.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
            tv_name.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            tv_flat.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            tv_society.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            tv_city.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));

            tv_address_type.setText(arrayaddress.get(position).getAddress_type());
            tv_name.setText(arrayaddress.get(position).getName());
            tv_flat.setText(arrayaddress.get(position).getAddress_1());
            // An empty landmark shows address_2 alone; otherwise the landmark goes on a second
            // line under it.
            if(arrayaddress.get(position).getLandmark().equals("")){
                tv_society.setText(arrayaddress.get(position).getAddress_2());
            }
            else {
                tv_society.setText(arrayaddress.get(position).getAddress_2()+"\n"+arrayaddress.get(position).getLandmark());
            }
            // City and postcode are joined with a hyphen, for example "City" and "12345" become
            // "City-12345".
            tv_city.setText(arrayaddress.get(position).getCity() + "-" + arrayaddress.get(position).getPostcode());

            return v;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The address flag defaults to "0" when absent. When it is "1", the list panel is shown
        // and the list is refetched. It is then set back to "0", so each time the flag is set it
        // causes only one reload.
        if (preferences.getString("address", "0").equals("1")) {

            rl_address_list.setVisibility(View.VISIBLE);
            rl_add_address.setVisibility(View.GONE);

            arrayaddress = new ArrayList<Address>();
            mAdapter.notifyDataSetChanged();

            if (!Constants.isInternetOn(MyAddresses.this)) {
                Constants.errordialogs("Alert!", "No Internet Connection", MyAddresses.this);
            } else {
                validations();
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("address", "0");
            editor.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Same outcome as the back arrow: result code 1010 when launched from checkout, otherwise
        // a plain finish.
        if (MyAddresses.this.getIntent().getStringExtra("Source_Tag").equals("CheckoutScreen")) {
            Intent returnIntent = new Intent();
            setResult(1010, returnIntent);
            finish();
        } else {
            finish();
        }

    }

}
