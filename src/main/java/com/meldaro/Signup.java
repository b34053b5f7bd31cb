/*
 * Runs the email sign-up screen: a tap on the button trims and checks the four fields in a fixed
 * order, checks connectivity, then posts a JSON registration request through VolleyRequest, which
 * reports back to onTaskComplete under request code "0". A successful reply is saved to the
 * "instafresh" SharedPreferences, the local product table is cleared and PostalCode is started as
 * the root of a new task. initData fills the shared str_ fields that makeRegistationRequest reads,
 * so the request is built only after those checks pass. onCreate creates and opens the local
 * database before any reply can clear its product table.
 */
package com.meldaro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.meldaro.helper.Constants;
import com.meldaro.helper.Databasehelper;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.shopproductlist.PostalCode;
import com.meldaro.webservice.URL;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Signup extends AppCompatActivity implements RequestCompleteListener<JSONObject> {

    EditText edit_firstname = null;
    EditText edit_lastname = null;
    EditText edit_email = null;
    EditText edit_password = null;
    /**
     * Trimmed copies of the inputs. initData fills them on each tap and makeRegistationRequest
     * reads them to build the request body.
     */
    String str_fristname = "";
    String str_lastname = "";
    String str_email = "";
    String str_password = "";
    Button signup_btn = null;

    private TextView toolbar_title;
    private Toolbar toolbar;

    /**
     * This is a single click handler attached in setListner. It reacts only to the sign-up
     * button's id, so any other view given this listener does nothing.
     */
    View.OnClickListener listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.signup_btn) {
                initData();
            }
        }
    };

    private Databasehelper myDbHelper;
    /**
     * Push token sent as ud_device_id. It keeps its earlier value if the token lookup throws.
     */
    private String regisId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        myDbHelper = new Databasehelper(Signup.this);
        try {
            // A failure to create the database becomes an Error, which stops the activity from
            // starting instead of letting it run without storage.
            myDbHelper.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        myDbHelper.openDatabase();
        initView();
        setListner();

        // This has to run after initView, because toolbar is only assigned there; reversing the
        // order would dereference a null field.
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.back_arow);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow just closes this screen without submitting anything.
                finish();
            }
        });

    }

    private void initView() {
        edit_firstname = (EditText) findViewById(R.id.edit_firstname);
        edit_lastname = (EditText) findViewById(R.id.edit_lastname);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        signup_btn = (Button) findViewById(R.id.signup_btn);

        /*font*/
        edit_firstname.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        edit_lastname.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        edit_email.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        edit_password.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        signup_btn.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        // Clearing the transformation method stops the button from applying its default text
        // transformation, such as all caps, so the label shows as typed.
        signup_btn.setTransformationMethod(null);

    }

    private void setListner() {
        signup_btn.setOnClickListener(listner);
    }

    /*initails the data for sign up*/
    private void initData() {
        str_fristname = edit_firstname.getText().toString().trim();
        str_lastname = edit_lastname.getText().toString().trim();
        str_email = edit_email.getText().toString().trim();
        str_password = edit_password.getText().toString().trim();

        // The checks run in this order and stop at the first failure, so only one message shows
        // per tap. Because the values were trimmed, a field holding only spaces counts as empty.
        // For example, a password of "12345" passes the empty check but fails the length check,
        // while "123456" goes on to the connectivity check.
        if (str_fristname.equals("")) {
            Constants.showMessage("Please enter First name", this);
        } else if (str_lastname.equals("")) {
            Constants.showMessage("Please enter Last name", this);
        } else if (str_email.equals("")) {
            Constants.showMessage("Please enter Email", this);
        } else if (!Constants.validateEmail(str_email)) {
            Constants.showMessage("Please enter valid Email", this);
        } else if (str_password.equals("")) {
            Constants.showMessage("Please enter Password", this);
        } else if(str_password.length()<6){
            Constants.showMessage("Please enter minimum 6 characters in password", this);
        }
        else {
            if (!Constants.isInternetOn(this)) {
                Constants.errordialogs("Alert", "Please Connect to Internet", this);
            } else {
                makeRegistationRequest();
            }
        }

    }

    /*Signup request*/
    private void makeRegistationRequest() {

        JSONObject param = new JSONObject();
        try {
            // If getting the token throws, the exception is dropped and the request goes out with
            // whatever regisId held before.
            regisId = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
        }
        System.out.println("regiID==" + regisId);
        try {

            param.put("email", str_email);
            param.put("firstname", str_fristname);
            param.put("lastname", str_lastname);
            param.put("password", str_password);
            // These fixed values mark the account as a customer on an Android device, and the
            // certification type is always sent empty.
            param.put("user_type", "customer");
            param.put("ud_device_id", regisId);
            param.put("ud_device_type", "android");
            param.put("ud_certification_type", "");

        } catch (Exception e) {
        }

        // the password is left out of the logs
        JSONObject loggedParam = new JSONObject();
        try {
            // The string round trip makes a separate object, so removing the password here leaves
            // param untouched, and param is what gets sent.
            loggedParam = new JSONObject(param.toString());
            loggedParam.remove("password");
        } catch (Exception e) {
        }
        System.out.println("===Signup param>>>" + loggedParam);

        Log.v("ShowView", "Signup Request JSON :" + loggedParam);
        VolleyRequest volleyRequest = new VolleyRequest(Signup.this, this);


        // Request code "0" comes back to onTaskComplete, which handles only that code.
        volleyRequest.makeRequest(Request.Method.POST, URL.SIGN_UP.getUrl(), param, null, "", "0", true);
    }

    @Override
    public void onTaskComplete(String requestCode, JSONObject responseMsg) {
        try {
            if (requestCode.equals("0"))
            {
                // the response holds the access token, so only the result flag is logged
                Log.v("ShowView", "Signup Response success :" + responseMsg.optString("success"));
                // getString throws if "success" is missing, which lands in the catch below. Any
                // value other than "true" or "false" leaves the screen as it is.
                if (responseMsg.getString("success").equals("true")) {

                    JSONObject jsonobject = responseMsg.getJSONObject("data");

                    Gson gson = new Gson();
                    // Each getString on jsonobject throws if its key is absent. Since commit comes
                    // last, one missing key means nothing from this reply is saved and the screen
                    // stays open.
                    SharedPreferences.Editor editor = getSharedPreferences("instafresh", Context.MODE_PRIVATE).edit();
                    editor.putString("access__token", jsonobject.getString("access_token"));
                    editor.putString("user_id", jsonobject.getString("user_id"));
                    editor.putString("login_data", gson.toJson(responseMsg.getJSONObject("data")));
                    editor.putString("free_delivery", jsonobject.getString("free_delivey"));
                    editor.putString(Constants.LOGIN_TYPE, "mail");
                    editor.putString("customer_id", jsonobject.getString("stripe_customer_id"));
                    editor.commit();
                    // Clears the locally stored products so the new account starts with none, then
                    // moves on to PostalCode.
                    myDbHelper.clear_ProductTable();
                    Intent intent = new Intent(Signup.this, PostalCode.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing activities, so
                    // PostalCode becomes the task root and back does not return to sign-up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Set before startActivity so the flag is already true when PostalCode starts.
                    Constants.popup = true;
                    startActivity(intent);
                    finish();

                } else if (responseMsg.getString("success").equals("false")) {

                    JSONArray errors_array = responseMsg.getJSONArray("errors");
                    // Only the first error's message is shown. An empty errors array makes
                    // getJSONObject(0) throw, which is caught and logged below.
                    String message_error = errors_array.getJSONObject(0).getString("message");
                    Constants.showMessage(message_error, this);
                }

            }
        } catch (Exception e) {
            // Any parse failure is only logged, so the user sees no message.
            Log.v("ShowView", "Signup :" + e.toString());
        }
    }
}
