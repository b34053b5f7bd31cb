/*
 * Shows the completed and canceled orders for the stored access token as a paged list, fetched one
 * page at a time from the order list web service. onCreateView resets the paging state and
 * requests page one. onTaskComplete appends each reply's rows to array_list, which the inner
 * OrderAdapter reads directly. The scroll listener calls loadmoreData to request the next page
 * when the list comes to rest at its end. pagenumber, pagecount, loadbool and state are shared by
 * these paths, so each reply must be handled before the next page is requested.
 */
package com.meldaro.shopproductlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meldaro.R;
import com.meldaro.beanclass.OrderLists;
import com.meldaro.helper.Constants;
import com.meldaro.request.RequestCompleteListener;
import com.meldaro.request.VolleyRequest;
import com.meldaro.webservice.URL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PastOrderFragment extends Fragment implements RequestCompleteListener<JSONObject> {
    private View rootView = null;
    private TextView tv_center_note, tv_noorder_msg;
    private Button btn_order_now;
    private RelativeLayout relativelayout, rl_no_store;
    private ListView listview;
    /**
     * True once pagecount has been read from a reply's _meta, so later replies do not change it.
     */
    private boolean loadbool;
    private OrderAdapter adapter;
    private ArrayList<OrderLists> array_list;
    /**
     * Holds only the row built last in onTaskComplete.
     */
    private OrderLists orderlists;
    /**
     * Total pages reported by the server. It stays 1 until the first page with items arrives, so
     * if none arrives, loadmoreData stops paging after page 1.
     */
    private int pagecount = 1;
    /**
     * Stops overlapping page loads. It is cleared before a load and set back to true when a page
     * with items or an error arrives; a failed page is asked for again by the next scroll. After an
     * empty page or "No more data", no further scroll load starts.
     */
    private boolean state = true;
    /**
     * Opens NavigationActivity and finishes the host activity, so going back does not return to
     * this list.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_order_now) {
                Intent intent = new Intent(getActivity(), NavigationActivity.class);
                intent.putExtra("from", "PastOrderFragment");
                startActivity(intent);
                getActivity().finish();
            }
        }
    };
    /**
     * The page requested last. loadmoreData raises it before each request, and an error reply
     * lowers it again.
     */
    private int pagenumber = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.past_order, null);
        // initView runs first because it reads rootView, which must already be inflated.
        initView();
        listview = (ListView) rootView.findViewById(R.id.listvie);
        relativelayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout);
        // The list must exist before the request is sent, because the response handler appends to
        // it. A new view starts again from the first page with a new list.
        array_list = new ArrayList<>();
        pagenumber = pagecount = 1;
        loadbool = false;
        state = true;
        OrderLists();
        adapter = new OrderAdapter(getActivity());
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the end means the list is idle with its last row visible; for example,
                // with 20 rows, last visible position 19 triggers a load. state is cleared before
                // loadmoreData, so further idle events do nothing until a reply sets it again.
                int threshold = listview.getCount();
                System.out.println("threshold" + threshold);
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() >= threshold - 1) {
                        // Load the next page once the list is scrolled to its end
                        System.out.println("on scrollll" + state);
                        if (state) {
                            if (Constants.isInternetOn(getActivity())) {
                                state = false;
                                loadmoreData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        setListeners();
        return rootView;
    }

    private void initView() {
        tv_center_note = (TextView) rootView.findViewById(R.id.tv_center_note);
        tv_noorder_msg = (TextView) rootView.findViewById(R.id.tv_noorder_msg);
        btn_order_now = (Button) rootView.findViewById(R.id.btn_order_now);
        btn_order_now.setTransformationMethod(null);
        tv_center_note.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-SEMIBOLD.OTF"));
        tv_noorder_msg.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
        btn_order_now.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));

    }

    private void setListeners() {
        btn_order_now.setOnClickListener(listener);
    }

    void OrderLists() {

        System.out.println("calling api");
        SharedPreferences p = getActivity().getSharedPreferences("instafresh", Context.MODE_PRIVATE);

        VolleyRequest request = new VolleyRequest(getActivity(), PastOrderFragment.this);

        // Every page uses the same URL built from the token, page and device time zone ID. The
        // token defaults to "0" when none is stored. Only the last argument differs: it is true
        // while pagecount is 1 or less, that is, for the first request and whenever the server
        // reported a single page.
        if (pagecount > 1) {
            String time_zone = TimeZone.getDefault().getID();
            request.makeRequest(Request.Method.GET, URL.ORDERLISTS.getUrl() + "?access_token=" + p.getString("access__token", "0") + "&page=" + pagenumber + "&time_zone=" + time_zone, null, null, "", "", false);

        } else {
            String time_zone = TimeZone.getDefault().getID();
            request.makeRequest(Request.Method.GET, URL.ORDERLISTS.getUrl() + "?access_token=" + p.getString("access__token", "0") + "&page=" + pagenumber + "&time_zone=" + time_zone, null, null, "", "", true);
        }
    }

    @Override
    public void onTaskComplete(String tag, JSONObject response) {
        try {
            System.out.println("data  " + response.toString());
            // success is compared as the string "true", so any other value takes the error branch.
            if (response.getString("success").equals("true")) {
                JSONObject data = response.getJSONObject("data");
                JSONArray arr = data.getJSONArray("items");
                rl_no_store = (RelativeLayout) rootView.findViewById(R.id.rl_no_order);
                if (arr.length() == 0) {
                    rl_no_store.setVisibility(View.VISIBLE);
                } else {
                    JSONObject metadata = data.getJSONObject("_meta");
                    // pageCount is read only from the first page that has items.
                    if (!loadbool) {
                        loadbool = true;
                        pagecount = Integer.parseInt(metadata.getString("pageCount"));
                    }
                    state = true;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        // Rows with any other status are dropped, so a page can add nothing to
                        // array_list even when items is not empty.
                        if (obj.getString("order_status").equals("Complete") || obj.getString("order_status").equals("Canceled")) {
                            orderlists = new OrderLists(obj.getString("order_id"), obj.getString("customer_name"), obj.getString("total"), obj.getString("store_name"), obj.getString("order_status"), obj.getString("product_count"), obj.getString("created_at"));
                            array_list.add(orderlists);
                        }
                    }
                    listview.setVisibility(View.VISIBLE);
                    relativelayout.setVisibility(View.GONE);
                }
                System.out.println("sizeee  past " + array_list.size());
                // The empty message depends on every row loaded so far, not just this page, and
                // waits while later pages are left.
                if (array_list.size() == 0 && pagenumber >= pagecount) {
                    rl_no_store.setVisibility(View.VISIBLE);
                } else {
                    rl_no_store.setVisibility(View.GONE);
                }
                relativelayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // An empty list cannot be scrolled to its end, so the next page is asked for here.
                if (array_list.size() == 0 && pagenumber < pagecount) {
                    // For example, with pageCount 3 and a first page holding only pending orders,
                    // the list stays empty and page 2 is requested at once, and then page 3 the
                    // same way.
                    loadmoreData();
                }

            } else {
                // Only the first error's message is shown. The dialog is used for the
                // invalid-token message alone, and every other message is shown through
                // showMessage.
                JSONArray error = response.getJSONArray("errors");
                JSONObject job_error = error.getJSONObject(0);
                if (job_error.getString("message").equals("Invalid Access Token.")) {
                    Constants.dialogs("Alert", error.getJSONObject(0).getString("message"), null, getActivity(), "");
                } else {
                    Constants.showMessage(error.getJSONObject(0).getString("message"), getActivity());
                }
                // Stepping back makes the next scroll request the same page again. Page 1 is never
                // lowered.
                if (pagenumber > 1) {
                    pagenumber--;
                }
                state = true;
                relativelayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A missing key, a wrong type or a bad pageCount number lands here. Only the loading
            // layout is hidden, and state keeps whatever value it had when the exception was
            // thrown.
            relativelayout.setVisibility(View.GONE);
        }

    }


    private void loadmoreData() {
        if (Constants.isInternetOn(getActivity())) {
            // Example: with pagecount 3, a scroll after page 3 makes pagenumber 4 and shows "No
            // more data" without a request. pagenumber stays 4 and state stays false, so scrolling
            // asks nothing more.
            pagenumber = pagenumber + 1;
            if (pagenumber > pagecount) {

                Constants.showMessage("No more data", getActivity());
            } else {
                System.out.println("load more method");
                if (pagenumber > pagecount) {
                    System.out.println("iffffff");

                } else {
                    System.out.println("elseeeeee");
                    // Shown while the page loads. Every branch of onTaskComplete hides it again.
                    relativelayout.setVisibility(View.VISIBLE);
                    OrderLists();
                }
            }
        } else {
            // pagenumber is left unchanged here, so a later attempt requests the same next page.
            Constants.showMessage("No Internet Connection.", getActivity());


        }


    }

    /**
     * Reads the fragment's array_list directly, so the notifyDataSetChanged call after each reply
     * is what makes new rows appear.
     */
    class OrderAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public OrderAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return array_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the OrderLists row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused. Every field, including the visibility of the canceled
            // label, is set on each call, so a reused row keeps nothing from the row it showed
            // before.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.orderlists, null);
            }
            TextView store_name_t = (TextView) convertView.findViewById(R.id.textview_storename_lists);
            TextView paid_amount = (TextView) convertView.findViewById(R.id.textview_paidamount_lists);
            TextView paid_amount_t = (TextView) convertView.findViewById(R.id.textview_paidamount_t);
            TextView total_items = (TextView) convertView.findViewById(R.id.textview_totalitems_lists);
            TextView total_items_count = (TextView) convertView.findViewById(R.id.textview_totalitems_count);
            TextView cancelled = (TextView) convertView.findViewById(R.id.textview_cancel);

            if (array_list.get(position).getOrder_status().equals("Canceled")) {
                cancelled.setVisibility(View.VISIBLE);
            } else {
                cancelled.setVisibility(View.GONE);
            }

            store_name_t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            paid_amount.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            paid_amount_t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            total_items.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            total_items_count.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            store_name_t.setText(array_list.get(position).getStore_name());
            // total is parsed as a float and shown with two decimals; for example, "12.5" becomes
            // 12.50. A total that is not a number throws NumberFormatException here.
            paid_amount_t.setText("Ј" + String.format("%.2f", Float.parseFloat(array_list.get(position).getTotal())));
            total_items_count.setText(array_list.get(position).getProduct_count());
            ImageView arrow = (ImageView) convertView.findViewById(R.id.imageview_rightarrow_items);
            TextView datestr = (TextView) convertView.findViewById(R.id.textview_datestr_items);

            // created_at is read in the device time zone. Only the day, month and year are shown;
            // a time that does not parse is shown as it came.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(array_list.get(position).getCreated_at());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sdfmt = new SimpleDateFormat("dd/MM/yyyy");
            String currentDateandTime = date == null ? array_list.get(position).getCreated_at() : sdfmt.format(date);
            datestr.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "PROXIMANOVA-REGULAR.OTF"));
            datestr.setText(currentDateandTime);

            RelativeLayout first_rel = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
            RelativeLayout second_rel = (RelativeLayout) convertView.findViewById(R.id.relativelayout_);
            // The listener captures this position and reads the order id from array_list at click
            // time. It opens OrderInformation with that id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OrderInformation.class);
                    intent.putExtra("from", "LISTING");
                    intent.putExtra("orderid", array_list.get(position).getOrder_id());
                    startActivity(intent);
                }
            });
            return convertView;

        }
    }
}
