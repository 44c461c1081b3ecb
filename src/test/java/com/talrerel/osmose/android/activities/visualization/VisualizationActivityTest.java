package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.activities.settings.ConfiguratorNavigation;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.stubs.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalog's table opened in the 3D screen from its datasheet's add click: the activity starts,
 * its main fragment shows the table alone in the scene, and the screen's settings button opens the
 * settings over it, which back closes; where the app has the album, its side view lists the
 * table's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualizationActivityTest {
    @After
    public void stop() {
        ContentServer.stop();
        ModelConfiguration.enableConfiguratorAlbum = false;
    }

    @Test
    public void aFurnitureOpensInThe3DScreenWhoseSettingsOpenOverItAndCloseOnBack() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        // A signed-in user, whose settings show their login.
        TalrerelPreferences.INSTANCE.setLoginPassword("demo@localhost", "secret");
        assertTrue(screen.fragment.isResumed());
        assertEquals(1, ServiceLocator.controllerApp().session().getProject().allConfigurations().size());
        Configuration table = ServiceLocator.controllerApp().session().getProject().allConfigurations().get(0);
        assertEquals("Oak table", table.furniture().name());
        assertNotNull(CommandFactory.instance.engine.objectTree.findObjectById(table.instanceId()));
        // The screen's start loaded the table once (its resume does not again): the scene shows it once.
        assertEquals(1, screen.displayed());
        assertEquals(1, CommandFactory.instance.engine.objectTree.furnitures.size);
        ConfiguratorUI ui = ServiceLocator.Companion.ui();
        assertTrue(ui instanceof ConfiguratorNavigation);
        assertEquals(ConfiguratorUI.Toolbox.NO_TOOLBOX, ui.currentToolbox());
        View toolbar = screen.activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        screen.click(R.id.fragment_visualization_settings);
        screen.renderUntil(() -> ui.currentToolbox() == ConfiguratorUI.Toolbox.SETTINGS && toolbar.getVisibility() == View.GONE
            && screen.fragment.getChildFragmentManager().findFragmentByTag("SettingsFragmentTag") != null);
        assertEquals(ConfiguratorUI.Toolbox.SETTINGS, ui.currentToolbox());
        assertNotNull(screen.fragment.getChildFragmentManager().findFragmentByTag("SettingsFragmentTag"));
        assertEquals(View.GONE, toolbar.getVisibility());

        screen.activity.onBackPressed();
        screen.renderUntil(() -> ui.currentToolbox() == ConfiguratorUI.Toolbox.NO_TOOLBOX && toolbar.getVisibility() == View.VISIBLE
            && screen.fragment.getChildFragmentManager().findFragmentByTag("SettingsFragmentTag") == null);
        assertEquals(ConfiguratorUI.Toolbox.NO_TOOLBOX, ui.currentToolbox());
        assertNull(screen.fragment.getChildFragmentManager().findFragmentByTag("SettingsFragmentTag"));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertFalse(screen.activity.isFinishing());

        // Nothing left to close: back leaves the 3D screen.
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void theAlbumBesideThe3DViewListsTheTablesPhotosAndATapShowsOneFullScreen() throws Exception {
        // An app whose 3D screen has the album in its side view.
        ModelConfiguration.enableConfiguratorAlbum = true;
        VisualizationScreen screen = new VisualizationScreen();
        RecyclerView photos = screen.panel("tool_album_tag").requireView().findViewById(R.id.recycler);
        screen.renderUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2 && photos.getChildCount() == 2);
        assertEquals(2, photos.getAdapter().getItemCount());

        // The second photo tapped: the album's photos full screen, at that photo; a tap closes them.
        photos.getChildAt(1).performClick();
        screen.renderUntil(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("FurnitureAlbumFragmentTag") != null
            && screen.activity.getSupportFragmentManager().findFragmentByTag("FurnitureAlbumFragmentTag").getView() != null);
        Fragment fullScreen = screen.activity.getSupportFragmentManager().findFragmentByTag("FurnitureAlbumFragmentTag");
        ViewPager pager = fullScreen.requireView().findViewById(R.id.fragment_fullscreen_album_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        fullScreen.requireView().performClick();
        screen.renderUntil(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("FurnitureAlbumFragmentTag") == null);
        assertNull(screen.activity.getSupportFragmentManager().findFragmentByTag("FurnitureAlbumFragmentTag"));
    }

    @Test
    public void aSecond3DScreenOpenedAfterTheFirstIsLeftShowsItsFurniture() throws Exception {
        VisualizationScreen first = new VisualizationScreen();
        // Left by back, the system ends it; the table's datasheet opened again, its add button opens a new 3D screen.
        first.activity.onBackPressed();
        first.controller.pause().stop().destroy();
        VisualizationScreen second = new VisualizationScreen(FurnitureAddClickTest.openDatasheet(100));
        Configuration table = ServiceLocator.controllerApp().session().getProject().allConfigurations().get(0);
        // The new screen's own scene shows the table.
        second.settle(() -> second.scene.scene.objectTree.findObjectById(table.instanceId()) != null);
        assertEquals(1, second.scene.scene.objectTree.furnitures.size);
    }

    @Test
    public void theChairsDatasheetShowsItsStructureIn3DAndTheSofasToo() throws Exception {
        VisualizationScreen chair = new VisualizationScreen(FurnitureAddClickTest.datasheetOf(101));
        Configuration shown = ServiceLocator.controllerApp().session().getProject().allConfigurations().get(0);
        assertEquals("Oak chair", shown.furniture().name());
        chair.settle(() -> chair.scene.scene.objectTree.findObjectById(shown.instanceId()) != null);
        chair.activity.onBackPressed();
        chair.controller.pause().stop().destroy();
        // The sofa, of the other catalog.
        VisualizationScreen sofa = new VisualizationScreen(FurnitureAddClickTest.openDatasheet(200));
        Configuration second = ServiceLocator.controllerApp().session().getProject().allConfigurations().get(0);
        assertEquals("Sofa", second.furniture().name());
        sofa.settle(() -> sofa.scene.scene.objectTree.findObjectById(second.instanceId()) != null);
    }
}
