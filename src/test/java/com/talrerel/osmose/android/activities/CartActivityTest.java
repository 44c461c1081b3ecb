/*
 * Follows a table from its datasheet to the cart. The add-to-cart button stores one cart item and
 * shows an overlay message whose button starts the cart screen. There the row shows the title and
 * quantity 1 and lays out readably on Robolectric's narrow screen. The + button raises the
 * quantity to 2 and delete removes the item. Checks read both the stored cart items and the
 * recycler, and asynchronous results are awaited with settle.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.stubs.ContentServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {
    /**
     * Reads the cart's stored items straight from the database, blocking until the whole list is
     * collected, so checks compare the screen against storage.
     */
    private static List<ProjectRecapView> stored() {
        return Database.storage().cart$mensodemo().items().toList().blockingGet();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDatasheetsAddedTableIsToldWhoseButtonOpensTheCartWhereItsQuantityChangesAndItIsRemoved() throws Exception {
        CatalogActivity datasheet;
        // The finally block stops ContentServer whether or not building the datasheet succeeds.
        try {
            datasheet = FurnitureAddClickTest.datasheetOf(100);
        } finally {
            ContentServer.stop();
        }
        // The datasheet's cart button adds the table; the screen tells it over its content, with the cart's button.
        datasheet.findViewById(R.id.fragment_datasheet_add_to_cart).performClick();
        ViewGroup overlay = datasheet.getOverlayContainer();
        // Once the message appears the overlay holds one group: its first child is the text and
        // its second the cart button.
        settle(() -> overlay.getChildCount() == 1);
        ViewGroup message = (ViewGroup) overlay.getChildAt(0);
        assertEquals(datasheet.getString(R.string.sentence_add_cart_success), ((TextView) message.getChildAt(0)).getText().toString());
        Button display = (Button) message.getChildAt(1);
        assertEquals(datasheet.getString(R.string.display_cart), display.getText().toString());
        // Exactly one stored item after a single click: the add did not duplicate.
        assertEquals(1, stored().size());

        display.performClick();
        Intent intent = shadowOf(datasheet).getNextStartedActivity();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        RecyclerView recycler = cart.findViewById(R.id.fragment_cart_recycler);
        // The item's row is at adapter position 1 of 2, after a first row; settle also waits until
        // that row has a bound holder.
        settle(() -> recycler.getAdapter().getItemCount() == 2 && recycler.findViewHolderForAdapterPosition(1) != null);

        View row = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Oak table", ((TextView) row.findViewById(R.id.item_cart_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.item_cart_quantity)).getText().toString());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.fragment_cart_total).getVisibility());
        // On the 320 px wide screen (Robolectric's) the row's words are whole, and - and + are not lower than
        // Display in 3d nor cut by the row of buttons.
        TextView inThreeD = row.findViewById(R.id.item_cart_visualize), delete = row.findViewById(R.id.item_cart_delete);
        settle(() -> delete.isShown() && !delete.isLayoutRequested() && delete.getWidth() > 0);
        assertTrue(VisualizationScreen.readWhole(inThreeD) && VisualizationScreen.readWhole(delete));
        for (int id : new int[] {R.id.item_cart_quantity_decrement, R.id.item_cart_quantity_increment}) {
            View button = row.findViewById(id);
            // Each of - and + must start no lower than Display in 3d and end within its parent's
            // height, so neither is cut off at the bottom.
            assertTrue(button.getTop() <= inThreeD.getTop() && button.getBottom() <= ((View) button.getParent()).getHeight());
        }

        // A touch dispatched at the button's visible middle goes through the screen's touch
        // handling as a finger's would, unlike performClick.
        HomeActivityTest.touch(cart, row.findViewById(R.id.item_cart_quantity_increment));
        settle(() -> stored().get(0).getQuantity() == 2);
        // Idling lets the list rebind after the quantity change; the holder is fetched again so
        // its quantity text is the current one.
        ShadowLooper.idleMainLooper();
        row = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) row.findViewById(R.id.item_cart_quantity)).getText().toString());

        HomeActivityTest.touch(cart, row.findViewById(R.id.item_cart_delete));
        // Storage empties and the adapter drops to 0 rows, so the first row goes along with the
        // item.
        settle(() -> stored().isEmpty() && recycler.getAdapter().getItemCount() == 0);
    }
}
