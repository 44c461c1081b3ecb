package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.states.ConfiguratorState;
import com.talrerel.osmose.core.controller.utils.FileDownloader;
import com.talrerel.osmose.core.datalayer.utils.DownloadMode;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a device where the start found ARCore, the 3D screen's AR button takes the table's 3D view to
 * AR, where the 360 button stands in its place and brings the 3D view back, whose camera a drag
 * turns; the 3D view runs the ARCore session meanwhile. Without ARCore, the AR button's Vuforia session can't start.
 */
@RunWith(RobolectricTestRunner.class)
public class ArSwitchTest {
    @After
    public void stop() {
        ContentServer.stop();
        arFound(false);
        ModelConfiguration.isARAvailable = false;
    }

    /** What the start's ARCore check keeps (ARCoreInstaller), and the AR settings it applies. */
    private static void arFound(boolean found) {
        TalrerelPreferences.INSTANCE.setBooleanAppParameter(RuntimeEnvironment.getApplication(),
            TalrerelPreferences.IS_AR_CORE_AVAILABLE, found);
        ServiceLocator.Companion.applyVuforiaSettings();
    }

    @Test
    public void theArButtonTakesThe3DViewToArAndThe360ButtonBack() throws Exception {
        arFound(true);
        VisualizationScreen screen = new VisualizationScreen();
        VisualizationMainFragmentView view = screen.fragment.getViewContent().getContent();
        ConfiguratorState configurator = ServiceLocator.configurator().data();
        assertEquals(Mode3d.VIEWER, configurator.getMode());
        assertNull(view.getButtonContainer(ButtonsManager.Buttons.SWITCH_360));

        screen.click(ButtonsManager.Buttons.SWITCH_AR);
        screen.renderUntil(() -> configurator.getMode() == Mode3d.AR);
        assertEquals(Mode3d.AR, configurator.getMode());
        // The ARCore session (its stand-in's camera tracks while resumed) runs in the 3D view's frames: its
        // search, then after 2 s its initializing phase, reaches the configurator.
        screen.settle(() -> configurator.getTrackingPhase() == TrackingStates.TrackingPhase.INITIALIZING);
        screen.settle(() -> view.getButtonContainer(ButtonsManager.Buttons.SWITCH_360) != null);
        assertNull(view.getButtonContainer(ButtonsManager.Buttons.SWITCH_AR));

        screen.click(ButtonsManager.Buttons.SWITCH_360);
        screen.renderUntil(() -> configurator.getMode() == Mode3d.VIEWER);
        assertEquals(Mode3d.VIEWER, configurator.getMode());
        screen.settle(() -> view.getButtonContainer(ButtonsManager.Buttons.SWITCH_AR) != null);
        // Back in the 3D view (the settings the configurator gave the engine once ready), a drag turns the camera.
        assertTrue(screen.drag() > 100);
    }

    @Test
    public void theScreenClosedInArReleasesTheArCoreSessionsHoldOnThe3DView() throws Exception {
        arFound(true);
        VisualizationScreen screen = new VisualizationScreen();
        screen.click(ButtonsManager.Buttons.SWITCH_AR);
        screen.settle(() -> ServiceLocator.configurator().data().getTrackingPhase() == TrackingStates.TrackingPhase.INITIALIZING);
        // The session's camera image set up, it follows the 3D view's point cloud mode; closed, the screen lets it go.
        List<?> followers = ReflectionHelpers.getField(screen.scene.observePointCloudMode(), "listeners");
        assertEquals(1, followers.size());
        screen.controller.pause().stop().destroy();
        assertTrue(followers.isEmpty());
    }

    @Test
    public void withoutArCoreTheArButtonsVuforiaSessionIsRefusedItsLicence() throws Exception {
        // A Vuforia device: TalrerelPreferences' AR modes leave x86 devices out, and Robolectric's device has
        // the host's os.arch, so the start's check runs as on a phone's arm64.
        String arch = System.getProperty("os.arch");
        System.setProperty("os.arch", "aarch64");
        try {
            arFound(false);
        } finally {
            System.setProperty("os.arch", arch);
        }
        CatalogActivity catalog = FurnitureAddClickTest.datasheetOf(100);
        // The data's required files, the marker set among them, downloaded as the start does.
        FileDownloader.downloadAllFiles(DownloadMode.REQUIRED, size -> { }).second.blockingGet();
        VisualizationScreen screen = new VisualizationScreen(catalog);
        assertTrue(ServiceLocator.configurator().data().getMarker().isPresent());

        // The session made for the marker is refused its licence: the user is told the camera can't start.
        screen.click(ButtonsManager.Buttons.SWITCH_AR);
        ArrayList<View> shown = new ArrayList<>();
        screen.renderUntil(() -> {
            shown.clear();
            screen.activity.getOverlayContainer().findViewsWithText(shown,
                screen.activity.getString(R.string.error_no_camera), View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertEquals(1, shown.size());
    }
}
