/*
 * Drives DirectionView.updateDirection and checks the integer oldDirection the needle settles on:
 * a change of 2 degrees or less is ignored, and a larger one is followed.
 */
package com.quatalio.deenwise.qibladirection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectionViewTest {
    private final DirectionView view = new DirectionView(RuntimeEnvironment.getApplication());

    /**
     * Polls up to 50 times at 20 ms while the needle steps, then waits 60 ms more, so a late step
     * past the target fails the assert.
     */
    private void turnTo(float direction, int expected) throws InterruptedException {
        view.updateDirection(direction);
        for (int i = 0; i < 50 && view.oldDirection != expected; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(60);
        assertEquals(expected, view.oldDirection);
    }

    @Test
    public void needleStepsTowardTheTargetOutsideA2DegreeDeadBand() throws Exception {
        turnTo(8, 8);
        turnTo(10, 8);
        turnTo(11, 11);
        // From 11, a target of 9 is 2 away and is ignored; the -5.7 that follows settles at 5.
        turnTo(9, 11);
        // A negative direction counts by its size.
        turnTo(-5.7f, 5);
    }
}
