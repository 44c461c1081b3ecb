package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener;
import com.talrerel.osmose.core.controller.states.ConfiguratorState;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.stubs.ContentServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 3D screen opened on the stored catalog's table from its datasheet's add click: its buttons show the
 * project state's flags (the table's price, the bookmark button as the settings and the bookmarks
 * say).
 */
@RunWith(RobolectricTestRunner.class)
public class VisualizationScreenButtonsTest {

    @After
    public void stop() {
        ContentServer.stop();
        ModelConfiguration.enableConfiguratorBookmarks = false;
    }

    /** The button's view as the screen lays it out (ButtonsManager names it after the button), null when not shown. */
    private static View button(View view, ButtonsManager.Buttons button) {
        if (button.name().contentEquals(String.valueOf(view.getContentDescription())) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), button);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theButtonsShowTheProjectStateFlags() throws Exception {
        View root = new VisualizationScreen().activity.getWindow().getDecorView();

        // The configurator tells the screen's buttons (its buttons listeners) what changed, as its controllers do.
        ConfiguratorState configurator = ServiceLocator.configurator().data();
        long table = configurator.getProject().basicConfigurations().get(0).instanceId();
        configurator.select(Collections.singletonList(table), true);
        for (ConfiguratorButtonsListener buttons : configurator.getButtonsListeners()) buttons.updatePriceToggle();
        shadowOf(Looper.getMainLooper()).idle();

        // The table shows its price and has themes; bookmarks and the datasheet are off in the settings.
        assertTrue(button(root, ButtonsManager.Buttons.PRICE_TOGGLE).isActivated());
        assertNotNull(button(root, ButtonsManager.Buttons.THEMES));
        assertNull(button(root, ButtonsManager.Buttons.BOOKMARKS));
        assertNull(button(root, ButtonsManager.Buttons.DATASHEET));

        ModelConfiguration.enableConfiguratorBookmarks = true;
        BookmarkService.bookmarkStorage().addBookmarks(Collections.singletonList(100L)).blockingAwait();
        for (ConfiguratorButtonsListener buttons : configurator.getButtonsListeners()) buttons.updateBookmarkButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button(root, ButtonsManager.Buttons.BOOKMARKS).isActivated());
    }
}
