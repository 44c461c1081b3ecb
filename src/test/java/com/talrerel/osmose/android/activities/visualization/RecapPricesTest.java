/*
 * Opens the recap panel of the 3D screen from its cart button and checks what it shows: the
 * table's row and total prices under the price toggle, the Back and Add to cart buttons brought
 * into view by drags and touched, and the version spinner's selected text seen whole. recap() lays
 * the panel out on a 480 by 800 screen, collects its shown texts with texts(), which the chooser
 * test also uses, and clicks the cart button again to close it. The price test records its catalog
 * so that stop() can switch the price display back on and invalidate the model's cached price
 * display afterwards.
 */
package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrerel.osmose.android.activities.CartActivity;
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The recap of the table opened in the 3D screen, from its cart button: the table's row with its
 * price and the total, both hidden by the price toggle and shown again by it; the table's version seen whole in its details.
 */
@RunWith(RobolectricTestRunner.class)
public class RecapPricesTest {
    /**
     * Only the price test sets it; otherwise it stays null and stop() leaves the preference alone.
     */
    private Catalog catalog;

    @After
    public void stop() {
        ContentServer.stop();
        if (catalog != null) {
            // Turns the catalog's price display back on, so a toggle left off does not carry into
            // later tests.
            TalrerelPreferences.INSTANCE.setBooleanAppParameter(RuntimeEnvironment.getApplication(), TalrerelPreferences.INSTANCE.keyForCatalogPriceDisplay(catalog), true);
        }
        Model.invalidatePriceDisplay();
    }

    /** The recap opened from the cart button, laid out on a phone's screen: the texts it shows. */
    private static List<String> recap(VisualizationScreen screen) throws InterruptedException {
        screen.click(ButtonsManager.Buttons.CART);
        // The wait needs the recap toolbox current and the panel's view created, since the layout
        // below works on that view.
        screen.renderUntil(() -> ServiceLocator.Companion.ui().currentToolbox() == ConfiguratorUI.Toolbox.RECAP
            && screen.panel("tooladdtocart_fragment_tag") != null && screen.panel("tooladdtocart_fragment_tag").getView() != null);
        assertEquals(ConfiguratorUI.Toolbox.RECAP, ServiceLocator.Companion.ui().currentToolbox());
        View view = screen.panel("tooladdtocart_fragment_tag").getView();
        // Exact 480 by 800 measure and layout, so texts() sees the rows laid out on a phone-sized
        // screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        // Clicking cart again closes the recap, so the next call opens it afresh.
        screen.click(ButtonsManager.Buttons.CART);
        return texts;
    }

    /** The texts shown in the view and its children, in order. */
    static void texts(View view, List<String> into) {
        // Only TextViews shown on screen are added; isShown also checks ancestors, so the texts
        // under a hidden group are left out.
        if (view instanceof TextView && view.isShown()) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the list follows the order of the layout
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @Test
    public void theRecapShowsTheTablesPriceWhichThePriceToggleHidesAndShows() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        catalog = ServiceLocator.controllerApp().session().getProject().allConfigurations().get(0).furniture().catalog();
        // The toggle must start activated, so prices are shown on the first recap.
        assertTrue(ButtonsManager.Buttons.PRICE_TOGGLE.isActivated());

        // The table's row and the total.
        List<String> shown = recap(screen);
        assertTrue(shown.contains("Oak table"));
        // Twice: once in the table's row and once as the total, both 200.00 EUR with a single
        // table.
        assertEquals(2, Collections.frequency(shown, "200.00 EUR"));
        // Its reference as the model formats it (its title in bold), not its tags.
        assertTrue(String.join("|", shown), shown.contains("Ref.: TAB-100"));

        screen.click(ButtonsManager.Buttons.PRICE_TOGGLE);
        screen.renderUntil(() -> !ButtonsManager.Buttons.PRICE_TOGGLE.isActivated());
        assertFalse(ButtonsManager.Buttons.PRICE_TOGGLE.isActivated());
        shown = recap(screen);
        assertTrue(shown.contains("Oak table"));
        // With the toggle off, no price in EUR appears anywhere in the recap.
        assertFalse(String.join("|", shown).contains("EUR"));

        screen.click(ButtonsManager.Buttons.PRICE_TOGGLE);
        screen.renderUntil(ButtonsManager.Buttons.PRICE_TOGGLE::isActivated);
        assertTrue(ButtonsManager.Buttons.PRICE_TOGGLE.isActivated());
        assertEquals(2, Collections.frequency(recap(screen), "200.00 EUR"));
    }

