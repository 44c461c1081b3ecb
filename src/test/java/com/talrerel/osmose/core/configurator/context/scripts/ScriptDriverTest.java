/*
 * Writes a screenshot script as JSON to the file that ScriptDriver reads, builds a driver from it
 * and walks through its state. The driver parses the file in its constructor, so the file must be
 * written first. A duplicate camera key makes construction throw. removeScript deletes the file
 * after each test, so no script carries over to the next one.
 */
package com.talrerel.osmose.core.configurator.context.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screenshot script the generator reads from the downloads folder: its batches, their camera
 * positions and the rule that a camera key names one position only.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptDriverTest {
    /**
     * Two camera entries with distinct naming keys; writing FRONT twice is what triggers the
     * duplicate-key refusal.
     */
    private static final String FRONT = "{\"naming_key\": \"front\", \"horizontal_angle\": 0, \"vertical_angle\": 30, \"distance\": 1.5}";
    private static final String SIDE = "{\"naming_key\": \"side\", \"horizontal_angle\": 90, \"vertical_angle\": 10, \"distance\": 2}";

    @After
    public void removeScript() {
        ScriptDriver.Companion.getScriptFile().delete();
    }

    @Test
    public void theScriptGoesThroughItsFirstBatchCameraPositionsInTurn() throws Throwable {
        write("{\"script\": \"screenshots\", \"batches\": ["
            + "{\"camera_positions\": [" + FRONT + ", " + SIDE + "], \"products_to_include\": [\"tab-100\"]},"
            + "{\"products_to_include\": [\"sof-200\"]}]}");

        ScriptDriver driver = new ScriptDriver();

        assertEquals("screenshots", driver.getScriptKey());
        // Two batches are written and the first is the current one, so one remains.
        assertEquals("(remaining batches : 1)", driver.currentState());
        assertTrue(driver.hasNextProducts());
        // Keys come from the positions written, in file order.
        assertEquals(Arrays.asList("front", "side"), driver.allCameraPositionKeys());
        CameraAnimator.CameraSettings front = driver.currentCameraPosition();
        // The vertical angle is stored negated, the horizontal one in the distance field.
        assertEquals(-30f, front.pitch, 0f);
        assertEquals(0f, front.distance, 0f);
        assertTrue(driver.hasNextCameraPosition());

        // Stepping moves to SIDE, whose vertical angle of 10 gives pitch -10; it is the last of
        // the two positions.
        driver.toNextCameraPosition();
        assertEquals(-10f, driver.currentCameraPosition().pitch, 0f);
        assertFalse(driver.hasNextCameraPosition());

        // After the last position the batch starts over at the first.
        driver.toNextCameraPosition();
        assertEquals(-30f, driver.currentCameraPosition().pitch, 0f);
    }

    @Test
    public void aCameraKeyUsedTwiceRefusesTheScript() throws Throwable {
        write("{\"script\": \"screenshots\", \"batches\": [{\"camera_positions\": [" + FRONT + ", " + FRONT + "]}]}");

        try {
            // Reaching fail() would mean the constructor accepted the script.
            new ScriptDriver();
            fail();
        } catch (IllegalArgumentException refused) {
            assertTrue(refused.getMessage().startsWith("You cannot use the same camera key multiple times"));
        }
    }

    /**
     * Creates the parent folders if they are missing, then writes the script in the platform's
     * default charset, replacing any earlier file.
     */
    private static void write(String script) throws Exception {
        File file = ScriptDriver.Companion.getScriptFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), script.getBytes(Charset.defaultCharset()));
    }
}
