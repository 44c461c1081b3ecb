package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.VisualizationActivity;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener;
import com.talrerel.osmose.core.controller.states.ConfiguratorState;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.stubs.ContentServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 3D screen opened on the stored catalog's table as the app opens it: its buttons show the
 * project state's flags (the table's price, the bookmark button as the settings and the bookmarks
 * say).
 */
@RunWith(RobolectricTestRunner.class)
public class VisualizationScreenButtonsTest {

    @Before
    public void start() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.FURNITURES, APIEndpoint.STRUCTURES, APIEndpoint.DOCUMENTS);
    }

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
        HeadlessScene.start();
        Throwable[] failure = new Throwable[1];
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.absent(), error -> failure[0] = error);
        Intent started = null;
        for (int frame = 0; frame < 500 && started == null && failure[0] == null; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        VisualizationActivity screen = Robolectric.buildActivity(VisualizationActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();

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
