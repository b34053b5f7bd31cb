/*
 * Shows the user's orders that are still in progress, fetched page by page from the ORDERLISTS
 * endpoint through VolleyRequest, with onTaskComplete receiving each reply. onCreateView resets
 * the list and paging state and requests page 1; scrolling to the end of the list calls
 * loadmoreData, which advances pagenumber and requests the next page until it passes pagecount.
 * Each successful reply appends the kept orders to array_list and refreshes OrderAdapter, which
 * reads that list directly. The state flag stops the scroll listener from starting a new load
 * while one is pending, and an error reply steps pagenumber back, though not below 1. A no-orders
 * panel and a footer progress view are shown and hidden around these loads.
 */
package com.meldaro.shopproductlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class OnGoingFragment extends Fragment implements RequestCompleteListener<JSONObject>{

	private View rootView=null;
	RelativeLayout relativelayout,progress_more;
	TextView tv_center_note,tv_noorder_msg;
	private Button btn_order_now;
	Context mcontext;
	ListView listview;
	ArrayList<OrderLists> array_list;

	OrderLists orderlists;
	/**
	 * pagecount stays 1 until the first non-empty reply sets it from _meta.pageCount; pagenumber
	 * is the last page requested.
	 */
	int pagecount=1,pagenumber=1;
	OrderAdapter adapter;
	/**
	 * state is cleared while a page load is pending and set again by a non-empty successful reply
	 * or an error reply; loadbool makes pageCount be read only once.
	 */
	boolean loadbool,state=true;
	
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.on_going,null);
		
			initView();
			// A new view starts again from the first page, as initView starts a new list.
			pagenumber = pagecount = 1;
			loadbool = false;
			state = true;
			setListeners();
			adapter = new OrderAdapter(getActivity());
			listview.setAdapter(adapter);

			// Without a connection no request is made, so the list stays empty until a scroll
			// retries.
			if (!Constants.isInternetOn(getActivity())) {

				Constants.errordialogs(
						"Alert",
						"Please Connect to Internet",
						getActivity());
			} else {

				OrderLists();
			}
			
			if(array_list.size()==0)
			{
				relativelayout.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
			else
			{
				relativelayout.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
			relativelayout.setVisibility(View.GONE);
			
			
			progress_more=(RelativeLayout) rootView.findViewById(R.id.progress_more);
			progress_more.setVisibility(View.GONE);
			
			return rootView;
	}
	
	void setListeners()
	{
		btn_order_now.setOnClickListener(onlisteners);
	}
	
	
	View.OnClickListener onlisteners=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// "OnGoingFragment" is not "GCM", so the new NavigationActivity opens the store
			// listing; this activity is finished so it does not stay underneath.
			case R.id.btn_order_now:
				Intent intent = new Intent(getActivity(),
						NavigationActivity.class);
				intent.putExtra("from", "OnGoingFragment");
				startActivity(intent);
				getActivity().finish();
				break;


			
			}
		}
	};
	
	private void initView()
	{
		relativelayout=(RelativeLayout) rootView.findViewById(R.id.rl_no_order);
		tv_center_note=(TextView) rootView.findViewById(R.id.tv_center_note);
		tv_noorder_msg=(TextView) rootView.findViewById(R.id.tv_noorder_msg);
		btn_order_now=(Button)rootView.findViewById(R.id.btn_order_now);
		// A null transformation shows the button text as written, without the default all-caps
		// transform.
		btn_order_now.setTransformationMethod(null);
		
		tv_center_note.setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"PROXIMANOVA-SEMIBOLD.OTF"));
		tv_noorder_msg.setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"PROXIMANOVA-REGULAR.OTF"));
		btn_order_now.setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"PROXIMANOVA-REGULAR.OTF"));
		
		// A fresh list; OrderAdapter reads this field on every getCount and getView, so replacing
		// it also changes what the adapter shows.
		array_list = new ArrayList<OrderLists>();
		
		listview = (ListView) rootView.findViewById(R.id.listview);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				
				if (!Constants.isInternetOn(getActivity())) {

					Constants.errordialogs(
							"Alert",
							"Please Connect to Internet",
							getActivity());
				} else {
					// For example, with 10 rows lastItem is 9, so a load starts only when
					// scrolling has stopped and row 9 is visible.
					final int lastItem = listview.getCount()-1;
					
					System.out.println("threshold"+(lastItem+1));

					// Load the next page once scrolling stops at the end of the list
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& listview.getLastVisiblePosition() >= lastItem) {
						System.out.println("on scrollll"+state);
						
						if(state)
						{
							state=false;
							loadmoreData();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	
	}
	
	
	/**
	 * Builds the request from the "access__token" preference (default "0"), the current pagenumber
	 * and the device time zone ID, such as "Europe/London".
	 */
	void OrderLists()
	{
		SharedPreferences preferences = getActivity().getSharedPreferences("instafresh", Context.MODE_PRIVATE);
		VolleyRequest request = new VolleyRequest(getActivity(), this);
		String mTimezone = TimeZone.getDefault().getID();
		// Both branches send the same URL and differ only in the last flag. It is true only while
		// pagecount is still 1 or less, which holds for the first page. Later pages are reached
		// through loadmoreData, which has already shown progress_more.
		if(pagecount>1){

			request.makeRequest(Request.Method.GET, URL.ORDERLISTS.getUrl()+"?access_token="+preferences.getString("access__token", "0")+"&page="+pagenumber+"&time_zone="+mTimezone,null,null,"","",false);
			}

			else {

				request.makeRequest(Request.Method.GET, URL.ORDERLISTS.getUrl()+"?access_token="+preferences.getString("access__token", "0")+"&page="+pagenumber+"&time_zone="+mTimezone,null,null,"","",true);

			}
		
	}
	
	@Override
	public void onTaskComplete(String key, JSONObject result) {
		try
		{
			Log.v("LogView","On Going Res : "+ result.toString());
			// success is read as a string and compared with "true".
			if(result.getString("success").equals("true"))
			{
				JSONObject data=result.getJSONObject("data");
				JSONArray jsonarray=data.getJSONArray("items");	
				
			
				// An empty items array skips _meta, so pagecount keeps its earlier value.
				if(jsonarray.length()==0)
				{
					relativelayout.setVisibility(View.VISIBLE);
				}
				else
				{
					JSONObject meta=data.getJSONObject("_meta");
					listview.setVisibility(View.VISIBLE);
					
					// pageCount is read from the first non-empty reply only; later replies cannot
					// change pagecount.
					if (!loadbool) {
						loadbool = true;
						pagecount = Integer.parseInt(meta.getString("pageCount"));
					}
					
					state=true;
					
					// Only orders that are neither complete nor canceled are on going
					for(int i=0;i<jsonarray.length();i++)
					{
						JSONObject jsonobject=jsonarray.getJSONObject(i);
						if(!jsonobject.getString("order_status").equals("Complete") && !jsonobject.getString("order_status").equals("Canceled"))
						{
							orderlists=new OrderLists(jsonobject.getString("order_id"), jsonobject.getString("customer_name"), jsonobject.getString("total"), jsonobject.getString("store_name"), jsonobject.getString("order_status"), jsonobject.getString("product_count"),jsonobject.getString("created_at"));
							array_list.add(orderlists);
						}
				    	
					}
					
					
					relativelayout.setVisibility(View.GONE);

				}
				
				// This covers pages where every item was filtered out, not only empty replies. It
				// waits while later pages are left.
				if(array_list.size()==0 && pagenumber>=pagecount)
				{
					relativelayout.setVisibility(View.VISIBLE);
				}
				
			

				System.out.println("sizee  "+ array_list.size());
				
				progress_more.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// An empty list cannot be scrolled to its end, so the next page is asked for here.
				if(array_list.size()==0 && pagenumber<pagecount)
				{
					// For example, with pagecount 3 and every order on page 1 Complete, the list
					// is empty and 1 < 3, so page 2 is requested. This repeats until an order is
					// kept or page 3 has come in, when the check above shows the panel.
					loadmoreData();
				}

			}
			else
			{
				
				// Only the first error's message is checked: "Invalid Access Token." goes to a
				// dialog, and any other message to showMessage.
				if (result.getJSONArray("errors").getJSONObject(0).getString("message")
						.equals("Invalid Access Token.")) {
					Constants.dialogs(
							"Alert",
							result.getJSONArray("errors").getJSONObject(0).getString("message"),
							null, getActivity(),
							"");
				} else {
					Constants.showMessage(result.getJSONArray("errors").getJSONObject(0).getString("message"),
							getActivity());
				}
				// The failed page is asked for again by the next scroll.
				if(pagenumber>1)
				{
					pagenumber--;
				}
				state=true;
				progress_more.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			// A missing field or a non-numeric pageCount lands here; the footer is hidden and the
			// list keeps the rows it had.
			progress_more.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Binds rows from array_list by position; getItem returns the position itself, not an
	 * OrderLists.
	 */
	class OrderAdapter extends BaseAdapter
	{
		Context rcontext;
		LayoutInflater inflater;
		
		public OrderAdapter(Context context) {
			rcontext=context;
		}
		@Override
		public int getCount() {
			return array_list.size();
		}
		@Override
		public Object getItem(int i) {
			return i;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View vi=convertView;
			
			// A recycled row is reused as is, but its child views are looked up and filled again
			// on each call.
			if(convertView==null)
				vi=View.inflate(getActivity(),R.layout.orderlists,null);
			
			
			TextView textview_paidamount_lists,textview_totalitems_count,textview_storename_lists, textview_paidamount_t,textview_totalitems_lists;
			textview_storename_lists=(TextView) vi.findViewById(R.id.textview_storename_lists);
			textview_paidamount_lists=(TextView) vi.findViewById(R.id.textview_paidamount_lists);
			textview_paidamount_t=(TextView) vi.findViewById(R.id.textview_paidamount_t);
			textview_totalitems_lists=(TextView) vi.findViewById(R.id.textview_totalitems_lists);
			textview_totalitems_count=(TextView) vi.findViewById(R.id.textview_totalitems_count);
			
			
			textview_storename_lists.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"PROXIMANOVA-REGULAR.OTF"));
			textview_paidamount_lists.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"PROXIMANOVA-REGULAR.OTF"));
			textview_paidamount_t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"PROXIMANOVA-REGULAR.OTF"));
			textview_totalitems_lists.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"PROXIMANOVA-REGULAR.OTF"));
			textview_totalitems_count.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"PROXIMANOVA-REGULAR.OTF"));
			
			
			
				
				textview_storename_lists.setText(array_list.get(position).getStore_name());
				// The total is parsed as a float and shown with two decimals after the escaped
				// prefix character; for example "12.5" becomes "12.50".
				textview_paidamount_t.setText("\u0408"+String.format("%.2f",Float.parseFloat(array_list.get(position).getTotal())));
				textview_totalitems_count.setText(array_list.get(position).getProduct_count());
				
				ImageView imageview_rightarrow_items=(ImageView) vi.findViewById(R.id.imageview_rightarrow_items);
				
				
				
				TextView textview_datestr_items=(TextView)vi.findViewById(R.id.textview_datestr_items);	
				// Only the day, month and year of created_at are shown, in dd/MM/yyyy form; a time
				// that does not parse is shown as it came.
				SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			
				Date myDate=null;
				try {
					myDate = input.parse(array_list.get(position).getCreated_at());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			
			
				SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
				String dateStri = myDate == null ? array_list.get(position).getCreated_at() : dateformat.format(myDate);
				
				textview_datestr_items.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"PROXIMANOVA-REGULAR.OTF"));
				
				textview_datestr_items.setText(dateStri);
				
				
				
			
				RelativeLayout relativelayout=(RelativeLayout) vi.findViewById(R.id.relativelayout);
				
				RelativeLayout relativelayout_=(RelativeLayout) vi.findViewById(R.id.relativelayout_);
					
				
			// The listener is set again on each bind, so a recycled row opens the order now at its
			// position, passing "from"="LISTING" and that order_id.
			vi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					Intent intent=new Intent(getActivity(), OrderInformation.class);
					intent.putExtra("from", "LISTING");
					intent.putExtra("orderid", array_list.get(position).getOrder_id());
					startActivity(intent);
				}
			});
			return vi;
		
		}
		
	}
	
	/**
	 * pagenumber is increased before the check. For example, with pagecount 3 and pagenumber 3 it
	 * becomes 4, the message is shown and nothing is requested. Without a connection, pagenumber
	 * is left unchanged.
	 */
	private void loadmoreData() {
		if (Constants.isInternetOn(getActivity())) {
			pagenumber++;
			if (pagenumber > pagecount) {
				Constants.showMessage("No more data", getActivity());
			} else {
				System.out.println("load more method");
				if (pagenumber > pagecount) {
					System.out.println("iffffff");
				} else {
					System.out.println("elseeeeee");
					// The footer is shown before the request; onTaskComplete hides it on its
					// success, error and exception paths.
					progress_more.setVisibility(View.VISIBLE);
					OrderLists();
				}
			}
		} else {
			Constants.showMessage("No Internet Connection.", getActivity());
		}
	}
}
