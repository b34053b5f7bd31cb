package com.meldaro.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldaro.shopproductlist.ProductList;

/**
 * FragmentStatePagerAdapter saves each page's state and frees off-screen fragments, so getItem may
 * be called again for the same position.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private   String  tag_from ="";
    private String store_id="";
    private String storename="";
    String storepostal="";

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs;// Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, String store_id, String storename, String storepostal, String tag_from) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.store_id=store_id;
        this.storename=storename;
        this.tag_from=tag_from;
        this.storepostal=storepostal;

    }


    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {

            // The store details travel as fragment arguments rather than constructor fields, so
            // they survive when the system recreates the fragment.
            Bundle bundle2 = new Bundle();
            bundle2.putString("store_id", store_id);
            bundle2.putString("storename", storename);
            bundle2.putString("storepostal", storepostal);
            bundle2.putString("tag_from", tag_from);
        if (position == 0) {

            ProductList tab2 = new ProductList();
            tab2.setArguments(bundle2);

            return tab2;



        }

        else {
            return null;
        }

    }

    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least NumbOfTabs entries, because the pager asks for a title at
        // every position from 0 to getCount() minus 1.
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
