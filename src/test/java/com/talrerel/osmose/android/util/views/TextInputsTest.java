/*
 * Builds inputs into one container and checks what a number input is made of and how a set of
 * cached root views is used up. A number input gets a decimal edit field, its hint and the decimal
 * input flag. A later text input must not take the cached number root. A later number input takes
 * it back, reuses its edit field, gets the new hint and removes that root from the set.
 */
package com.talrerel.osmose.android.util.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.talrerel.osmose.android.mensodemo.R;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputsTest {

    @Test
    public void anInputIsBuiltOnceAndItsViewsAreReusedOnlyForTheSameStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);

        // No cache is passed here; the input is still built with all its views.
        TextInputs.InputViews number = TextInputs.buildInput(
                container, "Width", true, TextInputs.InputType.NUMBER, null);
        assertTrue(number.editText instanceof DecimalEditText);
        assertEquals("Width", number.layout.getHint().toString());
        assertTrue((number.editText.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        // without focus the edit icon shows and the validate icon hides
        assertEquals(View.VISIBLE, number.root.findViewById(R.id.item_input_icon_edit).getVisibility());
        assertNotEquals(View.VISIBLE, number.root.findViewById(R.id.item_input_icon_validate).getVisibility());
        // the decimal field reads a typed comma as the point when asked to, and no number as absent
        DecimalEditText decimal = (DecimalEditText) number.editText;
        decimal.setText("12,50");
        assertEquals(new BigDecimal("12.50"), decimal.getValue(true).get());
        assertFalse(decimal.getValue(false).isPresent());

        Set<View> cache = new HashSet<>();
        cache.add(number.root);
        // The cached root belongs to a number input, so this text input gets a new root and the
        // cache keeps its one entry. This input, built with false, has no icon group.
        TextInputs.InputViews text = TextInputs.buildInput(
                container, "Name", false, TextInputs.InputType.TEXT, cache);
        assertNotSame(number.root, text.root);
        assertNull(text.root.findViewById(R.id.item_input_icons));
        assertEquals(1, cache.size());

        TextInputs.InputViews again = TextInputs.buildInput(
                container, "Depth", true, TextInputs.InputType.NUMBER, cache);
        // The type matches the cached root, so that root and its edit field come back with only
        // the hint changed to the new label, and the reused root leaves the set.
        assertSame(number.root, again.root);
        assertSame(number.editText, again.editText);
        assertEquals("Depth", again.layout.getHint().toString());
        assertTrue(cache.isEmpty());
    }
}
