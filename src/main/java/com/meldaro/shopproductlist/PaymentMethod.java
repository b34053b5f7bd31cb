/*
 * Shows the customer's saved payment cards in a swipeable list, and lets the user delete a card,
 * mark one as default, or open AddCard to add one. Every server call goes through VolleyRequest
 * with this activity as listener. onTaskComplete branches on the request tag ("GetCards",
 * "Deletecards", or any other tag as the make-default reply) to update array_cards, the adapter
 * and the views. The adapter, the click handlers and the reply handler all share array_cards; each
 * reload replaces it, and the adapter is notified afterwards. The default card is also kept as
 * Gson JSON in the "card_detail" preference, updated on load, on a default change and on delete.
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
import com.meldaro.beanclass.Cards;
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

public class PaymentMethod extends Activity implements RequestCompleteListener<JSONObject> {

    private SwipeMenuListView cardListView;
    private ImageView iv_back_arow, iv_add;
    private CardListAdapter cardAdapter;
    private TextView tv_center_note, tv_nocard_msg;
    private Button btn_add_card;

    /**
     * Cards from the last successful GetCards reply, in server order. The adapter reads it by
     * position, so any replacement must be followed by notifyDataSetChanged.
     */
    ArrayList<Cards> array_cards;
    SharedPreferences preferences;
    /**
     * Last four digits of each loaded card, passed to AddCard as "Card_No_List" and rebuilt on
     * every successful load.
     */
    private ArrayList<String> card_no_arrayList;
    Cards cards;
    /**
     * Card chosen for deletion, kept so the delete reply can compare its card_id with the stored
     * default after array_cards has been replaced.
     */
    Cards deletedcard;
    /**
     * Card last marked default, set either locally on tap or from a server isDefault flag of "1";
     * written to card_detail when the make-default call succeeds.
     */
    Cards defaultcard;
    /**
     * Delete confirmation dialog; the Deletecards reply branches dismiss it, so it must be created
     * before that request is sent.
     */
    private Dialog dialog;
    /**
     * Check-mark view of whichever row getView bound last, not of any particular card.
     */
    ImageView imageview;
    private Dialog dialog1;
    /**
     * Empty-state panel holding the add-card button, shown when there is no customer id, no cards,
     * or a failed load.
     */
    RelativeLayout rl_add_cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);
        // Views must be bound first, because the adapter setup, the visibility checks and the
        // listeners below all use them.
        initView();
        array_cards = new ArrayList<Cards>();
        card_no_arrayList = new ArrayList<String>();
        cardAdapter = new CardListAdapter(this);
        cardListView.setAdapter(cardAdapter);
        // The "instafresh" preferences hold customer_id, the access token and card_detail shared
        // across these calls.
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        if (Constants.isInternetOn(getApplicationContext())) {
            // Cards are fetched only when a customer id is stored; without one the empty-state
            // panel is shown straight away, and no request is made.
            if (!preferences.getString("customer_id", "").equals("")) {
                Getcards();
                rl_add_cards.setVisibility(View.GONE);
            } else {
                rl_add_cards.setVisibility(View.VISIBLE);
            }
        } else {
            // Offline, both the list and the empty panel stay hidden from initView, leaving only
            // the error dialog.
            Constants.errordialogs("Alert!", "No Internet Connection", this);
        }
        // Listeners and the swipe menu are attached whatever the connectivity, so a later reload
        // works with them in place.
        setListener();
        initData();
    }

    private void initView() {
        cardListView = (SwipeMenuListView) findViewById(R.id.payment_method_listview);
        iv_back_arow = (ImageView) findViewById(R.id.iv_back_arow);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_center_note = (TextView) findViewById(R.id.tv_center_note);
        tv_nocard_msg = (TextView) findViewById(R.id.tv_nocard_msg);
        btn_add_card = (Button) findViewById(R.id.btn_add_card);
        btn_add_card.setTransformationMethod(null);
        rl_add_cards = (RelativeLayout) findViewById(R.id.rl_add_card);
        // Both start hidden; the customer-id check or the first GetCards reply decides which one
        // appears.
        rl_add_cards.setVisibility(View.GONE);
        cardListView.setVisibility(View.GONE);
        btn_add_card = (Button) findViewById(R.id.btn_add_card);
    }

    /**
     * Binds each array_cards entry to a row: brand name, masked number, brand icon, and a check
     * mark for the default card. It reads the outer field on every call, so swapping array_cards
     * needs only notifyDataSetChanged.
     */
    class CardListAdapter extends BaseAdapter {

        Context mcontext;

        public CardListAdapter(Context mcontext) {
            this.mcontext = mcontext;
        }

        @Override
        public int getCount() {
            return array_cards.size();
        }

        @Override
        public ApplicationInfo getItem(int position) {
            // Click handlers index array_cards by position directly, so this lookup is not used by
            // them.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A recycled row is reused as is; the text, typefaces and check mark below are set
                // again on every bind.
                convertView = View.inflate(getApplicationContext(), R.layout.paymentcard_list_item, null);
            }

            ImageView cardIcon = (ImageView) convertView.findViewById(R.id.img_card_icon);
            TextView tvcardname = (TextView) convertView.findViewById(R.id.tv_card_name);
            TextView tvcardNo = (TextView) convertView.findViewById(R.id.tv_card_no);

            imageview = (ImageView) convertView.findViewById(R.id.iv_card_image);
            tvcardname.setText(array_cards.get(position).getBrand());
            // For example, last4 "4242" is shown as "**** **** **** 4242".
            tvcardNo.setText("**** **** **** " + array_cards.get(position).getLast4());
            tvcardname.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            tvcardNo.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            // The check mark is hidden first and shown again only when the card's isDefault is
            // "1".
            imageview.setVisibility(View.GONE);
            // Brands are matched by exact, case-sensitive strings; "Amex", "American Express" and
            // "Diners Club" all use the amex drawable.
            if (array_cards.get(position).getBrand().equals("Visa")) {
                cardIcon.setImageResource(R.drawable.visa);
            } else if (array_cards.get(position).getBrand().equals("MasterCard")) {
                cardIcon.setImageResource(R.drawable.master_card);
            } else if (array_cards.get(position).getBrand().equals("Amex")) {
                cardIcon.setImageResource(R.drawable.amex);
            } else if (array_cards.get(position).getBrand().equals("American Express")) {
                cardIcon.setImageResource(R.drawable.amex);
            } else if (array_cards.get(position).getBrand().equals("Discover")) {
                cardIcon.setImageResource(R.drawable.discover);
            } else if (array_cards.get(position).getBrand().equals("Diners Club")) {
                cardIcon.setImageResource(R.drawable.amex);
            }

            // isDefault arrives from the server as the string "1" or "0", not as a boolean.
            if (array_cards.get(position).getIsDefault().equals("1")) {
                imageview.setVisibility(View.VISIBLE);
                imageview.setImageResource(R.drawable.checked_icon);
            } else if (array_cards.get(position).getIsDefault().equals("0")) {
                imageview.setVisibility(View.GONE);

            }
            return convertView;
        }

    }

    /**
     * Sends the delete request for the card at positon. The reply comes back to onTaskComplete as
     * "Deletecards", which reloads the list and clears card_detail if that held this card.
     */
    void deletecard(int positon) {
        // Saved before the request because the success branch replaces array_cards before
        // comparing with the stored default.
        deletedcard = array_cards.get(positon);
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            object.put("customer_id", array_cards.get(positon).getCustomer_id());
            object.put("card_id", array_cards.get(positon).getCard_id());
            // The token is read from the "access__token" key, the same key Getcards and
            // make_cards_default use; it is an empty string if absent.
            object.put("access_token", "" + preferences.getString("access__token", ""));
        } catch (Exception e) {
        }

        VolleyRequest volleyRequest = new VolleyRequest(this, this);
        volleyRequest.makeRequest(Request.Method.POST, URL.DELETECARDS.getUrl(), object, null, "", "Deletecards", true);


    }

    private void setListener() {
        cardListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int positon, SwipeMenu swipeMenu, int index) {
                // Index 0 is the only menu item, the Delete entry built in initData.
                if (index == 0) {
                    // A new dialog is made for each swipe, and the field is overwritten, so the
                    // reply handler dismisses the most recent one.
                    dialog = new Dialog(PaymentMethod.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_cards);
                    TextView textview_message = (TextView) dialog.findViewById(R.id.textview_messages);
                    TextView textview_cancel = (TextView) dialog.findViewById(R.id.textview_cancel);
                    TextView textview_deletes = (TextView) dialog.findViewById(R.id.textview_deletes);

                    textview_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    textview_deletes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog stays open after this; the Deletecards success and error
                            // branches dismiss it when the reply arrives.
                            deletecard(positon);

                        }
                    });
                    dialog.show();

                    textview_message.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                    textview_cancel.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                    textview_deletes.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                }

                return false;
            }
        });

        // The add icon, the back arrow and btn_add_card share one listener, which switches on the
        // view id.
        iv_add.setOnClickListener(listener);
        iv_back_arow.setOnClickListener(listener);

        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Exactly one card is flagged "1" locally before the server confirms the change.
                // If the request fails, the cards are loaded again with the server's flags.
                for (int loop = 0; loop < array_cards.size(); loop++) {
                    if (loop == position) {
                        array_cards.get(loop).setIsDefault("1");
                    } else {
                        array_cards.get(loop).setIsDefault("0");
                    }
                }
                // Captured here so the make-default success branch can store this card without
                // looking it up in the list again.
                defaultcard = array_cards.get(position);
                cardAdapter.notifyDataSetChanged();
                // The request goes out after the list is already redrawn with the new default, so
                // the check mark moves at once.
                make_cards_default(position);
            }
        });

        btn_add_card.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back_arow:
                    finish();
                    break;

                case R.id.iv_add:
                    // Both add buttons start AddCard with request code 122 and the current last4
                    // list; onActivityResult reloads only when AddCard also returns result code
                    // 122.
                    Intent add_paymentCard = new Intent(getApplicationContext(), AddCard.class);
                    add_paymentCard.putExtra("Card_No_List", card_no_arrayList);
                    startActivityForResult(add_paymentCard, 122);
                    break;

                case R.id.btn_add_card:
                    Intent addpaymentCard = new Intent(getApplicationContext(), AddCard.class);
                    addpaymentCard.putExtra("Card_No_List", card_no_arrayList);
                    startActivityForResult(addpaymentCard, 122);
                    break;
            }

        }
    };

    /**
     * Gives every row the same swipe menu: one grey "Delete" item, 70 dp wide, with white 15-size
     * title text.
     */
    private void initData() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#AAAAAA")));
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set item title
                deleteItem.setTitle("Delete");
                // set item title color
                deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        cardListView.setMenuCreator(creator);
    }

    /**
     * Converts dp to pixels using the display density; for example, 70 dp at density 2.0 gives 140
     * px, and the int cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * GETs the card list with customer_id and access_token as query parameters; the reply is
     * handled under the tag "GetCards".
     */
    void Getcards() {
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        VolleyRequest volleyRequest = new VolleyRequest(this, this);
        // The logged URL holds only the customer id, not the token.
        System.out.println("url  " + URL.GETCARDS.getUrl() + "?customer_id=" + preferences.getString("customer_id", ""));
        volleyRequest.makeRequest(Request.Method.GET, URL.GETCARDS.getUrl() + "?customer_id=" + preferences.getString("customer_id", "") + "&" + "access_token=" + preferences.getString("access__token", ""), null, null, "", "GetCards", true);
    }

    /**
     * POSTs the chosen card as the new default. Its tag "Make_Default" matches neither named tag,
     * so the reply falls into the final else branch of onTaskComplete.
     */
    void make_cards_default(int position) {
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            object.put("customer_id", array_cards.get(position).getCustomer_id());
            object.put("card_id", array_cards.get(position).getCard_id());
            object.put("access_token", preferences.getString("access__token", ""));
        } catch (Exception e) {
        }

        VolleyRequest volleyRequest = new VolleyRequest(this, this);
        volleyRequest.makeRequest(Request.Method.POST, URL.MARKCARDDEFAULT.getUrl(), object, null, "", "Make_Default", false);
    }

    /**
     * Handles the replies to all three requests, keyed by tag. Each one checks "success" for the
     * string "true"; on failure, the first entry of "errors" supplies the message. The outer catch
     * swallows any exception, so a malformed reply stops handling at that point without further
     * changes.
     */
    @Override
    public void onTaskComplete(String tag, JSONObject json) {
        try {
            if (tag.equals("Deletecards")) {
                // The list is shown again before success is checked, so it is visible on both
                // outcomes.
                cardListView.setVisibility(View.VISIBLE);
                if (json.getString("success").equals("true")) {
                    Gson gson = new Gson();
                    preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
                    Type type = new TypeToken<Cards>() {
                    }.getType();
                    // card_detail holds the default card as Gson JSON, written by the GetCards and
                    // make-default branches; an empty string means none is stored.
                    String card_item = preferences.getString("card_detail", "");
                    Cards cd = null;
                    if (card_item != null && card_item.length() > 0) {
                        cd = gson.fromJson(card_item, type);
                    }
                    // card_detail is cleared only when the deleted card is the stored default, so
                    // the stored default never names a card that was just deleted.
                    if (cd != null && deletedcard.getCard_id().equals(cd.getCard_id())) {

                        Log.v("ShowView", "In side same same");
                        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("card_detail", "");
                        edit.commit();
                    }
                    // The list is emptied at once and redrawn empty below; the GetCards reply then
                    // refills it.
                    array_cards = new ArrayList<Cards>();
                    if (Constants.isInternetOn(getApplicationContext())) {
                        Getcards();
                    } else {
                        Constants.showMessage("No Internet Connection", PaymentMethod.this);
                    }
                    dialog.dismiss();
                    cardAdapter.notifyDataSetChanged();
                    Constants.showMessage("Card details  deleted successfully",PaymentMethod.this);

                } else {
                    // An expired-token message gets the alert from Constants.dialogs; any other
                    // message is shown by showMessage.
                    if (json.getJSONArray("errors").getJSONObject(0).getString("message").equals("Invalid Access Token.")) {
                        dialog.dismiss();
                        Constants.dialogs("Alert", json.getJSONArray("errors").getJSONObject(0).getString("message"), null, PaymentMethod.this, "");
                    } else {
                        dialog.dismiss();
                        Constants.showMessage(json.getJSONArray("errors").getJSONObject(0).getString("message"), getApplicationContext());
                    }
                }
            } else if (tag.equals("GetCards")) {
                if (json.getString("success").equals("true")) {
                    Log.v("LogView", "Card list res :" + json.toString());
                    // Both lists are rebuilt from scratch, so reloading never duplicates entries.
                    array_cards = new ArrayList<Cards>();
                    card_no_arrayList = new ArrayList<String>();
                    JSONArray array_details = json.getJSONArray("data");
                    // An empty "data" array swaps the list for the empty-state panel.
                    if (array_details.length() == 0) {
                        rl_add_cards.setVisibility(View.VISIBLE);
                        cardListView.setVisibility(View.GONE);

                    } else {
                        rl_add_cards.setVisibility(View.GONE);
                        cardListView.setVisibility(View.VISIBLE);
                        for (int cnt = 0; cnt < array_details.length(); cnt++) {
                            JSONObject jsonObject = array_details.getJSONObject(cnt);

                            // All eight fields are read with getString, so a missing key throws to
                            // the outer catch and ends the loop at that card.
                            cards = new Cards(jsonObject.getString("brand"), jsonObject.getString("exp_year"), jsonObject.getString("exp_month"), jsonObject.getString("last4"), jsonObject.getString("card_id"), jsonObject.getString("customer_id"), jsonObject.getString("isDefault"), jsonObject.getString("country"));
                            array_cards.add(cards);
                            // If several cards are flagged "1", the last one wins; for example,
                            // flags 1, 0, 1 leave the third card in defaultcard and card_detail.
                            if (jsonObject.getString("isDefault").equals("1")) {
                                Gson gson = new Gson();
                                preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit1 = preferences.edit();
                                defaultcard = cards;
                                edit1.putString("card_detail", gson.toJson(cards));
                                edit1.commit();

                            }
                            // Filled in the same order as array_cards, so index n in both lists
                            // refers to the same card.
                            card_no_arrayList.add(jsonObject.getString("last4"));

                        }

                    }
                    cardAdapter.notifyDataSetChanged();
                } else {
                    // All three error cases show the empty-state panel; the list's own visibility
                    // is not changed here.
                    if (json.getJSONArray("errors").getJSONObject(0).getString("message").equals("Invalid Access Token.")) {
                        rl_add_cards.setVisibility(View.VISIBLE);
                    } else if (json.getJSONArray("errors").getJSONObject(0).getString("message").equals("You cannot set 'id'to an empty string. We interpret empty strings as NULL in requests. You may set obj->id = NULL to delete the property")) {
                        rl_add_cards.setVisibility(View.VISIBLE);
                    } else {
                        rl_add_cards.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Make-default reply: on success, the card tapped earlier becomes the stored
                // default.
                if (json.getString("success").equals("true")) {
                    cardListView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("card_detail", gson.toJson(defaultcard));
                    edit.commit();
                    cardAdapter.notifyDataSetChanged();
                } else {
                    if (json.getJSONArray("errors").getJSONObject(0).getString("message").equals("Invalid Access Token.")) {
                        Constants.dialogs("Alert", json.getJSONArray("errors").getJSONObject(0).getString("message"), null, PaymentMethod.this, "");
                    } else {
                        Constants.showMessage(json.getJSONArray("errors").getJSONObject(0).getString("message"), getApplicationContext());
                    }
                    // The last-bound check mark is hidden until the reload redraws every row with
                    // the server's flags.
                    imageview.setVisibility(View.GONE);
                    // A reload restores the server's default flags after the failed change.
                    Getcards();
                }
            }

        } catch (Exception e) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 122, so a cancelled or differently finished AddCard leaves the list
        // as it is.
        if ((requestCode == 122) && (resultCode == 122)) {
            if (Constants.isInternetOn(getApplicationContext())) {
                Getcards();
            } else {
                Constants.showMessage("No Internet Connection", PaymentMethod.this);
            }
        }
    }
}
