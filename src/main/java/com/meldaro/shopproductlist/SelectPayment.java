/*
 * Fetches the customer's saved cards from the GETCARDS endpoint, shows them with the default one
 * checked, and hands a card back to the caller on exit. onCreate requests the cards only when the
 * internet is on and a customer id is saved; otherwise the add-card layout rl_add is shown.
 * onTaskComplete rebuilds array_cards and card_no_arrayList from the reply, points p at the
 * default card, saves that card as JSON under card_detail and binds PaymentAdapter, which reads
 * array_cards directly. Both add-card controls open AddCard under request code 122, and a 122
 * result triggers a fresh fetch.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.meldaro.R;
import com.meldaro.beanclass.Cards;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the customer's saved cards and lets one be marked default. On exit the card at index p is
 * returned to the caller while it is shown checked.
 */
public class SelectPayment extends Activity implements RequestCompleteListener<JSONObject> {
    private TextView tv_header_title, tv_confirm;
    ImageView imageview_back, imageview_cart;
    Button btn_add_card;
    ArrayList<Cards> array_cards;
    private RelativeLayout cart_footer;
    RelativeLayout rl_add;
    Cards cards;
    private Dialog dialog;
    /**
     * Shared with PaymentAdapter.getView, which overwrites it for every row it builds, so it holds
     * only the views of the row built last.
     */
    PaymentAdapter.ViewHolder holder = null;
    private SharedPreferences preferences;
    /**
     * The card returned on exit while it is shown checked: the default card once the list loads,
     * then the card last tapped while more than one card is listed.
     */
    int p;
    /**
     * Last four digits of each listed card, passed to AddCard from the header icon.
     */
    private ArrayList<String> card_no_arrayList;
    private ListView selectpayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectpayment);
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);

        initview();



        array_cards = new ArrayList<Cards>();
        card_no_arrayList = new ArrayList<String>();

        if (Constants.isInternetOn(getApplicationContext())) {

            // Without a saved customer id there is nothing to fetch, so rl_add is shown instead of
            // a list.
            if (!preferences.getString("customer_id", "").equals("")) {

                Getcards();

                // rl_add is hidden while the request is pending; onTaskComplete shows it again if
                // no cards come back or the reply fails.
                rl_add.setVisibility(View.GONE);

            } else {

                rl_add.setVisibility(View.VISIBLE);
            }

        } else {

            Constants.errordialogs("Alert!", "No Internet Connection", SelectPayment.this);
        }

        setlisteners();
        setadapter();

    }

    void initview() {

        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_confirm = (TextView) findViewById(R.id.textview_confim);
        selectpayment = (ListView) findViewById(R.id.selectpayment_listview);

        tv_header_title.setText("Select Payment Method");
        // Both header texts use the font file bundled in assets.
        tv_header_title.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        tv_confirm.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        imageview_back = (ImageView) findViewById(R.id.home);
        imageview_cart = (ImageView) findViewById(R.id.imageView_carticons);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add_card);
        imageview_cart.setImageResource(R.drawable.add_icon);


        btn_add_card = (Button) findViewById(R.id.btn_add_card);
        btn_add_card.setTransformationMethod(null);


    }

    void Getcards() {

        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);

        VolleyRequest request = new VolleyRequest(SelectPayment.this, SelectPayment.this);
        // customer_id and access__token come from the instafresh preferences and are appended as
        // query parameters; a missing token is sent as an empty parameter.
        String url = URL.GETCARDS.getUrl() + "?customer_id=" + preferences.getString("customer_id", "") + "&access_token=" + preferences.getString("access__token", "");
        // The GetCards tag routes the reply to the GetCards branch of onTaskComplete.
        request.makeRequest(Request.Method.GET, url, null, null, "", "GetCards", true);
    }

    void setlisteners() {


        imageview_back.setOnClickListener(onlisteners);
        btn_add_card.setOnClickListener(onlisteners);
        imageview_cart.setOnClickListener(onlisteners);

    }

    /**
     * The home case follows the same rules as onBackPressed; the two add-card controls differ only
     * in the list they pass, the header icon sending the listed last-four digits and btn_add_card
     * an empty list.
     */
    View.OnClickListener onlisteners = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.home:

                    if (!preferences.getString("customer_id", "").equals("")) {

                        if (array_cards.size() > 0 && array_cards.get(p).getIsDefault().equals("1")) {
                            Intent intent = new Intent();
                            intent.putExtra("cartid", array_cards.get(p).getCard_id());
                            intent.putExtra("customerid", array_cards.get(p).getCustomer_id());
                            intent.putExtra("last4", array_cards.get(p).getLast4());
                            intent.putExtra("brand", array_cards.get(p).getBrand());
                            intent.putExtra("country", array_cards.get(p).getCountry());
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {

                            finish();
                        }

                    } else {

                        finish();
                    }


                    break;
                case R.id.imageView_carticons:

                    Intent add = new Intent(SelectPayment.this, AddCard.class);
                    add.putExtra("Card_No_List", card_no_arrayList);
                    startActivityForResult(add, 122);
                    break;
                case R.id.btn_add_card:

                    Intent add_newcard = new Intent(SelectPayment.this, AddCard.class);
                    add_newcard.putExtra("Card_No_List", new ArrayList<String>());
                    startActivityForResult(add_newcard, 122);

                    break;

                default:
                    break;
            }

        }


    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 122 from AddCard refetches the list; any other result, including
        // RESULT_OK, leaves it unchanged.
        if (requestCode == 122 && resultCode == 122) {

            if (Constants.isInternetOn(getApplicationContext())) {

                Getcards();
            } else {

                Constants.showMessage("No Internet Connection.",SelectPayment.this);

            }


        }

    }


    @Override
    public void onBackPressed() {

        if (!preferences.getString("customer_id", "").equals("")) {

            // The size check guards the index. p is 0 until a default card loads, so with three
            // cards and none default the check reads card 0, finds "0" and closes without a
            // result. Likewise, after the checked card is tapped again its flag becomes "0" and
            // nothing is returned.
            if (array_cards.size() > 0 && array_cards.get(p).getIsDefault().equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("cartid", array_cards.get(p).getCard_id());
                intent.putExtra("customerid", array_cards.get(p).getCustomer_id());
                intent.putExtra("last4", array_cards.get(p).getLast4());
                intent.putExtra("brand", array_cards.get(p).getBrand());
                intent.putExtra("country", array_cards.get(p).getCountry());
                setResult(RESULT_OK, intent);
                finish();
            } else {

                finish();
            }

        } else {

            finish();
        }
    }

    @Override
    public void onTaskComplete(String requestTag, JSONObject response) {

        try {

            if (requestTag.equals("GetCards")) {

                if (response.getString("success").equals("true")) {


                    Log.v("ShowView","Selectpayment getCard : "+response.toString());

                    // Both lists are replaced before parsing; because PaymentAdapter reads
                    // array_cards directly, an adapter already bound shows whatever this holds on
                    // its next redraw, even if parsing stops part-way.
                    array_cards = new ArrayList<Cards>();
                    card_no_arrayList = new ArrayList<String>();

                    JSONArray payment_list = response.getJSONArray("data");

                    // An empty data array shows rl_add but leaves the list view's visibility and
                    // adapter as they were.
                    if (payment_list.length() == 0) {

                        rl_add.setVisibility(View.VISIBLE);

                    } else {
                        for (int i = 0; i < payment_list.length(); i++) {

                            JSONObject products = payment_list.getJSONObject(i);

                            String brand = products.getString("brand");
                            String exp_year = products.getString("exp_year");
                            String exp_month = products.getString("exp_month");
                            String last4 = products.getString("last4");
                            String cards_id = products.getString("card_id");
                            String c_id = products.getString("customer_id");
                            String isdefault = products.getString("isDefault");
                            String country = products.getString("country");

                            cards = new Cards(brand, exp_year, exp_month, last4, cards_id, c_id, isdefault, country);

                            array_cards.add(cards);

                            // If more than one card is flagged "1", the last one wins both p and
                            // the saved card_detail.
                            if (products.getString("isDefault").equals("1")) {
                                p = i;

                                Gson gson = new Gson();
                                preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                String cards_ans = gson.toJson(cards);
                                // commit writes synchronously, so card_detail is stored before the
                                // loop moves on.
                                editor.putString("card_detail", cards_ans);
                                editor.commit();

                            }

                            card_no_arrayList.add(products.getString("last4"));


                        }

                        System.out.println("vvvvvvvvvvvvvvv" + array_cards.size());
                        // A new adapter is bound on each non-empty load so the list reflects the
                        // rebuilt array_cards.
                        PaymentAdapter pay_adapter = new PaymentAdapter(SelectPayment.this);
                        selectpayment.setAdapter(pay_adapter);
                        rl_add.setVisibility(View.GONE);
                        selectpayment.setVisibility(View.VISIBLE);
                    }


                } else {


                    // A failed reply must carry an errors array whose first entry has a message; a
                    // missing key throws and the catch below swallows it, leaving the screen as it
                    // was. Every message branch hides the list and shows rl_add.
                    String errors=response.getJSONArray("errors").getJSONObject(0).getString("message");

                    if(errors.equals("Invalid Access Token.")){

                        selectpayment.setVisibility(View.GONE);
                        rl_add.setVisibility(View.VISIBLE);

                    }else if(errors.equals("You cannot set 'id'to an empty string. We interpret empty strings as NULL in requests. You may set obj->id = NULL to delete the property")){

                        selectpayment.setVisibility(View.GONE);
                        rl_add.setVisibility(View.VISIBLE);

                    }else{
                        selectpayment.setVisibility(View.GONE);
                        rl_add.setVisibility(View.VISIBLE);
                    }

                }
            }

        } catch (Exception e) {

        }

    }


    void setadapter() {

    }

    /**
     * Renders the activity's array_cards, not a copy, so a replaced list or a changed default flag
     * shows after notifyDataSetChanged.
     */
    public class PaymentAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public PaymentAdapter(Context context) {

            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public int getCount() {

            return array_cards.size();
        }

        @Override
        public Object getItem(int position) {

            // getItem returns the Cards object at the position, while getItemId is a constant 0.
            return array_cards.get(position);
        }

        class ViewHolder {


            RelativeLayout relativelayout;
            TextView textviewcardname, textviewselectcardnumber;
            ImageButton checkbox;
            LinearLayout linearlayout;
            ImageView MemberInviRemove, imageview_card;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // A new row is inflated on every call, so each row gets its own click listener bound
            // to its position.
            View vi = inflater.inflate(R.layout.select_payment_list_view_item, null);
            holder = new ViewHolder();


            holder.textviewcardname = (TextView) vi.findViewById(R.id.cradname);
            holder.textviewselectcardnumber = (TextView) vi.findViewById(R.id.textview_cardpaymentnumbers);
            holder.imageview_card = (ImageView) vi.findViewById(R.id.imageview_cardselectpayment);
            holder.textviewcardname.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            holder.textviewselectcardnumber.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            holder.textviewcardname.setText(array_cards.get(position).getBrand());
            holder.textviewselectcardnumber.setText("**** **** **** " + array_cards.get(position).getLast4());
            holder.relativelayout = (RelativeLayout) vi.findViewById(R.id.relativelayout_select);


            // Brand names are matched exactly; "Amex" and "American Express" share one icon,
            // "Diners Club" uses the master_card drawable, and any other brand keeps the layout's
            // own image.
            if (array_cards.get(position).getBrand().equals("Visa")) {

                holder.imageview_card.setImageResource(R.drawable.visa);

            } else if (array_cards.get(position).getBrand().equals("MasterCard")) {

                holder.imageview_card.setImageResource(R.drawable.master_card);

            } else if (array_cards.get(position).getBrand().equals("Amex")) {

                holder.imageview_card.setImageResource(R.drawable.amex);

            } else if (array_cards.get(position).getBrand().equals("American Express")) {

                holder.imageview_card.setImageResource(R.drawable.amex);

            } else if (array_cards.get(position).getBrand().equals("Discover")) {

                holder.imageview_card.setImageResource(R.drawable.discover);

            } else if (array_cards.get(position).getBrand().equals("Diners Club")) {

                holder.imageview_card.setImageResource(R.drawable.master_card);

            }

            holder.checkbox = (ImageButton) vi.findViewById(R.id.check_selectpayments);
            // Only the string "1" counts as default; any other value draws the unchecked icon and
            // plain rectangle.
            if (array_cards.get(position).getIsDefault().equals("1")) {

                holder.checkbox.setBackgroundResource(R.drawable.checked_icon);
                holder.relativelayout.setBackgroundResource(R.drawable.greenrectangle);

            } else {

                holder.checkbox.setBackgroundResource(R.drawable.unchecked_icon);
                holder.relativelayout.setBackgroundResource(R.drawable.rectangle);
            }

            // toggles the tapped card as default and clears the others
            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // With zero or one card the inner check skips every change, so a lone card
                    // cannot be toggled and p stays as it was. With three cards, tapping row 1
                    // while it is "0" sets p to 1, marks it "1" and clears rows 0 and 2; tapping
                    // it again sets it back to "0". Changes stay in memory and no request is sent.
                    for (int i = 0; i < array_cards.size(); i++) {

                        if (array_cards.size() != 1 && array_cards.size() != 0) {
                            if (i == position) {
                                p = i;
                                if (array_cards.get(i).getIsDefault().equals("0")) {

                                    array_cards.get(i).setIsDefault("1");

                                } else {

                                    array_cards.get(i).setIsDefault("0");

                                }

                            } else {

                                array_cards.get(i).setIsDefault("0");
                            }

                        }
                        notifyDataSetChanged();
                    }

                }
            });


            vi.setTag(position);
            holder.checkbox.setTag(position);

            return vi;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }
}
