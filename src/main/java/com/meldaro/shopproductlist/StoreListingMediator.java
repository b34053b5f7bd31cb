/*
 * Wraps StoreListing in a container fragment. The layout gives an empty store_listing_container,
 * and onViewCreated fills it with a new StoreListing only when it holds nothing.
 */
package com.meldaro.shopproductlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.R;

/**
 * What Home and Store Selector open: the store list, shown as a child fragment
 * in this fragment's own container.
 */
public class StoreListingMediator extends BaseContainerFragments {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_listing_mediator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored instance already holds its StoreListing.
        if (getChildFragmentManager().findFragmentById(R.id.store_listing_container) == null) {
            // Done in onViewCreated, so the container view exists when the transaction runs.
            replaceFragment(R.id.store_listing_container, new StoreListing());
        }
    }
}
