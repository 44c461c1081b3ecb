package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talrerel.osmose.android.activities.visualization.ButtonsManager.Buttons;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 3D screen's step-by-step help, built from its resource's steps, the 3D mode and the buttons shown. */
@RunWith(RobolectricTestRunner.class)
public class StepByStepHelpTest {
    private static StepByStepHelp.Step step(int index, List<Buttons> shown) {
        Context context = RuntimeEnvironment.getApplication();
        return StepByStepHelp.Companion.getStep(StepByStepHelp.Companion.getInstance(), context, index, () -> shown);
    }

    @Test
    public void stepsFollowTheModeTheResourceOrderAndTheButtonsShown() {
        // Viewer: the animation first, then the resource's steps whose buttons are shown, in the
        // resource's order (not the buttons').
        List<Buttons> shown = Arrays.asList(Buttons.CART, Buttons.POII, Buttons.PHOTO);
        StepByStepHelp.Step first = step(0, shown);
        assertEquals(StepByStepHelp.StepType.GIF, first.getData().getType());
        assertEquals(4, first.getStepCount());
        assertEquals(Buttons.POII, step(1, shown).getData().getTarget());
        assertEquals("Point of interest", step(1, shown).getHelpTitle());
        assertEquals(Buttons.PHOTO, step(2, shown).getData().getTarget());
        assertEquals(Buttons.CART, step(3, shown).getData().getTarget());
        assertNull(step(4, shown));

        // None of the resource's buttons shown: every button shown is a step, but the opened camera
        // modes' one.
        List<Buttons> others = Arrays.asList(Buttons.BOOKMARKS, Buttons.CAMERA_MODES_OPENED);
        assertEquals(2, step(0, others).getStepCount());
        assertEquals(Buttons.BOOKMARKS, step(1, others).getData().getTarget());

        // AR without ARCore: the photo-centering step comes first.
        ServiceLocator.Companion.configurator().data().setMode(Mode3d.AR);
        assertEquals(StepByStepHelp.StepType.CENTER_PHOTO, step(0, shown).getData().getType());
    }
}
