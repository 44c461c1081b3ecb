package com.talrerel.osmose.android.activities.visualization;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The libGDX fragment (the 3D view) under Robolectric, where its GL surface can't be made: the listener it is
 * given runs on the headless backend (HeadlessScene, 640x480) in place of the GL surface, and its view is a
 * plain View, whose touches reach the listener's input as libGDX's AndroidInput passes a GL view's (scaled to
 * the backend's size). Its resume and pause do only the Fragment's part.
 */
@Implements(AndroidFragmentApplication.class)
public class ShadowFragmentApplication {
    @RealObject
    private AndroidFragmentApplication fragment;

    @Implementation
    protected View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config)
        throws InterruptedException {
        HeadlessScene.start(listener, 640, 480, config.useGL30);
        ReflectionHelpers.setField(fragment, "listener", listener);
        View view = new View(fragment.getContext());
        view.setOnTouchListener((touched, event) -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            int x = (int) (event.getX() * 640 / touched.getWidth()), y = (int) (event.getY() * 480 / touched.getHeight());
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) input.touchDown(x, y, 0, 0);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) input.touchDragged(x, y, 0);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) input.touchUp(x, y, 0, 0);
            return true;
        });
        return view;
    }

    @Implementation
    protected void onResume() {
        ReflectionHelpers.setField(fragment, "mCalled", true);
    }

    @Implementation
    protected void onPause() {
        ReflectionHelpers.setField(fragment, "mCalled", true);
    }
}
