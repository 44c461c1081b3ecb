/*
 * Builds a three-level navigation stack (home, sofas, club) and passes it to
 * TextFormatter.buildClickableList, with each level's name as its label and the level itself as
 * its target. The result must read "home/sofas/club", with spans on every label except the last.
 * Clicking a span must hand that span's level to the controller, which the test records in a list.
 */
package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;

import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController;
import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {

    /**
     * A bare stack item: a name for the label and tag, and every level counts as a catalog level.
     */
    static final class Level implements NavigationStack.StackItem {
        final String name;

        Level(final String name) {
            this.name = name;
        }

        @Override public boolean isCatalogLevel() {
            return true;
        }
    }

    @Test
    public void eachLabelButTheLastNavigatesBackToItsItem() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A NavigationStack whose constructor gets 0 and nulls. Tags are the names, and no
        // fragment is ever built, since items are only added to the list and no navigation runs.
        final NavigationStack<Level> stack = new NavigationStack<Level>(0, null, null, null) {
            @Override protected String getTag(final Level item) {
                return item.name;
            }

            @Override protected Fragment createFragment(final Level item) {
                return null;
            }
        };
        final Level home = new Level("home");
        final Level sofas = new Level("sofas");
        // Items go straight into the stack's list, so no fragment transaction takes place.
        stack.items.add(home);
        stack.items.add(sofas);
        stack.items.add(new Level("club"));
        final List<Level> visited = new ArrayList<>();
        // The controller is a lambda that records each level it is asked to go to.
        final BaseNavigationController<Level, Void> controller = visited::add;

        // The first lambda gives a level's label, the second the item to navigate to when it is
        // clicked.
        final SpannableStringBuilder path = TextFormatter.buildClickableList(
            activity, controller, stack, level -> level.name, level -> level);

        assertEquals("home/sofas/club", path.toString());
        final ClickableSpan[] spans = path.getSpans(0, path.length(), ClickableSpan.class);
        // Two spans for three labels: the last one, "club", is the current level and gets none.
        assertEquals(2, spans.length);
        for (final ClickableSpan span : spans) {
            // The label text a span covers, used to match the level it navigates to.
            final String label = path.subSequence(path.getSpanStart(span), path.getSpanEnd(span)).toString();
            // Clicked with a null view, since the test has none; the span works without it.
            span.onClick(null);
            assertEquals(label, visited.get(visited.size() - 1).name);
        }
        // Exactly one navigation per click, and none from building the list.
        assertEquals(2, visited.size());
    }
}
