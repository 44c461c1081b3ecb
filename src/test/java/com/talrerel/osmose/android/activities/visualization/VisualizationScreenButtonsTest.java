package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragmentTest;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorOpeningTest;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener;
import com.talrerel.osmose.core.controller.states.ConfiguratorState;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 3D screen opened on the stored catalog's table from its datasheet's add click: its buttons show the
 * project state's flags (the table's price, the bookmark button as the settings and the bookmarks
 * say), and its bottom bar keeps its buttons' order as they leave it and come back.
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

    /** The bottom bar's buttons, left to right as drawn, once it is laid out and shows the points button (a table is the current one). */
    private static List<String> bottomBar(VisualizationScreen screen) throws InterruptedException {
        screen.settle(() -> screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.POII) != null
            && !screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.POII).getParent().isLayoutRequested());
        ViewGroup bar = (ViewGroup) screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.POII).getParent();
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) buttons.add(bar.getChildAt(i));
        buttons.sort(Comparator.comparingInt(View::getLeft));
        return buttons.stream().map(view -> String.valueOf(((ViewGroup) view).getChildAt(0).getContentDescription())).collect(Collectors.toList());
    }

    /** Native graphics: the Add furniture panel's words take their real sizes, as the user sees them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBottomBarKeepsItsOrderWhenItsButtonsLeaveAndComeBack() throws Exception {
        // A second table added from the Add furniture panel, touched as the user does.
        VisualizationScreen screen = new VisualizationScreen();
        screen.touch(MultiCatalogFragmentTest.tableCellButton(screen, R.id.item_category_child_visualize));
        ConfiguratorState state = ServiceLocator.configurator().data();
        screen.settle(() -> state.getProject().allConfigurations().size() == 2 && CommandFactory.instance.engine.objectTree.furnitures.size == 2);
        ConfiguratorOpeningTest.freeze(screen);
        Configuration first = state.getProject().allConfigurations().get(0);
        Configuration second = state.getProject().allConfigurations().get(1);
        ConfiguratorOpeningTest.tapOn(screen.scene, first);
        screen.settle(() -> state.getSelection().equals(Collections.singletonList(first.instanceId())));
        List<String> one = bottomBar(screen);

        // With the multi-selection on, the second table tapped joins the selection: the buttons of one table leave the
        // bar; tapped again, it leaves the selection and they come back in their places.
        screen.touch(ButtonsManager.Buttons.MULTI_SELECTION);
        screen.settle(() -> screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.MULTI_SELECTION).isActivated());
        ConfiguratorOpeningTest.tapOn(screen.scene, second);
        screen.settle(() -> state.getSelection().size() == 2 && screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.POII) == null);
        ConfiguratorOpeningTest.tapOn(screen.scene, second);
        screen.settle(() -> state.getSelection().size() == 1);
        assertEquals(one, bottomBar(screen));
    }
}
