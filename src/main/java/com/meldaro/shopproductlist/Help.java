/*
 * Shows the help layout. Its only behaviour is the header's menu button, which opens the side menu
 * that NavigationActivity holds statically.
 */
package com.meldaro.shopproductlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.R;

/**
 * The Help item: a header with the menu button and the app's help text.
 */
public class Help extends BaseContainerFragments {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help, container, false);
        rootView.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same openMenu(0) call the Order History header makes.
                NavigationActivity.resideMenu.openMenu(0);
            }
        });
        return rootView;
    }
}
