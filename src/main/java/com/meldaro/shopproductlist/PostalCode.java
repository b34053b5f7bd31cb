/*
 * Asks for a postal code, pre-filling it by reverse geocoding the latitude and longitude stored in
 * the "instafresh" preferences. onCreate binds the views, sends the geocode GET and attaches the
 * submit listener. The reply arrives in onTaskComplete as "GETZIPCODE" and writes any postal_code
 * component into the field. On submit, the code with spaces removed is saved as "postal_code", and
 * NavigationActivity starts as a fresh task in place of this screen.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostalCode extends Activity implements RequestCompleteListener<JSONObject> {

    EditText edit_text_post;
    Button submit = null;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postal_code);
        initVIew();
        initData();
        setListner();

    }

    private void initVIew() {
        edit_text_post = (EditText) findViewById(R.id.edit_postal_code);
        submit = (Button) findViewById(R.id.submit);
        edit_text_post.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        submit.setTypeface(Typeface.createFromAsset(getAssets(), "PROXIMANOVA-REGULAR.OTF"));
    }

    private void initData() {
        if (Constants.isInternetOn(this)) {
            preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
            VolleyRequest vr = new VolleyRequest(this, this);
            // The base URL comes from the system property "meldaro.geocodeurl", or else the public
            // geocode endpoint. latlng is built as "lat,lng", for example "51.5,-0.12"; missing
            // coordinates give "latlng=,".
            vr.makeRequest(Request.Method.GET, System.getProperty("meldaro.geocodeurl", "https://maps.googleapis.com/maps/api/geocode/json") + "?sensor=true&latlng=" + preferences.getString("latitude", "") + "," + preferences.getString("longitude", "") + "&key=YOUR_GOOGLE_API_KEY", null, null, "", "GETZIPCODE", false);
        } else {
            // Offline, no request is made and the field starts empty for manual entry.
            Constants.errordialogs("Alert!", "Please Connect to Internet", this);
        }
    }

    private void setListner() {
        submit.setOnClickListener(listner);
    }

    View.OnClickListener listner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.submit:
                    // Every space is removed, so "SW1A 1AA" becomes "SW1A1AA"; trim then catches
                    // input made only of other whitespace.
                    String post_code = edit_text_post.getText().toString().replace(" ", "");
                    if (post_code.trim().equals("")) {
                        Constants.errordialogs("Error", "Please enter post code", PostalCode.this);
                    } else {
                        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("postal_code", post_code);
                        edit.commit();
                        Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
                        // NavigationActivity gets "from" set to "Postal" and the saved code, so it
                        // can tell where it was opened from.
                        intent.putExtra("from", "Postal");
                        intent.putExtra("code", post_code);
                        // These flags clear the existing task, so NavigationActivity becomes the
                        // new root and Back does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                    break;

            }


        }
    };

    @Override
    public void onTaskComplete(String tag, JSONObject json) {
        try {
            if (tag.equals("GETZIPCODE")) {
                try {
                    Log.v("LogView", "ZIP Code res : " + json.toString());
                    JSONArray jsonArray = json.getJSONArray("results");
                    if (jsonArray.length() == 0) {
                        // An empty result leaves the field as it is, for the user to fill in.
                    } else {
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONArray jsonArray1 = jsonArray.getJSONObject(a).getJSONArray("address_components");
                            for (int b = 0; b <jsonArray1.length(); b++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(b);
                                // Only the first type of each component is compared. Every match
                                // overwrites the field, so with two results that each hold a
                                // postal code, the second one's short_name is kept.
                                if (jsonObject.getJSONArray("types").get(0).equals("postal_code")) {
                                    String post_code = jsonObject.getString("short_name");
                                    edit_text_post.setText(post_code);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }


}
