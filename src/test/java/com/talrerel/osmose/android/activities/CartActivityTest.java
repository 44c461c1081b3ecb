package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.stubs.ContentServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {
    private static List<ProjectRecapView> stored() {
        return Database.storage().cart$mensodemo().items().toList().blockingGet();
    }

    @Test
    public void theCartListsItsItemWhoseQuantityChangesAndWhichIsRemoved() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES);
        ContentServer.stop();
        boolean[] added = {false};
        ServiceLocator.Companion.cart().addFurnitureToCart(new SubscriptionHelper(), 100, Optional.absent(), () -> added[0] = true);
        settle(() -> added[0]);

        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        parent.startActivity(CartActivity.Companion.newIntent(parent));
        Intent intent = shadowOf(parent).getNextStartedActivity();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        RecyclerView recycler = cart.findViewById(R.id.fragment_cart_recycler);
        settle(() -> recycler.getAdapter().getItemCount() == 2 && recycler.findViewHolderForAdapterPosition(1) != null);

        View row = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Oak table", ((TextView) row.findViewById(R.id.item_cart_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.item_cart_quantity)).getText().toString());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.fragment_cart_total).getVisibility());

        row.findViewById(R.id.item_cart_quantity_increment).performClick();
        settle(() -> stored().get(0).getQuantity() == 2);
        ShadowLooper.idleMainLooper();
        row = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) row.findViewById(R.id.item_cart_quantity)).getText().toString());

        row.findViewById(R.id.item_cart_delete).performClick();
        settle(() -> stored().isEmpty() && recycler.getAdapter().getItemCount() == 0);
    }
}
