package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.VisualizationActivity;
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;

import androidx.fragment.app.Fragment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The stored catalog's table added from its datasheet's add button, as the user does, and shown in the 3D
 * screen (VisualizationActivity) with the 3D view (Visualization3DFragment) on the headless backend.
 */
public final class VisualizationScreen {
    public final VisualizationActivity activity;
    public final VisualizationMainFragment fragment;
    public final VisualizationListener scene;
    private final int[] displayed = {0};

    public VisualizationScreen() throws Exception {
        this(FurnitureAddClickTest.datasheetOf(100));
    }

    /** The 3D screen the catalog screen's datasheet opens, its add button clicked as the user does. */
    public VisualizationScreen(CatalogActivity catalog) throws Exception {
        // As in a new process, no engine of an earlier test's 3D view is left to take the screen's load.
        CommandFactory.instance = null;
        ServiceLocator.configurator().attach(new ConfiguratorGlobalListener() {
            @Override
            public void on3DmodeChanged() {}

            @Override
            public void on3DmodeDisplayed() {
                displayed[0]++;
            }
        });
        catalog.findViewById(R.id.fragment_datasheet_visualize).performClick();
        renderUntil(() -> shadowOf(catalog).peekNextStartedActivity() != null);
        Intent started = shadowOf(catalog).getNextStartedActivity();
        assertEquals(VisualizationActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(VisualizationActivity.class, started).setup().get();
        fragment = (VisualizationMainFragment) activity.getSupportFragmentManager()
            .findFragmentByTag("MainVisualizationFragmentTag");
        // The 3D view's listener the screen's fragment made, running on the headless backend (ShadowFragmentApplication).
        scene = (VisualizationListener) ((AndroidFragmentApplication) fragment.getChildFragmentManager()
            .findFragmentById(R.id.fragment_visualization_3d)).getApplicationListener();
        renderUntil(() -> displayed[0] > 0);
        assertTrue(displayed[0] > 0);
        frames();
    }

    /** Runs the main thread and the scene's frames (once the 3D view has made it) until done (or 500 frames). */
    public void renderUntil(BooleanSupplier done) throws InterruptedException {
        for (int frame = 0; frame < 500 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (scene != null) scene.render();
            Thread.sleep(10);
        }
    }

    /** Runs the main thread and the scene's frames until done, which must come. */
    public void settle(BooleanSupplier done) throws InterruptedException {
        renderUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /** A click on the screen's view of the id, then a few frames run. */
    public void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        frames();
    }

    /** A click on the screen's button, as the user taps it, then a few frames run. */
    public void click(ButtonsManager.Buttons button) throws InterruptedException {
        ((ViewGroup) fragment.getViewContent().getContent().getButtonContainer(button)).getChildAt(0).performClick();
        frames();
    }

    /** The child fragment of the main fragment under the tag, if shown. */
    public Fragment panel(String tag) {
        return fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the main thread and 20 frames of the scene. */
    public void frames() throws InterruptedException {
        int[] left = {20};
        renderUntil(() -> left[0]-- == 0);
    }

    /** How many times the scene has shown the configurator's project. */
    public int displayed() {
        return displayed[0];
    }
}
