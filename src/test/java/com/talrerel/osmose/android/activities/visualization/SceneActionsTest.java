package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorOpeningTest;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;
import com.talrerel.osmose.core.controller.states.ConfiguratorState;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.stubs.ContentServer;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The table in the 3D screen, as the user acts on its scene: a table tapped in the viewer taken away by the Remove
 * button, several tables tapped with the multi-selection button on, the white page camera shown over the 3D view, and
 * the table's slot point, shown by the points button, tapped for its chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneActionsTest {

    @After
    public void stop() {
        ContentServer.stop();
    }

    /** A second table added to the project shown, as the 3D screen's catalog adds one, until the scene shows it. */
    private static void addTable(VisualizationScreen screen) throws InterruptedException {
        ConfiguratorState state = ServiceLocator.configurator().data();
        int before = screen.displayed();
        int tables = state.getProject().allConfigurations().size();
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
            ProjectState.LoadMode.ADD_CONFIGURATIONS, Optional.absent(), error -> { throw new AssertionError(error); });
        screen.settle(() -> state.getProject().allConfigurations().size() == tables + 1 && screen.displayed() > before
            && CommandFactory.instance.engine.objectTree.furnitures.size == tables + 1);
    }

    @Test
    public void theRemoveButtonTakesTheSelectedTableOutOfTheProjectAndTheScene() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        addTable(screen);
        ConfiguratorState state = ServiceLocator.configurator().data();
        Configuration removed = state.getProject().allConfigurations().get(0);
        Configuration kept = state.getProject().allConfigurations().get(1);

        // The first table tapped in the viewer is selected; the Remove button (the project keeps another table) takes it away.
        ConfiguratorOpeningTest.tapOn(screen.scene, removed);
        screen.frames();
        int shown = screen.displayed();
        screen.click(ButtonsManager.Buttons.REMOVE_FURNITURE);
        screen.settle(() -> screen.displayed() > shown && state.getSelection().isEmpty()
            && CommandFactory.instance.engine.objectTree.furnitures.size == 1);
        assertEquals(Collections.singletonList(kept), state.getProject().allConfigurations());
        assertTrue(state.getSelection().isEmpty());
        SceneController engine = CommandFactory.instance.engine;
        assertEquals(1, engine.objectTree.furnitures.size);
        assertNotNull(engine.objectTree.findObjectById(kept.instanceId()));
    }

    /** The multi-selection button shows it is on. */
    private static boolean multiSelectionShownOn(VisualizationScreen screen) {
        return screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.MULTI_SELECTION).isActivated();
    }

    @Test
    public void theMultiSelectionButtonLetsTapsSelectSeveralTablesUntilPressedAgain() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        addTable(screen);
        ConfiguratorState state = ServiceLocator.configurator().data();
        Configuration first = state.getProject().allConfigurations().get(0);
        Configuration second = state.getProject().allConfigurations().get(1);

        // On (the button shows it), each table tapped joins the selection; tapped again, it leaves it.
        screen.click(ButtonsManager.Buttons.MULTI_SELECTION);
        screen.renderUntil(() -> multiSelectionShownOn(screen));
        assertTrue(multiSelectionShownOn(screen));
        ConfiguratorOpeningTest.tapOn(screen.scene, first);
        ConfiguratorOpeningTest.tapOn(screen.scene, second);
        screen.renderUntil(() -> state.getSelection().size() == 2);
        assertEquals(Arrays.asList(first.instanceId(), second.instanceId()), state.getSelection());
        ConfiguratorOpeningTest.tapOn(screen.scene, second);
        screen.renderUntil(() -> state.getSelection().size() == 1);
        assertEquals(Collections.singletonList(first.instanceId()), state.getSelection());

        // Off, a table tapped is selected alone.
        screen.click(ButtonsManager.Buttons.MULTI_SELECTION);
        screen.renderUntil(() -> !multiSelectionShownOn(screen));
        assertFalse(multiSelectionShownOn(screen));
        ConfiguratorOpeningTest.tapOn(screen.scene, second);
        screen.renderUntil(() -> state.getSelection().equals(Collections.singletonList(second.instanceId())));
        assertEquals(Collections.singletonList(second.instanceId()), state.getSelection());
    }

    @Test
    public void theWhitePageCameraShowsOverTheViewerWhereAFurnitureAddedArrivesAndItsCancelLeavesIt() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        // The white page begun with no page taken: its camera shows over the 3D view, which stays the viewer.
        ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN);
        screen.settle(() -> screen.panel("camera_fragment_tag") != null);
        assertEquals(RenderManager.RenderMode.RENDER_MODE_VIEWER, CommandFactory.instance.engine.renderMode.mode);

        // A table added to the white page's project arrives in the scene, and no error shows.
        addTable(screen);
        assertEquals(1, CommandFactory.instance.engine.objectTree.furnitures.size);
        assertEquals(0, screen.activity.getOverlayContainer().getChildCount());

        screen.click(ButtonsManager.Buttons.WHITEPAGE_CANCEL);
        screen.renderUntil(() -> ServiceLocator.configurator().data().getMode() == Mode3d.VIEWER);
        assertEquals(Mode3d.VIEWER, ServiceLocator.configurator().data().getMode());
        screen.settle(() -> screen.panel("camera_fragment_tag") == null);
    }

    @Test
    public void theSlotPointThePointsButtonShowsOpensItsChooserWhoseDrawerGoesOnTheTablesSlot() throws Exception {
        CatalogActivity catalog = FurnitureAddClickTest.datasheetOf(100, APIEndpoint.SHADES, APIEndpoint.DRESSING_SHADE_LINKS,
            APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.ACCESSORIES, APIEndpoint.ASSEMBLY_LINKS,
            APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS);
        VisualizationScreen screen = new VisualizationScreen(catalog);
        Configuration table = ServiceLocator.configurator().data().getProject().allConfigurations().get(0);
        SceneController engine = CommandFactory.instance.engine;
        Furniture2 model = engine.objectTree.findObjectById(table.instanceId());

        // The points button shows the table's points (its model's anchors file places them); the slot's, once faded in,
        // is tapped.
        screen.click(ButtonsManager.Buttons.POIC);
        BasePoint slot = model.getBasePointsSecondary().select(point -> point.asConfigPoint().anchorIds.contains("slot")).iterator().next();
        screen.settleCamera(() -> slot.get2DPick(VisualizationScreen.onScreen(slot.getWorldPosition())));
        screen.tap(slot.getWorldPosition());
        screen.renderUntil(() -> ServiceLocator.configurator().ui().currentToolbox() == ConfiguratorUI.Toolbox.CONFIGURATION);
        assertEquals(ConfiguratorUI.Toolbox.CONFIGURATION, ServiceLocator.configurator().ui().currentToolbox());

        // The drawer picked in the slot's chooser joins the table, and hangs on the table's slot in the scene.
        int shown = screen.displayed();
        ChooserPanelPickTest.pick(screen, "Drawer");
        screen.settle(() -> screen.displayed() > shown && engine.objectTree.findObjectById(table.instanceId()) != null
            && engine.objectTree.findObjectById(table.instanceId()).getFirstAccessory() != null);
        assertEquals(Collections.singletonList("Drawer"), table.accessories().values().stream().map(Accessory::name).collect(Collectors.toList()));
        Furniture2 shownTable = engine.objectTree.findObjectById(table.instanceId());
        assertEquals("slot", shownTable.getFirstAccessory().name);
    }
}
