package com.talrerel.osmose.android.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.CartActivity;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.RecapController;
import com.talrerel.osmose.android.interfaces.controllers.RecapController.RecapViewState;
import com.talrerel.osmose.android.interfaces.controllers.RecapListener;
import com.talrerel.osmose.android.interfaces.controllers.SenderController;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The recap of the 3D screen's project, through the recap controller a screen starts for its key:
 * which configurations are selected, list and details, and the add-to-cart finish.
 */
@RunWith(RobolectricTestRunner.class)
public class RecapControllerTest {
    /** A screen starting the cart recap's controller, as the 3D screen does. */
    public static class RecapScreen extends BaseActivity {
        @Override
        public List<ViewKey> startedControllers() {
            List<ViewKey> keys = super.startedControllers();
            keys.add(ViewKey.RECAP_CART);
            return keys;
        }
    }

    /** What the recap's view is told. */
    private static final class Told implements RecapListener {
        int viewUpdates;
        int priceUpdates;
        final List<Boolean> selectionChanges = new ArrayList<>();

        @Override
        public void requestViewUpdate() {
            viewUpdates++;
        }

        @Override
        public void requestTotalPriceUpdate() {
            priceUpdates++;
        }

        @Override
        public void selectionStateChanged(boolean globalSelectionChanged) {
            selectionChanges.add(globalSelectionChanged);
        }

        @Override
        public SenderController linkedSender() {
            return null;
        }
    }

    @After
    public void stop() {
        ContentServer.stop();
    }

    private static ProjectState stateOf(long... furnitureIds) {
        Project project = new Project();
        for (long furnitureId : furnitureIds) {
            project.addConfiguration(DataLayer.Companion.configurationData().configurationFor(furnitureId, Optional.absent()));
        }
        ProjectState state = new ProjectState();
        state.setProject(project);
        return state;
    }

    @Test
    public void theRecapSelectsShowsAndAddsTheProjectsConfigurationsToTheCart() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.STRUCTURES);
        RecapScreen screen = Robolectric.buildActivity(RecapScreen.class).setup().get();
        RecapController recap = (RecapController) screen.controllerFor(ViewKey.RECAP_CART);
        Told told = new Told();
        recap.initAndAttach(told);

        // No configuration: nothing to show, nothing to finish.
        recap.initFromState(stateOf());
        assertEquals(RecapViewState.EMPTY, recap.viewState());
        assertFalse(recap.finishButtonsState());

        // One configuration shows its details at once, without a way back to a list.
        recap.initFromState(stateOf(100));
        assertEquals(RecapViewState.DETAILS_SINGLE, recap.viewState());
        assertEquals("Oak table", recap.displayedConfiguration().get().furniture().name());
        assertFalse(recap.viewState().displayBackButton());

        // A state listing the scene's selection starts with only those selected.
        ProjectState selection = stateOf(100, 101);
        long tableId = selection.getProject().basicConfigurations().get(0).instanceId();
        selection.instanceIds().add(tableId);
        recap.initFromState(selection);
        for (java.util.Map.Entry<Configuration, Boolean> entry : recap.configurations().entrySet()) {
            assertEquals(entry.getKey().instanceId() == tableId, entry.getValue());
        }

        // Two: the list, both selected; the recap works on a copy of the state's project.
        ProjectState state = stateOf(100, 101);
        recap.initFromState(state);
        assertEquals(RecapViewState.LIST, recap.viewState());
        assertEquals(2, recap.configurations().size());
        assertTrue(recap.hasSelectedConfigs());
        assertTrue(recap.finishButtonsState());
        assertTrue(recap.project() != state.getProject());
        assertTrue(told.viewUpdates >= 3);

        Configuration table = null;
        Configuration chair = null;
        for (Configuration configuration : recap.configurations().keySet()) {
            if (configuration.furniture().id() == 100) table = configuration;
            else chair = configuration;
        }
        // Unselecting one keeps a selection; unselecting the other empties it, which the view is
        // told as a global change, and the finish buttons go off.
        recap.setConfigurationSelected(chair, false);
        recap.setConfigurationSelected(table, false);
        assertEquals(List.of(false, true), told.selectionChanges);
        assertFalse(recap.finishButtonsState());
        recap.setConfigurationSelected(table, true);

        // Details opened from the list go back to it.
        recap.displayDetailsFor(table);
        assertEquals(RecapViewState.DETAILS_FROM_LIST, recap.viewState());
        assertTrue(recap.viewState().displayBackButton());
        recap.displayConfigurationsList();
        assertEquals(RecapViewState.LIST, recap.viewState());
        assertFalse(recap.displayedConfiguration().isPresent());

        // Add to cart puts the selected table, alone, in the cart and opens the cart.
        recap.onProjectFinalize(Optional.absent(), Inputs.ADD_TO_CART);
        for (int i = 0; i < 300 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(CartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        List<ProjectRecapView> inCart = Database.storage().cart$mensodemo().items().toList().blockingGet();
        assertEquals(1, inCart.size());
        assertEquals("Oak table", inCart.get(0).getConfiguration().furniture().name());
    }
}
