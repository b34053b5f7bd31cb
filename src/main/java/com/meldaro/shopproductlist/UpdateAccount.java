/*
 * Edits the signed-in user's name and email in two server round trips: a GET that refreshes the
 * form and a PUT that saves it. Both answers reach onTaskComplete and are told apart by their tag.
 * The stored login_data fills the form at once. After a successful PUT it is read again, patched
 * with the three submitted strings and written back, so its other fields stay as they were.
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
import com.google.gson.Gson;
import com.meldaro.R;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;

import org.json.JSONObject;

/**
 * Update Account (from the account menu): the user's first name, last name and email, shown from
 * the stored login and then from the server (GETUSER), and saved with a PUT to UPDATEACCOUNT.
 * The stored login_data follows a saved change.
 */
public class UpdateAccount extends Activity implements RequestCompleteListener<JSONObject> {

    EditText edit_firstname, edit_lastname, edit_email;
    /**
     * The trimmed values last submitted by update(); onTaskComplete copies these, not the current
     * form text, into login_data.
     */
    String str_firstname = "", str_lastname = "", str_email = "";
    SharedPreferences preferences;
    private final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_account);
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        edit_firstname = (EditText) findViewById(R.id.edit_firstname);
        edit_lastname = (EditText) findViewById(R.id.edit_lastname);
        edit_email = (EditText) findViewById(R.id.edit_email);
        findViewById(R.id.iv_back_arow).setOnClickListener(listener);
        findViewById(R.id.btn_update).setOnClickListener(listener);

        // The stored login shows at once; the server's copy replaces it when it arrives.
        showUser(storedLogin());
        // Without a connection the form keeps the stored values and only the alert is shown.
        if (Constants.isInternetOn(this)) {
            // Here the token goes in the query string, while the PUT sends it in the JSON body.
            new VolleyRequest(this, this).makeRequest(Request.Method.GET, URL.GETUSER.getUrl() + "?access_token="
                    + preferences.getString("access__token", ""), null, null, "", "GETUSER", true);
        } else {
            Constants.errordialogs("Alert", "Please Connect to Internet", this);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back_arow:
                    finish();
                    break;
                case R.id.btn_update:
                    update();
                    break;
            }
        }
    };

    /**
     * login_data in the form Signup stores it (Gson's form of a JSONObject); an empty object when
     * there is none.
     */
    private JSONObject storedLogin() {
        try {
            // Gson gives null for an empty string, which is handled below; text in another shape
            // throws and is logged.
            JSONObject login = gson.fromJson(preferences.getString("login_data", ""), JSONObject.class);
            if (login != null) {
                return login;
            }
        } catch (Exception e) {
            Log.v("ShowView", "UpdateAccount login_data : " + e);
        }
        // An empty object lets showUser show empty fields and lets a later save build login_data
        // from just the three edited values.
        return new JSONObject();
    }

    private void showUser(JSONObject user) {
        // optString gives "" for a missing key, so absent fields show empty.
        edit_firstname.setText(user.optString("firstname"));
        edit_lastname.setText(user.optString("lastname"));
        edit_email.setText(user.optString("email"));
    }

    /** The same checks, order and messages as Signup, then the update request. */
    private void update() {
        str_firstname = edit_firstname.getText().toString().trim();
        str_lastname = edit_lastname.getText().toString().trim();
        str_email = edit_email.getText().toString().trim();
        // The checks run top to bottom and only the first failure is shown. Example: an empty last
        // name together with a bad email reports only the last name.
        if (str_firstname.equals("")) {
            Constants.showMessage("Please enter First name", this);
        } else if (str_lastname.equals("")) {
            Constants.showMessage("Please enter Last name", this);
        } else if (str_email.equals("")) {
            Constants.showMessage("Please enter Email", this);
        } else if (!Constants.validateEmail(str_email)) {
            Constants.showMessage("Please enter valid Email", this);
        } else if (!Constants.isInternetOn(this)) {
            Constants.errordialogs("Alert", "Please Connect to Internet", this);
        } else {
            JSONObject param = new JSONObject();
            try {
                param.put("access_token", preferences.getString("access__token", ""));
                param.put("firstname", str_firstname);
                param.put("lastname", str_lastname);
                param.put("email", str_email);
            } catch (Exception e) {
            }
            // PUT, because a POST to the same address is the sign-up.
            new VolleyRequest(this, this).makeRequest(Request.Method.PUT, URL.UPDATEACCOUNT.getUrl(), param, null, "", "UPDATEACCOUNT", true);
        }
    }

    @Override
    public void onTaskComplete(String tag, JSONObject json) {
        try {
            if (json.getString("success").equals("true")) {
                // A GETUSER answer only refreshes the form from its data object; any other tag is
                // taken as the UPDATEACCOUNT answer.
                if (tag.equals("GETUSER")) {
                    showUser(json.getJSONObject("data"));
                } else {
                    // Read again rather than kept from onCreate, so fields other than the three
                    // edited ones stay as they are currently stored.
                    JSONObject login = storedLogin();
                    login.put("firstname", str_firstname);
                    login.put("lastname", str_lastname);
                    login.put("email", str_email);
                    // commit() writes synchronously, so screens resumed after finish() read the
                    // new name.
                    preferences.edit().putString("login_data", gson.toJson(login)).commit();
                    Constants.showMessage("Account updated successfully", this);
                    finish();
                }
            } else if (json.getString("success").equals("false")) {
                // Errors from GETUSER land here too. An invalid token gets a dialog; every other
                // message goes to showMessage.
                String message = json.getJSONArray("errors").getJSONObject(0).getString("message");
                if (message.equals("Invalid Access Token.")) {
                    Constants.dialogs("Alert", message, null, this, "");
                } else {
                    Constants.showMessage(message, this);
                }
            }
        } catch (Exception e) {
            Log.v("ShowView", "UpdateAccount : " + e);
        }
    }
}
