/*
 * Shows the order history as two tabs, and which tab is current is decided by the child fragment
 * in order_container. onViewCreated reads that child to restore the tab. Every tap goes through
 * showTab, which recolours both labels and swaps the child only when the wanted kind differs.
 */
package com.meldaro.shopproductlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.R;

/**
 * Order History: the ongoing and the past orders under two tabs, each tab a child fragment in
 * order_container. The header's menu button opens the side menu.
 */
public class OrderHistoryFragment extends BaseContainerFragments implements View.OnClickListener {

    /**
     * Set in onCreateView and read by showTab, so showTab must run only after the view exists.
     */
    private TextView tv_ongoing, tv_past;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_history, container, false);
        tv_ongoing = (TextView) rootView.findViewById(R.id.tv_ongoing);
        tv_past = (TextView) rootView.findViewById(R.id.tv_past);
        tv_ongoing.setOnClickListener(this);
        tv_past.setOnClickListener(this);
        rootView.findViewById(R.id.iv_menu).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ongoing first; a restored instance keeps the tab it had.
        showTab(getChildFragmentManager().findFragmentById(R.id.order_container) instanceof PastOrderFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                NavigationActivity.resideMenu.openMenu(0);
                break;
            case R.id.tv_ongoing:
                showTab(false);
                break;
            case R.id.tv_past:
                showTab(true);
                break;
        }
    }

    /**
     * Marks the chosen tab and shows a new list for it; tapping the tab already shown keeps its
     * list as it is.
     */
    private void showTab(boolean past) {
        tv_ongoing.setSelected(!past);
        tv_past.setSelected(past);
        // The colours are resolved against the activity, so showTab needs the fragment to be
        // attached.
        int green = ContextCompat.getColor(getActivity(), R.color.green), gray = ContextCompat.getColor(getActivity(), R.color.gray);
        tv_ongoing.setTextColor(past ? gray : green);
        tv_past.setTextColor(past ? green : gray);
        Fragment current = getChildFragmentManager().findFragmentById(R.id.order_container);
        // Example: on first start current is null, so an OnGoingFragment is added. Tapping Past
        // then finds an OnGoingFragment, whose kind differs from past=true, and replaces it.
        // Tapping Past again finds a PastOrderFragment and changes nothing.
        if (current == null || (current instanceof PastOrderFragment) != past) {
            // replaceFragment skips the back stack, so switching tabs adds no Back step.
            replaceFragment(R.id.order_container, past ? new PastOrderFragment() : new OnGoingFragment());
        }
    }
}
