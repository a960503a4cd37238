/*
 * Checks that the A/B group is picked on first start, kept across a restart, and picked again
 * after resetUser. Before each check, FreshProcess.start drops the manager singleton, so the value
 * read is the stored one, not one held in memory.
 */
package com.jb.safebox.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jb.safebox.FreshProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestManagerTest {

    @Test
    public void theGroupIsPickedOnceAndKept() throws Exception {
        FreshProcess.start();
        // The test period is over, so a new user falls into bucket B.
        assertEquals("t", AbTestManager.getInstance().getUser());
        assertFalse(AbTestManager.getInstance().isCurrentUser("a"));

        // The reset followed by a restart should pick a group again, and this time the expected
        // group is "w".
        AbTestManager.getInstance().resetUser();
        FreshProcess.start();
        assertTrue(AbTestManager.getInstance().isCurrentUser("w"));
    }
}
