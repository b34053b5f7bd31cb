/*
 * Shows the account menu as a list built from two parallel resource arrays, one of icons and one
 * of labels, and turns taps on its rows into actions. onCreateView loads the preferences, finds
 * the views, attaches the listeners and then fills the list, in that order. The first three rows
 * open other screens. The fourth row shows a confirm dialog whose OK button calls logout, which
 * posts the stored token. The reply comes back to onTaskComplete, which on success clears the
 * saved session values and sends the user to the splash screen, or otherwise shows the server's
 * first error message.
 */
package com.meldaro.shopproductlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.SplashScreen;
import com.meldaro.helper.Constants;
import com.meldaro.helper.MyService;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;

import org.json.JSONObject;

/**
 * Implements RequestCompleteListener so that logout can pass this fragment as the callback that
 * receives the server's JSON reply.
 */
public class MyAccountFragment extends BaseContainerFragments implements RequestCompleteListener<JSONObject> {
    private View rootView = null;
    private ImageView iv_menu = null;
    private ListView menu_list = null;
    private TypedArray icon_image = null;
    private String[] icon_name = null;
    /**
     * Kept as a field so the anonymous OK and Cancel listeners can dismiss it; each tap on the
     * logout row replaces it with a new dialog.
     */
    private Dialog dialog;
    int value;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_account_fragment, null);

        // Loaded before the listeners are attached, because both logout and onTaskComplete read
        // and write this store.
        preferences = getActivity().getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        // initView must run first, since setListener and initData both dereference menu_list and
        // iv_menu.
        initView();
        setListener();
        initData();
        return rootView;
    }

    private void initView() {
        menu_list = (ListView) rootView.findViewById(R.id.account_list);
        iv_menu = (ImageView) rootView.findViewById(R.id.iv_menu);
    }

    private void setListener() {
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationActivity.resideMenu.openMenu(0);
            }
        });


        //set listview item click listener
        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of entries in the two menu resource arrays, so
                // reordering those arrays changes which action a row triggers; any position above
                // 3 does nothing.
                switch (position) {
                    case 0://Update Account
                        Intent mInt = new Intent(getActivity(), UpdateAccount.class);
                        startActivity(mInt);
                        break;
                    case 1://My Address
                        Intent mInt1 = new Intent(getActivity(), MyAddresses.class);
                        // Tells MyAddresses which screen opened it.
                        mInt1.putExtra("Source_Tag", "MyAccountFragment");
                        startActivity(mInt1);
                        break;
                    case 2://Payment Method
                        Intent mInt2 = new Intent(getActivity(), PaymentMethod.class);
                        startActivity(mInt2);
                        break;
                    case 3://Logout

                        dialog = new Dialog(getActivity());
                        // With no title bar and a transparent window background, only the custom
                        // layout is visible.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

                        layoutInflater.inflate(R.layout.log_out_dialogs, null);
                        dialog.setContentView(R.layout.log_out_dialogs);

                        TextView tv_header = (TextView) dialog.findViewById(R.id.textview__header);
                        TextView tv_messages = (TextView) dialog.findViewById(R.id.textview__messages);
                        Button btn_ok = (Button) dialog.findViewById(R.id.button_ok);
                        Button btn_cancel = (Button) dialog.findViewById(R.id.button_cancel);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connectivity is checked when OK is pressed, not when the dialog
                                // opens, and the dialog is dismissed on both branches.
                                boolean isInternetOn = Constants.isInternetOn(getActivity());
                                if (isInternetOn) {
                                    dialog.dismiss();
                                    logout();

                                } else {

                                    dialog.dismiss();
                                    Constants.showMessage("No Internet Connection", getActivity());
                                }

                            }
                        });
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        // Each of these calls loads the font from assets again.
                        tv_header.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                        tv_messages.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                        btn_ok.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
                        btn_cancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));


                        dialog.show();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    void logout() {
        JSONObject p = new JSONObject();
        try {
            // Reads the same double-underscore key that onTaskComplete clears; if no token is
            // stored, an empty string is sent.
            p.put("access_token", preferences.getString("access__token", ""));
        } catch (Exception e) {

        }

        VolleyRequest vRequest = new VolleyRequest(getActivity(), this);
        // The reply is delivered to onTaskComplete because this fragment was given to
        // VolleyRequest as its listener.
        vRequest.makeRequest(Request.Method.POST, URL.LOGOUT.getUrl(), p, null, "", "", true);
    }

    private void initData() {

        // The two arrays must have the same length and order: the adapter takes its count from the
        // label array and looks up the icon at the same position.
        icon_image = getResources().obtainTypedArray(R.array.my_account_menu_icons);
        icon_name = getResources().getStringArray(R.array.my_account_menu_string);

        MenuListAdapter adapter = new MenuListAdapter(icon_image, icon_name);
        menu_list.setAdapter(adapter);

    }

    @Override
    public void onTaskComplete(String tag, JSONObject object) {

        try {

            // "success" is compared as a string, so a value other than "true" or "false" does
            // nothing, and a missing key throws into the catch below.
            if (object.getString("success").equals("true")) {

                Log.v("ShowView", "FB Res : " + object.toString());

                // Each session key is overwritten with an empty string rather than removed, so
                // later reads of these keys return "" instead of their defaults.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("access__token", "");
                editor.putString("login_data", "");
                editor.putString("postal_code", "");
                editor.putString("latitude", "");
                editor.putString("longitude", "");
                editor.putString("address_detail", "");
                editor.putString("card_detail", "");
                // commit writes synchronously, so the cleared values are saved before the service
                // is stopped and the splash screen starts.
                editor.commit();

                editor.commit();

                Intent intent = new Intent(getActivity(), MyService.class);
                getActivity().stopService(intent);

                Intent mInt = new Intent(getActivity(), SplashScreen.class);
                // CLEAR_TOP together with the finish() below keeps the user from pressing Back to
                // return to this logged-in screen.
                mInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(mInt);

                getActivity().finish();


            } else if (object.getString("success").equals("false")) {

                Log.v("ShowView", "error Res : " + object.toString());

                // Only the first entry in "errors" is used; an empty or missing array throws and
                // is only logged.
                String message = object.getJSONArray("errors").getJSONObject(0).getString("message");

                // An exact text match decides which of the two Constants dialog helpers shows the
                // message.
                if (message.equals("Invalid Access Token.")) {
                    Constants.dialogs("Alert", "Invalid Access Token.", null, getActivity(), "");
                } else {
                    Constants.errordialogs("Alert", object.getJSONArray("errors").getJSONObject(0).getString("message"), getActivity());
                }
            }
        } catch (Exception e) {

            // Every JSON or navigation failure in this handler is only logged, so the user sees no
            // feedback.
            Log.v("ShowView", "exception : " + e.toString());
        }


    }

    /**
     * Binds one row per label; getItem and getItemId both just return the position, which the
     * click listener above switches on.
     */
    class MenuListAdapter extends BaseAdapter {
        TypedArray icon_image;
        String[] icon_name;


        public MenuListAdapter(
                TypedArray icon_image, String[] icon_name) {
            this.icon_image = icon_image;
            this.icon_name = icon_name;

        }

        @Override
        public int getCount() {

            return icon_name.length;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when one is offered, so the icon, text and font are set
            // again on every call to show the current position.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.account_list_item, null);
            }

            ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_account_icon);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_account_name);
            tv_name.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            // -1 is the fallback passed to getResourceId when the icon array has no resource at
            // this position.
            iv_icon.setImageResource(icon_image.getResourceId(position, -1));
            tv_name.setText(icon_name[position]);


            return convertView;
        }
    }

}
