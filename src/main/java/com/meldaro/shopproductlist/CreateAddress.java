/*
 * Handles the eight address fields through parallel arrays indexed by field position, so FIELDS,
 * KEYS, EXTRAS, LABELS, edits and values line up and must change together. onCreate fills the form
 * from the intent when editing, and save() checks the fields and posts them. On success,
 * onTaskComplete marks the list for reload and rewrites the stored checkout address if that is the
 * address edited. save() fills values and onTaskComplete reads them back, so the stored copy
 * matches what was sent.
 */
package com.meldaro.shopproductlist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.meldaro.R;
import com.meldaro.beanclass.Address;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;

import org.json.JSONObject;

/**
 * Adds an address (extra "id" = "add") or edits one (extra "id" = its address_id, with its fields
 * in the extras MyAddresses sends). Saves through ADDADDRESS, then sets pref "address" to "1" so
 * MyAddresses reloads, and finishes.
 */
public class CreateAddress extends Activity implements RequestCompleteListener<JSONObject> {

    /** Field order of the form, which is also the order of Address's constructor. */
    private static final int[] FIELDS = {R.id.edit_address_type, R.id.edit_name, R.id.edit_address_1, R.id.edit_address_2,
            R.id.edit_phone, R.id.edit_landmark, R.id.edit_city, R.id.edit_postcode};
    /** Server names, as the address list (GETADDRESS) answers them. */
    private static final String[] KEYS = {"address_type", "name", "address_1", "address_2", "telephone", "landmark", "city", "postcode"};
    /** Extras MyAddresses puts when editing. */
    private static final String[] EXTRAS = {"addresstype", "addressname", "addressflat", "addressstreet", "Phone_no", "Landmark", "addresscity", "postals"};
    /**
     * Text for empty-field messages, shown as "Please enter " plus the label.
     */
    private static final String[] LABELS = {"Address type", "Name", "Flat / House no.", "Street", "Phone number", "Landmark", "City", "Post code"};
    /** The landmark may stay empty, as MyAddresses shows it only when set. */
    private static final int LANDMARK = 5;

    private final EditText[] edits = new EditText[FIELDS.length];
    /**
     * Trimmed form text from the last save() call, in Address constructor order; onTaskComplete
     * builds the updated checkout address from it.
     */
    private final String[] values = new String[FIELDS.length];
    /**
     * Either "add" or the address_id being edited; it is never null after onCreate.
     */
    private String id;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_address);
        preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        id = getIntent().getStringExtra("id");
        // A missing extra counts as adding, so isEdit() never calls equals on null.
        if (id == null) {
            id = "add";
        }
        for (int i = 0; i < FIELDS.length; i++) {
            edits[i] = (EditText) findViewById(FIELDS[i]);
            if (isEdit()) {
                // An absent extra gives null, which the EditText shows as empty text.
                edits[i].setText(getIntent().getStringExtra(EXTRAS[i]));
            }
        }
        ((TextView) findViewById(R.id.tv_header_title)).setText(isEdit() ? "Edit Address" : "Add Address");
        findViewById(R.id.iv_back_arow).setOnClickListener(listener);
        findViewById(R.id.btn_save_address).setOnClickListener(listener);
    }

    private boolean isEdit() {
        return !id.equals("add");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back_arow:
                    finish();
                    break;
                case R.id.btn_save_address:
                    save();
                    break;
            }
        }
    };

    /** Stops at the first empty field, as Signup does; the edited address keeps its address_id. */
    private void save() {
        JSONObject param = new JSONObject();
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                values[i] = edits[i].getText().toString().trim();
                // Example: a blank Street (index 3) stops here with "Please enter Street", while a
                // blank landmark passes and is sent as an empty string.
                if (values[i].equals("") && i != LANDMARK) {
                    Constants.showMessage("Please enter " + LABELS[i], this);
                    return;
                }
                param.put(KEYS[i], values[i]);
            }
            // The connection is checked only after every field passes, so field messages come
            // first.
            if (!Constants.isInternetOn(this)) {
                Constants.errordialogs("Alert", "Please Connect to Internet", this);
                return;
            }
            param.put("access_token", preferences.getString("access__token", ""));
            if (isEdit()) {
                // Adding and editing use the same ADDADDRESS URL and differ only by this field.
                param.put("address_id", id);
            }
        } catch (Exception e) {
        }
        // The tag comes back to onTaskComplete, which does not check it because this screen sends
        // no other request.
        new VolleyRequest(this, this).makeRequest(Request.Method.POST, URL.ADDADDRESS.getUrl(), param, null, "", "ADDADDRESS", true);
    }

    @Override
    public void onTaskComplete(String tag, JSONObject json) {
        try {
            if (json.getString("success").equals("true")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("address", "1");
                // The delivery address chosen for checkout follows its edit.
                Gson gson = new Gson();
                Address saved = null;
                try {
                    // A missing or unreadable stored address leaves saved null, so only the
                    // "address" flag is written.
                    saved = gson.fromJson(preferences.getString("address_detail", ""), Address.class);
                } catch (Exception e) {
                }
                // Only an edit of the very address stored for checkout rewrites it, built from
                // values and keeping id as its address_id.
                if (isEdit() && saved != null && id.equals(saved.getAddress_id())) {
                    editor.putString("address_detail", gson.toJson(new Address(values[0], values[1], values[2],
                            values[3], values[4], values[5], values[6], values[7], id)));
                }
                // Both changes go out in one synchronous commit before finish(), so the next
                // screen reads them.
                editor.commit();
                Constants.showMessage("Address saved successfully", this);
                finish();
            } else if (json.getString("success").equals("false")) {
                // Only the first error's message is shown.
                String message = json.getJSONArray("errors").getJSONObject(0).getString("message");
                // This exact text gets a dialog through Constants.dialogs; every other message
                // goes to showMessage.
                if (message.equals("Invalid Access Token.")) {
                    Constants.dialogs("Alert", message, null, this, "");
                } else {
                    Constants.showMessage(message, this);
                }
            }
        } catch (Exception e) {
            Log.v("ShowView", "CreateAddress : " + e);
        }
    }
}
