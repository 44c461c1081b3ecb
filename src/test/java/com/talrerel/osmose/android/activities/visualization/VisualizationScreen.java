package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.HomeActivityTest;
import com.talrerel.osmose.android.activities.VisualizationActivity;
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The stored catalog's table added from its datasheet's add button, as the user does, and shown in the 3D
 * screen (VisualizationActivity) with the 3D view (Visualization3DFragment) on the headless backend.
 */
public final class VisualizationScreen {
    public final ActivityController<VisualizationActivity> controller;
    public final VisualizationActivity activity;
    public final VisualizationMainFragment fragment;
    public final VisualizationListener scene;
    private final int[] displayed = {0};

    public VisualizationScreen() throws Exception {
        this(FurnitureAddClickTest.datasheetOf(100));
    }

    /** The 3D screen the catalog screen's datasheet opens, its add button touched where drawn as the user does. */
    public VisualizationScreen(CatalogActivity catalog) throws Exception {
        ServiceLocator.configurator().attach(new ConfiguratorGlobalListener() {
            @Override
            public void on3DmodeChanged() {}

            @Override
            public void on3DmodeDisplayed() {
                displayed[0]++;
            }
        });
        HomeActivityTest.touch(catalog, catalog.findViewById(R.id.fragment_datasheet_visualize));
        renderUntil(() -> shadowOf(catalog).peekNextStartedActivity() != null);
        Intent started = shadowOf(catalog).getNextStartedActivity();
        assertEquals(VisualizationActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(VisualizationActivity.class, started).setup();
        activity = controller.get();
        fragment = (VisualizationMainFragment) activity.getSupportFragmentManager()
            .findFragmentByTag("MainVisualizationFragmentTag");
        // The 3D view's listener the screen's fragment made, running on the headless backend (ShadowFragmentApplication).
        scene = (VisualizationListener) ((AndroidFragmentApplication) fragment.getChildFragmentManager()
            .findFragmentById(R.id.fragment_visualization_3d)).getApplicationListener();
        renderUntil(() -> displayed[0] > 0);
        assertTrue(displayed[0] > 0);
        frames();
    }

    /** Runs the main thread and the scene's frames (once the 3D view has made it) until done (or 60 s, for a loaded machine). */
    public void renderUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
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

    /** A click on the screen's view of the id, once there, then a few frames run. */
    public void click(int id) throws InterruptedException {
        settle(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        frames();
    }

    /** A click on the screen's button, as the user taps it once it is shown, then a few frames run. */
    public void click(ButtonsManager.Buttons button) throws InterruptedException {
        settle(() -> fragment.getViewContent().getContent().getButtonContainer(button) != null);
        ((ViewGroup) fragment.getViewContent().getContent().getButtonContainer(button)).getChildAt(0).performClick();
        frames();
    }

    /** A finger's tap on the screen at the middle of what is seen of the view, once laid out, as the user touches it. */
    public void touch(View view) throws InterruptedException {
        Rect seen = new Rect();
        settle(() -> view.isShown() && !view.isLayoutRequested() && view.getGlobalVisibleRect(seen));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
    }

    /** A finger dragged up by the distance from the middle of what is seen of the view, held still before it lifts (no fling), as the user scrolls. */
    public void dragUp(View view, int distance) throws InterruptedException {
        Rect seen = new Rect();
        settle(() -> view.isShown() && !view.isLayoutRequested() && view.getGlobalVisibleRect(seen));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, seen.exactCenterX(), seen.exactCenterY() - distance * step / 10f, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY() - distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap on the screen's button where it is drawn, once it is shown. */
    public void touch(ButtonsManager.Buttons button) throws InterruptedException {
        settle(() -> fragment.getViewContent().getContent().getButtonContainer(button) != null);
        touch(fragment.getViewContent().getContent().getButtonContainer(button));
    }

    /** True when the text's words are read whole: none broken across two lines nor cut short, all its lines drawn within the view. */
    public static boolean readWhole(TextView text) {
        Layout layout = text.getLayout();
        CharSequence words = text.getText();
        for (int line = 0; line < layout.getLineCount(); line++) {
            int end = layout.getLineEnd(line);
            if (layout.getEllipsisCount(line) > 0) return false;
            if (end < words.length() && !Character.isWhitespace(words.charAt(end - 1)) && !Character.isWhitespace(words.charAt(end))) return false;
        }
        return layout.getLineEnd(layout.getLineCount() - 1) == words.length()
            && layout.getHeight() <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
    }

    /** True when the panel lies over none of the screen's own buttons (close, help, settings, chat) nor of its bars' buttons. */
    public boolean clearOfTheButtons(View panel) {
        Rect at = new Rect(), button = new Rect();
        panel.getGlobalVisibleRect(at);
        ViewGroup bars = activity.findViewById(R.id.fragment_visualization_controls_container);
        ViewGroup own = (ViewGroup) activity.findViewById(R.id.fragment_visualization_close).getParent();
        for (ViewGroup group : new ViewGroup[] {own, (ViewGroup) bars.getChildAt(0), (ViewGroup) bars.getChildAt(1),
            (ViewGroup) bars.getChildAt(2), (ViewGroup) bars.getChildAt(3)}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getGlobalVisibleRect(button) && Rect.intersects(at, button)) return false;
            }
        }
        return true;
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

    /** Where the scene's camera stands. */
    private static Vector3 camera() {
        Vector32 at = CommandFactory.instance.engine.context.perspectiveCamera.getPosition();
        return new Vector3(at.x, at.y, at.z);
    }

    /** Runs the main thread and the scene's frames until its camera stands still (its animations over) and done holds. */
    public void settleCamera(BooleanSupplier done) throws InterruptedException {
        Vector3[] last = {null};
        settle(() -> {
            Vector3 now = camera();
            boolean still = now.equals(last[0]);
            last[0] = now;
            return still && done.getAsBoolean();
        });
    }

    /** A finger dragged across the top of the still scene, as the user turns its camera; how far the camera went. */
    public float drag() throws InterruptedException {
        settleCamera(() -> true);
        Vector3 before = camera();
        InputProcessor input = Gdx.input.getInputProcessor();
        input.touchDown(20, 20, 0, 0);
        for (int step = 1; step <= 10; step++) {
            input.touchDragged(20 + 20 * step, 20, 0);
            scene.render();
        }
        input.touchUp(220, 20, 0, 0);
        scene.render();
        return camera().dst(before);
    }

    /** Where the scene draws the point on the screen (y up). */
    public static Vector2 onScreen(Vector3 point) {
        Vector32 at = CommandFactory.instance.engine.context.perspectiveCamera.project(new Vector32(point.x, point.y, point.z));
        return new Vector2(at.x, at.y);
    }

    /** A tap where the scene draws the point, then a few frames run. */
    public void tap(Vector3 point) throws InterruptedException {
        Vector2 at = onScreen(point);
        Gdx.input.getInputProcessor().touchDown((int) at.x, Gdx.graphics.getHeight() - (int) at.y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) at.x, Gdx.graphics.getHeight() - (int) at.y, 0, 0);
        frames();
    }

    /** How many times the scene has shown the configurator's project. */
    public int displayed() {
        return displayed[0];
    }
}
