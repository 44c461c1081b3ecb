/*
 * Builds two buttons with the same inflater and parent, one plain and one with the bookmark flag
 * set. It checks the text and which image view each holder fills, then clicks each holder's root
 * view and checks that both clicks reached the callback, in order.
 */
package com.talrerel.osmose.android.util.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.talrerel.osmose.android.mensodemo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ButtonsUtilsTest {

    @Test
    public void generatedButtonsShowTextAndIconInTheirHolderAndReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        List<View> clicks = new ArrayList<>();

        // The click callback is a Kotlin function, so each Java lambda returns Unit.INSTANCE. Both
        // lambdas add the clicked view to one shared list, which lets the order of clicks be
        // checked.
        ButtonsUtils.ButtonHolder plain = ButtonsUtils.generateButton(activity.getLayoutInflater(), parent,
                "Duplicate", R.drawable.ic_action_duplicate, view -> { clicks.add(view); return Unit.INSTANCE; }, false);
        ButtonsUtils.ButtonHolder bookmark = ButtonsUtils.generateButton(activity.getLayoutInflater(), parent,
                "Bookmark", R.drawable.ic_action_add, view -> { clicks.add(view); return Unit.INSTANCE; }, true);

        assertEquals("Duplicate", plain.getText().getText().toString());
        assertNotNull(plain.getImageView().getDrawable());
        // With the flag false the icon goes to the image view and there is no bookmark view; with
        // true it is the other way round.
        assertNull(plain.getBookmark());
        assertNull(bookmark.getImageView());
        assertNotNull(bookmark.getBookmark().getDrawable());
        plain.getView().performClick();
        bookmark.getView().performClick();
        assertEquals(2, clicks.size());
        assertEquals(plain.getView(), clicks.get(0));
    }
}
