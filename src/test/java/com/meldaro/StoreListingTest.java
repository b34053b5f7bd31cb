/*
 * Covers the store list opened by EntryScreens for a postcode: paging, the no-store panel,
 * changing the postcode, and picking a store. The server's page size is set through a system
 * property, which pageSize clears after each test. The tests add cart rows directly and read them
 * back through EntryScreens.cart(), checking when a postcode change or a store switch empties the
 * cart. Opened catalogues are read through the extras of their intents.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.ProductParent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store list: stores of the postcode page by page, no-store panel, postcode change, picking a store. */
@RunWith(RobolectricTestRunner.class)
public class StoreListingTest {

    @After
    public void pageSize() {
        // Cleared so that later tests get the server's default page size.
        System.clearProperty("meldaro.stub.pagesize");
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.store_name)).getText().toString();
    }

    @Test
    public void furtherPagesLoadAsTheListScrolls() throws Exception {
        // With one store per page, the list reaches two rows only if a second page was requested
        // as it scrolled, and the progress bar must be hidden afterwards.
        System.setProperty("meldaro.stub.pagesize", "1");
        NavigationActivity nav = EntryScreens.stores("N1 7AA");
        ListView list = EntryScreens.list(nav);
        StandIn.await(() -> list.getChildCount() == 2);
        assertEquals("Green Basket Market", name(list, 0));
        assertEquals("Corner Fresh Grocers", name(list, 1));
        assertFalse(StandIn.shown(nav, R.id.progressbas));
    }

    @Test
    public void noStoreShowsThePanelAndANewPostcodeEmptiesTheCartAndReloads() throws Exception {
        NavigationActivity nav = EntryScreens.stores("ZZ9 9ZZ");
        assertTrue(StandIn.shown(nav, R.id.rl_no_store));
        // An empty stored postcode shows that ZZ9 9ZZ was not kept.
        assertEquals("", StandIn.prefs(nav).getString("postal_code", null));
        EntryScreens.addToCart("2", "Corner Fresh Grocers", "[\"N17AA\"]");

        nav.findViewById(R.id.btn_change_zip).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        // Submitting with no postcode only shows a toast: the dialog stays open and the cart keeps
        // its row.
        change.findViewById(R.id.button_postal).performClick();
        assertEquals("Enter Post Code", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isShowing());
        assertEquals(1, EntryScreens.cart().getAllProducts().getCount());

        ((EditText) change.findViewById(R.id.edittext_postals)).setText("SE1 7PB");
        change.findViewById(R.id.button_postal).performClick();
        // The cart is emptied on submit, before the new stores arrive.
        assertEquals(0, EntryScreens.cart().getAllProducts().getCount());
        StandIn.await(() -> EntryScreens.list(nav).getChildCount() == 1);
        assertEquals("Riverside Foods", name(EntryScreens.list(nav), 0));
        assertFalse(StandIn.shown(nav, R.id.rl_no_store));
        // The postcode is stored without its space.
        assertEquals("SE17PB", StandIn.prefs(nav).getString("postal_code", null));
    }

    @Test
    public void aNewPostcodeOfflineTakesTheOldStoresOffTheList() throws Exception {
        NavigationActivity nav = EntryScreens.stores("N1 7AA");
        ListView list = EntryScreens.list(nav);
        StandIn.await(() -> list.getChildCount() == 2);
        StandIn.offline(nav);
        // imagesearchs opens the same postcode dialog as btn_change_zip.
        nav.findViewById(R.id.imagesearchs).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edittext_postals)).setText("SE1 7PB");
        change.findViewById(R.id.button_postal).performClick();
        // No await is needed because offline sends no request, and idle runs the list update.
        StandIn.idle();
        // No row is left whose tap would read a store that is no longer there.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void pickingAStoreOpensItsCatalogueWhoseStoresTitleLeadsBack() throws Exception {
        NavigationActivity nav = EntryScreens.stores("SE1 7PB");
        EntryScreens.list(nav).getChildAt(0).performClick();
        Intent open = EntryScreens.started(nav);
        assertEquals("3", open.getStringExtra("store_id"));
        assertEquals("Riverside Foods", open.getStringExtra("storename"));
        // The postcode list string is passed as is in the "storepostal" extra.
        assertEquals("[\"SE17PB\",\"SE18XX\",\"SE11AA\"]", open.getStringExtra("storepostal"));
        ProductParent catalogue = StandIn.next(nav);
        assertEquals("Riverside Foods", ((TextView) catalogue.findViewById(R.id.textview_productlist_foods)).getText().toString());

        catalogue.findViewById(R.id.textview_productlist_stores).performClick();
        // Tapping the stores title finishes the catalogue and returns to the list.
        assertTrue(catalogue.isFinishing());
    }

    @Test
    public void anotherStoresCartAsksToSwitchToItOrToClearIt() throws Exception {
        String cartPostcodes = "[\"N17AA\",\"N18AB\"]";
        EntryScreens.addToCart("2", "Corner Fresh Grocers", cartPostcodes);
        NavigationActivity nav = EntryScreens.stores("SE1 7PB");

        EntryScreens.list(nav).getChildAt(0).performClick();
        // Switching opens the cart's store, with the extras taken from the cart row, and keeps the
        // cart.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_switchToprevious).performClick();
        Intent cartStore = StandIn.next(nav).getIntent();
        assertEquals("2", cartStore.getStringExtra("store_id"));
        assertEquals("Corner Fresh Grocers", cartStore.getStringExtra("storename"));
        assertEquals(cartPostcodes, cartStore.getStringExtra("storepostal"));
        assertEquals(1, EntryScreens.cart().getAllProducts().getCount());

        EntryScreens.list(nav).getChildAt(0).performClick();
        // Clearing empties the cart and opens the store that was tapped, store 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clear_store).performClick();
        assertEquals(0, EntryScreens.cart().getAllProducts().getCount());
        assertEquals("3", EntryScreens.started(nav).getStringExtra("store_id"));
    }
}