    @Test
    public void theRecapsBackAndAddToCartBelowThePanelAreBroughtIntoViewByADragAndTouched() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        // One pass per button: Back first, then Add to cart, each reopening the recap by a touch.
        for (int id : new int[] {R.id.fragment_visualization_toolbox_back_to_3d, R.id.fragment_recap_second_button}) {
            screen.touch(ButtonsManager.Buttons.CART);
            screen.settle(() -> screen.panel("tooladdtocart_fragment_tag") != null && screen.panel("tooladdtocart_fragment_tag").isVisible());
            View panel = screen.panel("tooladdtocart_fragment_tag").getView();
            TextView button = panel.findViewById(id);
            // Dragged up until the button is drawn whole in the panel.
            Rect seen = new Rect();
            // Whole means the button is shown and its visible rectangle is as tall as the button
            // itself, so no part of it is clipped.
            BooleanSupplier whole = () -> button.isShown() && button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight();
            // At most three drags, each half the panel's height, stopping as soon as the button is
            // whole.
            for (int drags = 0; drags < 3 && !whole.getAsBoolean(); drags++) {
                screen.dragUp(panel, panel.getHeight() / 2);
                screen.frames();
            }
            assertTrue(whole.getAsBoolean());
            // One line, so the label fits its button without wrapping.
            assertEquals(1, button.getLineCount());
            assertEquals(id == R.id.fragment_recap_second_button ? "Add to cart" : "Back", button.getText().toString());
            screen.touch(button);
            // After Back, the pass waits until no toolbox is open before the next one reopens the
            // recap; after Add to cart, a new activity is awaited instead.
            if (id != R.id.fragment_recap_second_button) {
                screen.settle(() -> ServiceLocator.Companion.ui().currentToolbox() == ConfiguratorUI.Toolbox.NO_TOOLBOX);
            }
        }
        // Add to cart puts the table in the cart and opens it.
        screen.settle(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        // The activity started is the cart.
        assertEquals(CartActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The recap opened by a touch on the cart button, of the table stored with its versions: its version's word seen whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRecapsTableDetailsShowItsVersionWhole() throws Exception {
        // The table is served with its variants, so the recap's row gets a version spinner.
        VisualizationScreen screen = new VisualizationScreen(FurnitureAddClickTest.datasheetOf(100, APIEndpoint.FURNITURE_VARIANTS, APIEndpoint.FURNITURE_VARIANT_LINKS));
        screen.touch(ButtonsManager.Buttons.CART);
        screen.settle(() -> screen.panel("tooladdtocart_fragment_tag") != null && screen.panel("tooladdtocart_fragment_tag").getView() != null
            && screen.panel("tooladdtocart_fragment_tag").getView().findViewById(R.id.item_recap_furniture_variant_spinner) != null);
        Spinner versions = screen.panel("tooladdtocart_fragment_tag").getView().findViewById(R.id.item_recap_furniture_variant_spinner);
        Rect seen = new Rect();
        // The selected version must read Small, be laid out with no pending layout, be drawn at
        // its full height and have its text read whole.
        screen.settle(() -> versions.getSelectedView() instanceof TextView && "Small".contentEquals(((TextView) versions.getSelectedView()).getText())
            && !versions.isLayoutRequested() && versions.getSelectedView().getGlobalVisibleRect(seen)
            && seen.height() == versions.getSelectedView().getHeight() && VisualizationScreen.readWhole((TextView) versions.getSelectedView()));
    }
}
