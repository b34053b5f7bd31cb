/*
 * Drives the keyword search and its category screens under Robolectric against the server run by
 * StandIn, reading results from the laid-out view tree and cart state from the app's database. The
 * first test searches from the deli catalogue, changes a product's quantity, and then checks that
 * the category's matches screen reads the same cart rows. The second test covers the refusals: an
 * empty keyword sends no request, an unknown word shows the no-items panel, a replaced token is
 * refused, and offline raises an alert. The third test builds SearchScreen directly and feeds it a
 * sub-category reply through onTaskComplete.
 */
package com.meldaro;

import static com.meldaro.StandIn.offline;
import static com.meldaro.StandIn.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.meldaro.beanclass.ChildProductList;
import com.meldaro.beanclass.MainProductList;
import com.meldaro.shopproductlist.SearchScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Search by keyword (Searchsbyproduct, from the catalogue's search icon), a category's matches (SpecificProductList) and SearchScreen's lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ShopScreens {

    @Test
    public void resultsByCategoryPlusMinusDetailAndTheCategorysMatches() throws Exception {
        final Activity search = openSearch();
        search(search, "cheese");
        // Replies arrive on background threads, so each poll lays the screen out again; without
        // layout the list builds no rows and the text lookup finds nothing.
        StandIn.await(() -> { layout(search); return text(search, "Mozzarella") != null; });
        assertEquals("We found 7 item(s) in", value(search, R.id.textview_searching));
        // A category header and its products share one list row, so matching rows show which group
        // each product landed in.
        assertEquals(rowOf(text(search, "Hard Cheese")), rowOf(text(search, "Manchego")));
        assertEquals(rowOf(text(search, "Soft Cheese")), rowOf(text(search, "Mozzarella")));

        View parmesan = card(search, "Parmesan");
        // From an empty cart, two taps up and one down leave a quantity of 1 (0, 1, 2, 1).
        plus(parmesan);
        plus(parmesan);
        minus(parmesan);
        assertEquals("1", count(parmesan));
        assertEquals("1", badge(search));
        // The database row keeps the quantity and category name, plus the store name and postcode
        // list passed in when the deli was opened.
        assertArrayEquals(new String[]{"1", "Cheese", STORE, POSTAL}, cartRow("4102"));
        click(text(search, "Parmesan"));
        Intent detail = started(search);
        assertEquals("Parmesan", ((ChildProductList) detail.getParcelableExtra("product_detail")).getChild_name());

        // The header's parent is tapped rather than the TextView itself.
        click((View) text(search, "Hard Cheese").getParent());
        final Activity matches = StandIn.next(search);
        StandIn.await(() -> text(matches, "Gruyere") != null);
        assertEquals("Results", value(matches, R.id.tv_specific_product_title));
        assertEquals("\"Cheese\"", value(matches, R.id.tv_keyword));
        // The matches screen takes Parmesan's count from the cart, so it shows the 1 set on the
        // search screen, and the stored row is unchanged.
        assertEquals("1", count(card(matches, "Parmesan")));
        assertArrayEquals(new String[]{"1", "Cheese", STORE, POSTAL}, cartRow("4102"));
        assertNull(text(matches, "Brie"));
        plus(card(matches, "Gruyere"));
        // The badge goes from 1 to 2 because Gruyere is added to the cart under its own row, 4103.
        assertEquals("2", badge(matches));
        assertArrayEquals(new String[]{"1", "Cheese", STORE, POSTAL}, cartRow("4103"));
    }

    @Test
    public void emptyKeywordRefusedNoMatchOfflineAndRefusedToken() throws Exception {
        final Activity search = openSearch();
        // If the empty search had sent a request, a newer progress dialog would replace this
        // reference.
        Dialog last = ShadowDialog.getLatestDialog();
        search(search, "");
        assertSame("no request, so no progress dialog", last, ShadowDialog.getLatestDialog());
        // The header keeps its initial "Searching" because no result count was written.
        assertEquals("Searching", value(search, R.id.textview_searching));

        search(search, "caviar");
        StandIn.await(() -> "We found 0 item(s) in".equals(value(search, R.id.textview_searching)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.relative_noitems).getVisibility());

        // Replacing the stored token makes the next search send "stale", which the server answers
        // with this refusal.
        StandIn.prefs(app).edit().putString("access__token", "stale").commit();
        search(search, "brie");
        StandIn.await(() -> "Invalid Access Token.".equals(alert()));
        // Offline is detected before any request is made, so the alert is checked without waiting.
        offline(app);
        search(search, "brie");
        assertEquals("Please Connect to Internet", alert());
    }

    @Test
    public void searchScreenFiltersItsCategoriesAndShowsAProductReply() throws Exception {
        signIn();
        ArrayList<MainProductList> categories = new ArrayList<>();
        // With an empty category list, the view relativelayout is shown.
        assertEquals(View.VISIBLE, searchScreen(categories).findViewById(R.id.relativelayout).getVisibility());
        // Only the third argument, the name, is looked up on screen.
        categories.add(new MainProductList("", "40", "Larder", "", "", new ArrayList<ChildProductList>()));
        categories.add(new MainProductList("", "41", "Cheese", "", "", new ArrayList<ChildProductList>()));
        SearchScreen screen = searchScreen(categories);
        EditText box = screen.findViewById(R.id.edittext__serachgroceries_searchs);
        assertNotNull(text(screen, "Larder"));
        // Typing narrows the list to names containing "chee", and layout rebuilds the rows.
        box.setText("chee");
        layout(screen);
        assertNull(text(screen, "Larder"));
        assertNotNull(text(screen, "Cheese"));

        // The filter is cleared first so that every product of the reply is listed.
        box.setText("");
        // The reply is fetched directly from the server and passed to onTaskComplete under the tag
        // "Sub_Product_List", in place of the screen's own request.
        screen.onTaskComplete("Sub_Product_List", StandIn.call("GET",
                "web/index.php/v1/store/get-sub-category-products?store=4&id=412&access_token=" + token, null));
        layout(screen);
        assertNotNull(text(screen, "Brie"));
        box.setText("cam");
        layout(screen);
        assertNull(text(screen, "Brie"));
        click(rowOf(text(screen, "Camembert")));
        assertEquals("Camembert", ((ChildProductList) started(screen).getParcelableExtra("product_detail")).getChild_name());
    }

    /**
     * The extra "tag" set to "plist" and the "Searchlist" categories decide what the screen lists;
     * setup runs create, start and resume before the first layout.
     */
    private SearchScreen searchScreen(ArrayList<MainProductList> categories) {
        Intent intent = new Intent(app, SearchScreen.class).putExtra("tag", "plist").putParcelableArrayListExtra("Searchlist", categories);
        SearchScreen screen = Robolectric.buildActivity(SearchScreen.class, intent).setup().get();
        layout(screen);
        return screen;
    }

    private Activity openSearch() throws Exception {
        Activity shop = openStore();
        click(shop.findViewById(R.id.search_icon));
        return StandIn.next(shop);
    }

    private static void search(Activity search, String keyword) {
        EditText box = search.findViewById(R.id.edittext_seraches);
        box.setText(keyword);
        // The IME search action starts the search the same way the keyboard key would, and idle
        // runs the posted work.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static String value(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
