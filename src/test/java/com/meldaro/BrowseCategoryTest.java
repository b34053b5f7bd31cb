/*
 * Robolectric tests walk the catalogue from the side menu's Choose Category down to a product
 * list, and change a product's count there. The ShopScreens base supplies the open store and the
 * side menu, plus helpers that read texts, the badge and the stored cart rows. openCategories
 * reaches the category grid that both tests start from. Each screen is taken with StandIn.next and
 * fills in after a server reply, which is why the tests await texts.
 */
package com.meldaro;

import static com.meldaro.StandIn.offline;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.ProductParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Browse by category: ChooseCategory (the side menu's Choose Category), ChooseSubCategory, SpecificProductList. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCategoryTest extends ShopScreens {

    @Test
    public void aCategoryOpensItsSubCategoriesAndASubCategoryItsProducts() throws Exception {
        Activity categories = openCategories();
        click(cellOf(text(categories, "Cheese")));
        final Activity subs = StandIn.next(categories);
        // Sub-categories arrive after a server reply, so the test waits for one by name.
        StandIn.await(() -> text(subs, "Soft Cheese") != null);
        assertEquals("Cheese", text(subs, "Cheese").getText().toString());
        assertEquals(2, find(subs.getWindow().getDecorView(), android.widget.GridView.class).getChildCount());
        click(cellOf(text(subs, "Soft Cheese")));
        final Activity products = StandIn.next(subs);
        StandIn.await(() -> text(products, "Mozzarella") != null);
        assertEquals("Soft Cheese", text(products, "Soft Cheese").getText().toString());
        // Only products of the chosen sub-category are listed.
        assertNull(text(products, "Parmesan"));

        View camembert = card(products, "Camembert");
        plus(camembert);
        plus(camembert);
        assertEquals("2", count(camembert));
        // Two taps on one product make one cart row, so the badge counts rows, not units.
        assertEquals("1", badge(products));
        // The stored row holds quantity, category, store and postal code, in that order.
        assertArrayEquals(new String[]{"2", "Cheese", STORE, POSTAL}, cartRow("4106"));
        minus(camembert);
        assertEquals("1", cartRow("4106")[0]);
        minus(camembert);
        // At zero the row is removed and the badge shows empty text.
        assertEquals("", badge(products));
        assertNull(cartRow("4106"));

        for (Activity screen : new Activity[]{categories, subs, products}) {
            // The product list uses a different id for its search icon.
            click(screen.findViewById(screen == products ? R.id.iv_search_icon : R.id.search_icon));
            assertEquals("Searchsbyproduct", startedClass(screen));
        }
    }

    @Test
    public void anEmptyCategorySaysSoAndOfflineSubCategoriesAlert() throws Exception {
        Activity categories = openCategories();
        click(cellOf(text(categories, "Seasonal")));
        // A category with no products shows a toast and starts nothing.
        assertEquals("Product Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(categories).getNextStartedActivity());
        offline(app);
        click(cellOf(text(categories, "Larder")));
        // Offline, the sub-category screen still opens, but it shows an alert and no
        // sub-categories.
        Activity subs = StandIn.next(categories);
        assertEquals("Please Connect to Internet", alert());
        assertNull(text(subs, "Oils"));
    }

    /** The deli's catalogue once opened, the side menu's Choose Category shows its categories. */
    private Activity openCategories() throws Exception {
        openStore();
        click(NavigationActivity.item_Choose_Category);
        // ProductParent starts the category screen itself, so the test waits for that start before
        // taking the screen.
        final ProductParent shop = StandIn.next(nav);
        StandIn.await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        final Activity categories = StandIn.next(shop);
        StandIn.await(() -> text(categories, "Seasonal") != null);
        return categories;
    }
}
