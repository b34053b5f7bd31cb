/*
 * For each width in the table, sets Robolectric's qualifiers and reopens the store. It checks the
 * height in the layout params of a product row on the all and recent tabs, a category grid tile, a
 * search result row, and tiles in a subcategory's matches and its specific grid. Every screen must
 * use the same height for a given width.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldaro.shopproductlist.ProductParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every product screen at the widths where its row-height table changes: 450, 700 and 1000 px. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWidthTest extends ShopScreens {

    @Test
    public void productScreensShowTheirRowsAtEachBoundaryWidth() throws Exception {
        signIn();
        order("4101", "4102", "4103", "4104", "4105", "4106");
        // Pairs of width and expected row height. At mdpi one dp is one pixel, so w450dp expects
        // rows of 180 px.
        int[][] widthAndHeight = {{450, 180}, {700, 280}, {1000, 350}};
        for (int[] w : widthAndHeight) {
            // Set before openStore, so the newly built activity takes this configuration.
            RuntimeEnvironment.setQualifiers("w" + w[0] + "dp-h800dp-mdpi");
            final ProductParent shop = openStore();
            assertEquals(w[0] + " px", w[1], height(strip(shop, "Olive Oil")));
            click(ProductParent.txt_resent);
            // text() ignores hidden views, so this waits until the recent tab has replaced the
            // all-products rows.
            StandIn.await(() -> text(shop, "Olive Oil") == null && text(shop, "Parmesan") != null);
            assertEquals(w[1], height(strip(shop, "Parmesan")));
            click(ProductParent.txt_allproduct);

            click((View) text(shop, "Cheese").getParent());
            final Activity grid = StandIn.next(shop);
            // The grid is laid out on each poll because its tiles exist only after layout.
            StandIn.await(() -> { layout(grid); return text(grid, "Gruyere") != null; });
            assertEquals(w[1], height(frame(grid, "Gruyere")));

            click(shop.findViewById(R.id.search_icon));
            final Activity search = StandIn.next(shop);
            EditText box = search.findViewById(R.id.edittext_seraches);
            box.setText("cheese");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StandIn.await(() -> { layout(search); return text(search, "Gruyere") != null; });
            assertEquals(w[1], height(strip(search, "Gruyere")));
            // A category is opened by clicking the parent of its label.
            click((View) text(search, "Hard Cheese").getParent());
            final Activity matches = StandIn.next(search);
            StandIn.await(() -> text(matches, "Gruyere") != null);
            assertEquals(w[1], height(frame(matches, "Gruyere")));
            click(matches.findViewById(R.id.tv_subcategory));
            // The search is limited to specific_gridview, so a Manchego elsewhere in the window
            // does not count.
            StandIn.await(() -> text(matches.findViewById(R.id.specific_gridview), "Manchego") != null);
            assertEquals(w[1], height(frame(matches, "Manchego")));
        }
    }

    private static int height(View view) {
        return view.getLayoutParams().height;
    }

    /** The sized frame of a product tile in the grid screens. */
    private static View frame(Activity activity, String product) {
        View view = text(activity, product);
        // The loop climbs from the product's label to its tile frame. A label outside any
        // main_framelayout makes the climb leave the view tree and fail.
        while (view.getId() != R.id.main_framelayout) {
            view = (View) view.getParent();
        }
        return view;
    }
}
