/*
 * Drives the order history screen that NavigationActivity opens for a "GCM" start, using orders
 * placed through CheckoutSteps and given statuses with setOrderStatus. Each test waits for the
 * ongoing list (listview) or past list (listvie) to hold an exact row count, scrolls to the end to
 * load further pages, and opens rows into OrderInformation. Lists are newest first: ongoing row 0
 * opens ids[9], and past row 0 is the newest completed order. One test shrinks the page size
 * through a system property and always clears it in finally.
 */
package com.meldaro;

import static com.meldaro.CheckoutSteps.VISA;
import static com.meldaro.CheckoutSteps.card;
import static com.meldaro.CheckoutSteps.click;
import static com.meldaro.CheckoutSteps.login;
import static com.meldaro.CheckoutSteps.order;
import static com.meldaro.CheckoutSteps.row;
import static com.meldaro.CheckoutSteps.scrollToEnd;
import static com.meldaro.StandIn.shown;
import static com.meldaro.CheckoutSteps.text;
import static com.meldaro.CheckoutSteps.toast;
import static com.meldaro.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.OrderInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Order History: the ongoing and past orders, page by page, each opening its details. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Order History as the app opens it (NavigationActivity's "GCM" start). */
    private NavigationActivity history() {
        // setup() runs create, start and resume, so the tab fragments are attached before any list
        // is polled.
        return Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("from", "GCM")).setup().get();
    }

    private static ListView list(Activity a, int id, int count) throws Exception {
        // The list may not exist until its tab's fragment has inflated, hence the null check.
        // Waiting for an exact count also means a page has fully arrived, not just partly.
        await(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getCount() == count);
        return a.findViewById(id);
    }

    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void ongoingAndPastOrdersLoadPageByPageAndOpenTheirDetails() throws Exception {
        login(app);
        card(app, VISA);
        String[] ids = new String[12];
        for (int i = 0; i < ids.length; i++) {
            // ids[9] orders product 2001 and the rest order 2010. The last order, ids[11], passes
            // 2 instead of 1.
            ids[i] = order(app, i == 9 ? "2001" : "2010", i + 1 == ids.length ? 2 : 1);
        }
        // Two orders become past (Complete, Canceled) and one is Shipped, so 10 of the 12 remain
        // ongoing.
        StandIn.start().setOrderStatus(ids[11], "Complete");
        StandIn.start().setOrderStatus(ids[10], "Canceled");
        StandIn.start().setOrderStatus(ids[9], "Shipped");
        NavigationActivity screen = history();
        // With pages of 10, the first page (ids[11] down to ids[2]) holds the two past orders,
        // leaving 8 ongoing rows. The second page adds ids[1] and ids[0] for 10.
        ListView ongoing = list(screen, R.id.listview, 8);
        // Row 0 is ids[9], the newest order that is still ongoing.
        View newest = row(ongoing, 0);
        assertEquals("Corner Fresh Grocers", text(newest, R.id.textview_storename_lists));
        assertEquals("\u04084.29", text(newest, R.id.textview_paidamount_t));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(newest, R.id.textview_datestr_items));
        // The first scroll loads the second page. The second scroll finds nothing more and shows
        // the toast.
        scrollToEnd(ongoing);
        list(screen, R.id.listview, 10);
        scrollToEnd(ongoing);
        assertEquals("No more data", toast());

        row(ongoing, 0).performClick();
        // Row 0 is the Shipped order, so the shipped step is coloured green and the delivered step
        // gray.
        OrderInformation shipped = CheckoutSteps.<OrderInformation>open(screen).get();
        ListView products = list(shipped, R.id.listitems, 1);
        assertEquals("Oranges", text(row(products, 0), R.id.textview_product));
        assertEquals("Corner Fresh Grocers", text(shipped, R.id.textview));
        assertTrue(text(shipped, R.id.textview_orderno).endsWith(ids[9]));
        assertTrue(text(shipped, R.id.textview_address).contains("1 High St"));
        assertEquals(app.getResources().getColor(R.color.green), color(shipped, R.id.textview_shipped));
        assertEquals(app.getResources().getColor(R.color.gray), color(shipped, R.id.textview_delievered));

        click(screen, R.id.tv_past);
        // Past rows are newest first: ids[11] (Complete) has no cancel label, and ids[10]
        // (Canceled) shows one.
        ListView past = list(screen, R.id.listvie, 2);
        assertFalse(row(past, 0).findViewById(R.id.textview_cancel).isShown());
        assertTrue(row(past, 1).findViewById(R.id.textview_cancel).isShown());
        row(past, 1).performClick();
        OrderInformation canceled = CheckoutSteps.<OrderInformation>open(screen).get();
        list(canceled, R.id.listitems, 1);
        // A canceled order shows relativelayouttext in place of relativelayout.
        assertTrue(shown(canceled, R.id.relativelayouttext));
        assertFalse(shown(canceled, R.id.relativelayout));
    }

    @Test
    public void withoutOrdersBothTabsOfferToOrderNow() throws Exception {
        login(app);
        NavigationActivity screen = history();
        await(() -> shown(screen, R.id.rl_no_order));
        assertEquals("No ongoing orders", text(screen, R.id.tv_center_note));
        click(screen, R.id.tv_past);
        // Requiring listvie means the past tab has replaced the ongoing one. Otherwise the panel
        // still shown from the ongoing tab would pass at once.
        await(() -> screen.findViewById(R.id.listvie) != null && shown(screen, R.id.rl_no_order));
        assertEquals("No past orders", text(screen, R.id.tv_center_note));
        click(screen, R.id.btn_order_now);
        // getNextStartedActivity consumes the intent. Ordering now restarts NavigationActivity
        // with from "PastOrderFragment" and finishes this screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PastOrderFragment", next.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }

    /** Orders of product 2010 for a new user, oldest first. */
    private String[] orders(int count) throws Exception {
        login(app);
        card(app, VISA);
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = order(app, "2010", 1);
        }
        return ids;
    }

    @Test
    public void aTabWhoseFirstPageHoldsNoneOfItsOrdersLoadsTheNextPage() throws Exception {
        // Set before any order is placed, and cleared in finally so other tests keep the default
        // page size.
        System.setProperty("meldaro.stub.pagesize", "2");
        try {
            // Newest first with pages of 2: page one holds ids[3] and ids[2] (ongoing) and page
            // two holds ids[1] and ids[0] (past). The past tab's first page therefore holds none
            // of its orders, and it must fetch page two rather than show the empty panel.
            String[] ids = orders(4);
            StandIn.start().setOrderStatus(ids[0], "Complete");
            StandIn.start().setOrderStatus(ids[1], "Canceled");
            NavigationActivity screen = history();
            list(screen, R.id.listview, 2);
            click(screen, R.id.tv_past);
            list(screen, R.id.listvie, 2);
            assertFalse(shown(screen, R.id.rl_no_order));

            // This time the two newest orders are complete, so it is the ongoing tab whose first
            // page holds none of its orders.
            ids = orders(4);
            StandIn.start().setOrderStatus(ids[2], "Complete");
            StandIn.start().setOrderStatus(ids[3], "Complete");
            NavigationActivity other = history();
            list(other, R.id.listview, 2);
            assertFalse(shown(other, R.id.rl_no_order));
        } finally {
            System.clearProperty("meldaro.stub.pagesize");
        }
    }

    @Test
    public void pastOrdersShownAgainStartFromTheFirstPage() throws Exception {
        // Twelve past orders: 10 on the first page and 2 more after scrolling.
        for (String id : orders(12)) {
            StandIn.start().setOrderStatus(id, "Complete");
        }
        NavigationActivity screen = history();
        click(screen, R.id.tv_past);
        scrollToEnd(list(screen, R.id.listvie, 10));
        list(screen, R.id.listvie, 12);

        // the tab's view is destroyed and made again, as a back stack or pager does
        FragmentManager tabs = screen.getSupportFragmentManager().findFragmentByTag("fragment").getChildFragmentManager();
        Fragment past = tabs.findFragmentById(R.id.order_container);
        // commitNow makes the detach and attach synchronous, destroying and recreating the tab's
        // view. Expecting 10 rather than 12 means the tab reloads from page one.
        tabs.beginTransaction().detach(past).commitNow();
        tabs.beginTransaction().attach(past).commitNow();
        list(screen, R.id.listvie, 10);
    }
}
