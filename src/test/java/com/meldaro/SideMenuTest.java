/*
 * Drives NavigationActivity's side menu through its static resideMenu, using the store list opened
 * by EntryScreens for a postcode. choose checks that an item's title is hidden before the header
 * button is tapped and hidden again after it is chosen, so each open and close is observed. The
 * first test walks Order History, Account, Store Selector, Help and Home and waits for each
 * screen's content, then checks that Back finishes the activity. The second test opens a store's
 * catalogue, leaves it, and checks that Choose Category reopens that store's catalogue, which then
 * starts ChooseCategory with the store's id and name.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.meldaro.residemenu.ResideMenuItem;
import com.meldaro.shopproductlist.ChooseCategory;
import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.ProductParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NavigationActivity's side menu: opened from each screen's header button, its items, Back. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /** Opens the menu with the shown screen's header button and taps the item with this title. */
    private static void choose(NavigationActivity nav, int headerButton, String item) {
        // The menu's first child holds the item views.
        View menu = NavigationActivity.resideMenu.getChildAt(0);
        assertNull(EntryScreens.text(menu, item));
        nav.findViewById(headerButton).performClick();
        View title = EntryScreens.text(menu, item);
        // Climbs from the title TextView to the ResideMenuItem that handles the tap.
        while (!(title instanceof ResideMenuItem)) {
            title = (View) title.getParent();
        }
        title.performClick();
        assertNull(EntryScreens.text(menu, item));
    }

    @Test
    public void theHeaderButtonsOpenTheMenuItsItemsTheirScreensAndBackFinishes() throws Exception {
        NavigationActivity nav = EntryScreens.stores("EC1A 1BB");
        // The header button differs by screen: the store list and Store Selector use R.id.home,
        // while Order History, Account and Help use R.id.iv_menu.
        choose(nav, R.id.home, "Order History");
        StandIn.await(() -> EntryScreens.text(nav, "Ongoing") != null && EntryScreens.text(nav, "Past Orders") != null);
        choose(nav, R.id.iv_menu, "Account");
        StandIn.await(() -> EntryScreens.text(nav, "Update Account") != null);
        choose(nav, R.id.iv_menu, "Store Selector");
        // Two rows mean the stores for EC1A 1BB have loaded again.
        StandIn.await(() -> EntryScreens.list(nav).getChildCount() == 2);
        choose(nav, R.id.home, "Help");
        StandIn.await(() -> StandIn.shown(nav, R.id.tv_help));
        choose(nav, R.id.iv_menu, "Home");
        StandIn.await(() -> EntryScreens.list(nav).getChildCount() == 2);

        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void chooseCategoryOpensTheLastOpenStoresCategories() throws Exception {
        NavigationActivity nav = EntryScreens.stores("SE1 7PB");
        EntryScreens.list(nav).getChildAt(0).performClick();
        ProductParent catalogue = StandIn.next(nav);
        // The catalogue is left with Back.
        catalogue.onBackPressed();

        choose(nav, R.id.home, "Choose Category");
        // Choose Category opens a new catalogue activity, which starts ChooseCategory only after
        // loading, so the test waits for it.
        ProductParent again = StandIn.next(nav);
        StandIn.await(() -> EntryScreens.started(again) != null);
        Intent categories = EntryScreens.started(again);
        assertEquals(ChooseCategory.class.getName(), categories.getComponent().getClassName());
        // This intent carries the key "store_name", whereas the catalogue's intent uses
        // "storename".
        assertEquals("3", categories.getStringExtra("store_id"));
        assertEquals("Riverside Foods", categories.getStringExtra("store_name"));
    }
}
