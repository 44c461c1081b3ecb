package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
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
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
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

    /** The table's slot point, shown by the points button, tapped: its chooser opens. */
    private static void tapSlot(VisualizationScreen screen, Configuration table) throws InterruptedException {
        screen.touch(ButtonsManager.Buttons.POIC);
        screen.frames();
        Furniture2 model = CommandFactory.instance.engine.objectTree.findObjectById(table.instanceId());
        BasePoint slot = model.getBasePointsSecondary().select(point -> point.asConfigPoint().anchorIds.contains("slot")).iterator().next();
        screen.settleCamera(() -> slot.get2DPick(VisualizationScreen.onScreen(slot.getWorldPosition())));
        screen.tap(slot.getWorldPosition());
        screen.settle(() -> screen.panel("PartChooserFragmentTag") != null);
    }

    @Test
    public void aDragTurnsTheCameraAgainOnceThePointsChooserIsClosed() throws Exception {
        CatalogActivity catalog = FurnitureAddClickTest.datasheetOf(100, APIEndpoint.ACCESSORIES, APIEndpoint.ASSEMBLY_LINKS,
            APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS);
        VisualizationScreen screen = new VisualizationScreen(catalog);
        assertTrue(screen.drag() > 100);

        // The slot point's chooser opened, then closed by back: a drag turns the camera as before.
        tapSlot(screen, ServiceLocator.configurator().data().getProject().allConfigurations().get(0));
        screen.activity.onBackPressed();
        screen.settle(() -> screen.panel("PartChooserFragmentTag") == null);
        assertTrue(screen.drag() > 100);
    }

    @Test
    public void aDragTurnsTheCameraAfterThePointsButtonIsPressedOnOffAndOn() throws Exception {
        VisualizationScreen screen = new VisualizationScreen(FurnitureAddClickTest.datasheetOf(100, APIEndpoint.ACCESSORIES,
            APIEndpoint.ASSEMBLY_LINKS, APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS));
        // The points button pressed on, off and on again: with the points shown, a drag turns the camera.
        for (int presses = 0; presses < 3; presses++) {
            screen.touch(ButtonsManager.Buttons.POIC);
            screen.frames();
        }
        assertTrue(screen.drag() > 100);
    }

    @Test
    public void afterThePointsChooserPickAndBackOnePressOfThePointsButtonShowsTheSlotPointToTap() throws Exception {
        VisualizationScreen screen = new VisualizationScreen(FurnitureAddClickTest.datasheetOf(100, APIEndpoint.ACCESSORIES,
            APIEndpoint.ASSEMBLY_LINKS, APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS));
        addTable(screen);
        Configuration table = ServiceLocator.configurator().data().getProject().allConfigurations().get(0);
        tapSlot(screen, table);
        int shown = screen.displayed();
        ChooserPanelPickTest.pick(screen, "Drawer");
        screen.settle(() -> screen.displayed() > shown);

        // The chooser closed by back (its pick showed the tables anew): the points button shows the points closed, and
        // one press shows them again, the slot's tap opening its chooser.
        screen.activity.onBackPressed();
        screen.settle(() -> !screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.POIC).isActivated());
        tapSlot(screen, table);
    }

    @Test
    public void aTapOnEmptySpaceLeavesNothingSelectedAndTheAddButtonShown() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        ConfiguratorState state = ServiceLocator.configurator().data();
        Configuration table = state.getProject().allConfigurations().get(0);
        ConfiguratorOpeningTest.tapOn(screen.scene, table);
        screen.settle(() -> state.getSelection().equals(Collections.singletonList(table.instanceId())));

        // A tap on the scene's empty top corner unselects the table: nothing is selected, Add is back.
        Gdx.input.getInputProcessor().touchDown(10, 10, 0, 0);
        Gdx.input.getInputProcessor().touchUp(10, 10, 0, 0);
        screen.settle(() -> !CommandFactory.instance.engine.objectTree.boundsTracker.selection.contains(
            CommandFactory.instance.engine.objectTree.findObjectById(table.instanceId())));
        screen.settle(() -> screen.fragment.getViewContent().getContent().getButtonContainer(ButtonsManager.Buttons.ADD_FURNITURE) != null);
        assertEquals(Collections.emptyList(), state.getSelection());
        assertEquals(ProjectState.FurnitureAction.ADD, state.getProjectState().getFurnitureAction());
    }

    @Test
    public void aTableMovedByTheUserStaysWhereItWentWhenAThemeReloadsTheScene() throws Exception {
        CatalogActivity catalog = FurnitureAddClickTest.datasheetOf(100, APIEndpoint.THEMES, APIEndpoint.THEME_LINKS);
        VisualizationScreen screen = new VisualizationScreen(catalog);
        Configuration table = ServiceLocator.configurator().data().getProject().allConfigurations().get(0);
        SceneController engine = CommandFactory.instance.engine;
        ConfiguratorOpeningTest.tapOn(screen.scene, table);

        // The selected table dragged on the floor; then the dark theme picked, which loads the project again.
        Vector3 before = engine.objectTree.findObjectById(table.instanceId()).getPosition().cpy();
        Gdx.input.getInputProcessor().touchDown(320, 400, 0, 0);
        Gdx.input.getInputProcessor().touchDragged(420, 400, 0);
        Gdx.input.getInputProcessor().touchUp(420, 400, 0, 0);
        screen.settle(() -> engine.objectTree.findObjectById(table.instanceId()).getPosition().dst(before) > 1
            && table.transformations().getPosition().x == engine.objectTree.findObjectById(table.instanceId()).getPosition().x);
        Vector3 moved = engine.objectTree.findObjectById(table.instanceId()).getPosition().cpy();
        int shown = screen.displayed();
        screen.click(ButtonsManager.Buttons.THEMES);
        ChooserPanelPickTest.pick(screen, "Dark");
        screen.settle(() -> screen.displayed() > shown);

        // The table stands where the user put it, in the scene and in its configuration.
        assertEquals(0, moved.dst(engine.objectTree.findObjectById(table.instanceId()).getPosition()), 0.01f);
        assertEquals(moved.x, table.transformations().getPosition().x, 0.01f);
        assertEquals(moved.z, table.transformations().getPosition().z, 0.01f);
    }

    @Test
    public void aThemePickedWithTheDrawerOnLeavesOneDrawerInTheScene() throws Exception {
        CatalogActivity catalog = FurnitureAddClickTest.datasheetOf(100, APIEndpoint.THEMES, APIEndpoint.THEME_LINKS,
            APIEndpoint.SHADES, APIEndpoint.DRESSING_SHADE_LINKS, APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.ACCESSORIES,
            APIEndpoint.ASSEMBLY_LINKS, APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS);
        VisualizationScreen screen = new VisualizationScreen(catalog);
        Configuration table = ServiceLocator.configurator().data().getProject().allConfigurations().get(0);
        SceneController engine = CommandFactory.instance.engine;
        tapSlot(screen, table);
        int shown = screen.displayed();
        ChooserPanelPickTest.pick(screen, "Drawer");
        screen.settle(() -> screen.displayed() > shown);

        // The chooser closed, the table tapped and its dark theme picked, which loads the project again (the table with
        // its drawer): the scene holds one drawer.
        screen.activity.onBackPressed();
        screen.settle(() -> screen.panel("PartChooserFragmentTag") == null);
        ConfiguratorOpeningTest.tapOn(screen.scene, table);
        screen.settle(() -> !ServiceLocator.configurator().data().getSelection().isEmpty());
        screen.click(ButtonsManager.Buttons.THEMES);
        ChooserPanelPickTest.pick(screen, "Dark");
        screen.settle(() -> screen.displayed() > shown + 1);
        int drawers = 0;
        for (Furniture2 item : engine.objectTree.furnitures) if (item instanceof AccessoryObj) drawers++;
        assertEquals(1, drawers);
        assertEquals("slot", engine.objectTree.findObjectById(table.instanceId()).getFirstAccessory().name);

        // The table stays selected and the themes panel open: the natural theme picked next goes on the table.
        screen.settle(() -> ServiceLocator.configurator().data().getSelection().equals(Collections.singletonList(table.instanceId())));
        ChooserPanelPickTest.pick(screen, "Natural");
        screen.settle(() -> screen.displayed() > shown + 2 && "Natural".equals(table.themeInstance().theme().get().name()));
    }
}
