/*
 * Card entry screen. The save button runs check(), which reports the first bad field as a short
 * notice. Only a form that passes, with a live connection, reaches addCard, which posts the card
 * together with the stored session and customer id. onTaskComplete receives both server answers
 * and network errors: success stores a first customer id and closes with result 122, an invalid
 * session brings up the logout dialog, and any other failure shows as a notice.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.beanclass.Month;
import com.meldaro.beanclass.PaymentForm;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Card form opened for result 122 by PaymentMethod and SelectPayment, with "Card_No_List" holding
 * the last four digits of the cards already listed. A saved card answers setResult(122), which
 * makes the caller reload its cards.
 */
public class AddCard extends Activity implements PaymentForm, RequestCompleteListener<JSONObject> {

    /**
     * The four fields are read through the PaymentForm getters, which parse and normalise their
     * text on every call.
     */
    EditText edit_card_number, edit_exp_month, edit_exp_year, edit_cvc;
    ArrayList<String> card_no_list;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card);
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        // The extra is absent when a caller sends no list; an empty list lets check() call
        // contains without testing for null.
        card_no_list = getIntent().getStringArrayListExtra("Card_No_List");
        if (card_no_list == null) {
            card_no_list = new ArrayList<String>();
        }
        edit_card_number = (EditText) findViewById(R.id.edit_card_number);
        edit_exp_month = (EditText) findViewById(R.id.edit_exp_month);
        edit_exp_year = (EditText) findViewById(R.id.edit_exp_year);
        edit_cvc = (EditText) findViewById(R.id.edit_cvc);
        findViewById(R.id.iv_back_arow).setOnClickListener(listener);
        findViewById(R.id.btn_save_card).setOnClickListener(listener);
    }

    /**
     * One listener serves both back and save; this field is set when the activity is constructed,
     * so it is ready when onCreate assigns it.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back_arow:
                    finish();
                    break;
                case R.id.btn_save_card:
                    String message = check();
                    // Validation runs before the connection check, so a bad form is reported even
                    // when offline.
                    if (message != null) {
                        Constants.showMessage(message, AddCard.this);
                    } else if (!Constants.isInternetOn(AddCard.this)) {
                        Constants.errordialogs("Alert", "Please Connect to Internet", AddCard.this);
                    } else {
                        addCard();
                    }
                    break;
            }
        }
    };

    /** The digits as typed, without spaces or dashes. */
    @Override
    public String getCardNumber() {
        // For example, "4242 4242-4242 4242" becomes "4242424242424242".
        return edit_card_number.getText().toString().replaceAll("[\\s-]", "");
    }

    @Override
    public String getCvc() {
        return edit_cvc.getText().toString().trim();
    }

    /** 1 to 12 as Month reads it ("3" or "03"); null for anything else. */
    @Override
    public Integer getExpMonth() {
        Month month = Month.getMonth(edit_exp_month.getText().toString().trim());
        return month == null ? null : Integer.valueOf(month.toString());
    }

    /** A four-digit year, "27" read as 2027; null for anything else. */
    @Override
    public Integer getExpYear() {
        String year = edit_exp_year.getText().toString().trim();
        // Years of three digits, or of any length other than two or four, are rejected rather than
        // guessed.
        if (!year.matches("\\d{2}|\\d{4}")) {
            return null;
        }
        return year.length() == 2 ? 2000 + Integer.parseInt(year) : Integer.parseInt(year);
    }

    /** The first problem of the form, in field order, or null when the card can be sent. */
    String check() {
        String number = getCardNumber();
        Calendar now = Calendar.getInstance();
        if (number.equals("")) {
            return "Please enter Card number";
        } else if (!isCardNumber(number)) {
            return "Please enter valid Card number";
        } else if (card_no_list.contains(number.substring(number.length() - 4))) {
            return "This card is already added";
        } else if (edit_exp_month.getText().toString().trim().equals("")) {
            return "Please enter Expiry month";
        } else if (getExpMonth() == null) {
            return "Please enter valid Expiry month";
        } else if (edit_exp_year.getText().toString().trim().equals("")) {
            return "Please enter Expiry year";
        } else if (getExpYear() == null) {
            return "Please enter valid Expiry year";
        } else if (getExpYear() < now.get(Calendar.YEAR)
                || (getExpYear() == now.get(Calendar.YEAR) && getExpMonth() < now.get(Calendar.MONTH) + 1)) {
            // Reached when the year is past, or it is the current year and the month is earlier.
            // Calendar.MONTH starts at 0, hence the + 1: with expiry month 4 and current month 5,
            // 4 < 5 and the card counts as expired. The null checks above mean the unboxing never
            // fails.
            return "Card has expired";
        } else if (getCvc().equals("")) {
            return "Please enter CVC";
        } else if (!getCvc().matches("\\d{3,4}")) {
            return "Please enter valid CVC";
        }
        return null;
    }

    /** 13 to 19 digits passing the Luhn check. */
    static boolean isCardNumber(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // Digits are walked from the right; every second one is doubled, with 9 subtracted
            // when the result is over 9, so 7 gives 14 and then 5.
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        // For "4242424242424242", each right-to-left pair gives 2 + 8, so the sum is 80 and the
        // number passes.
        return sum % 10 == 0;
    }

    private void addCard() {
        JSONObject param = new JSONObject();
        try {
            // customer_id is "" for a user without one; the server then creates it.
            param.put("customer_id", preferences.getString("customer_id", ""));
            // The session token travels in the body, not in a header.
            param.put("access_token", preferences.getString("access__token", ""));
            param.put("card_number", getCardNumber());
            // Both values are boxed Integers and are known to be non-null after check().
            param.put("exp_month", getExpMonth());
            param.put("exp_year", getExpYear());
            param.put("cvc", getCvc());
        } catch (Exception e) {
        }
        // The tag "AddCard" comes back in onTaskComplete; it is not examined, because this screen
        // sends only this one request.
        new VolleyRequest(this, this).makeRequest(Request.Method.POST, URL.ADDCARD.getUrl(), param, null, "", "AddCard", true);
    }

    @Override
    public void onTaskComplete(String tag, JSONObject json) {
        try {
            // success is read as a string; a value other than "true" or "false" is ignored, and a
            // missing key lands in the catch.
            if (json.getString("success").equals("true")) {
                JSONObject data = json.optJSONObject("data");
                String customer_id = data == null ? "" : data.optString("customer_id");
                // The cards screens load nothing until a customer id is stored.
                if (preferences.getString("customer_id", "").equals("") && !customer_id.equals("")) {
                    preferences.edit().putString("customer_id", customer_id).commit();
                }
                Constants.showMessage("Card added successfully", this);
                setResult(122);
                finish();
            } else if (json.getString("success").equals("false")) {
                // Only the first error is shown; network failures arrive here in the same shape
                // from VolleyRequest.
                String message = json.getJSONArray("errors").getJSONObject(0).getString("message");
                if (message.equals("Invalid Access Token.")) {
                    // An expired session clears the stored login and restarts at SplashScreen,
                    // which null selects.
                    Constants.dialogs("Alert", message, null, this, "");
                } else {
                    Constants.showMessage(message, this);
                }
            }
        } catch (Exception e) {
            // Any unexpected answer shape is only logged, and the screen stays open for another
            // try.
            Log.v("ShowView", "AddCard : " + e);
        }
    }
}
