/*
 * Tests the filters in this package: OneEuroFilter smoothing an alternating jitter and then
 * following a step, WindowedSincFilter coefficients at a zero cutoff, and the OneEuroFilter and
 * LowPassFilter constructors refusing out-of-bounds arguments.
 */
package com.talrerel.osmose.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class OneEuroFilterTest {

    @Test
    public void smoothsJitterAndFollowsAStep() throws Exception {
        OneEuroFilter filter = new OneEuroFilter(1, 0.005, 7);
        assertEquals("the first value passes", 5.0, filter.filter(5.0, 0), 0);
        double worst = 0;
        int i = 1;
        for (; i <= 200; i++) {
            // Inputs alternate between 4.5 and 5.5 around 5, with timestamps stepping by 1/40. The
            // first 40 samples are left out as settling time before the worst error is measured.
            double out = filter.filter(i % 2 == 0 ? 5.5 : 4.5, i / 40.0);
            if (i > 40) worst = Math.max(worst, Math.abs(out - 5));
        }
        assertTrue("jitter of 0.5 left at " + worst, worst < 0.1);
        double out = 0;
        // 80 more samples at 10 continue the timestamps from where the loop stopped; the last
        // output must end within 0.05 of 10.
        for (int end = i + 80; i < end; i++) {
            out = filter.filter(10, i / 40.0);
        }
        assertEquals(10, out, 0.05);
    }

    @Test
    public void zeroCutoffGivesANormalisedHammingWindow() {
        WindowedSincFilter filter = new WindowedSincFilter(0f, 6);
        float sum = 0f;
        // Coefficients are expected to sum to 1, to be symmetric (index 0 equals index 5 of 6) and
        // to be larger toward the middle.
        for (float c : filter.coefficients) sum += c;
        assertEquals(1f, sum, 1e-5f);
        assertEquals(filter.coefficients[0], filter.coefficients[5], 1e-6f);
        assertTrue(filter.coefficients[2] > filter.coefficients[0]);
    }

    @Test
    public void refusesCutoffsAndSmoothingOutOfBounds() {
        // Each row is an argument set expected to be refused; the failure message prints the first
        // and third values.
        for (double[] args : new double[][] {{0, 0.01, 1}, {1, 0.01, 0}, {-1, 0.01, 1}}) {
            try {
                new OneEuroFilter(args[0], args[1], args[2]);
                fail("accepted " + args[0] + ", " + args[2]);
            } catch (Exception expected) {
            }
        }
        // Both 0 and 1.5 are expected to be refused as alpha.
        for (double alpha : new double[] {0, 1.5}) {
            try {
                new LowPassFilter(alpha);
                fail("accepted alpha " + alpha);
            } catch (Exception expected) {
            }
        }
    }
}
