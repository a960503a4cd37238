/*
 * Checks how the app routes a user who has nothing to unlock with. Each of the two unlock screens
 * starts the welcome page and finishes. Once the welcome flag is cleared, the launcher asks for a
 * new PIN instead. The order matters: the install state comes first, then the unlock screens, then
 * the preference write that changes what the launcher sees.
 */
package com.jb.safebox.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.pin.CustomerKeyActivity;
import com.jb.safebox.pin.PinActivity;
import com.jb.safebox.pin.PinPad;
import com.jb.safebox.pin.PinReInputActivity;
import com.jb.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void nothingToUnlockWithWelcomesUntilTheWelcomeIsDoneThenSetsAPin() throws Exception {
        // Must run before the screens are built, because each screen decides where to send the
        // user inside onCreate.
        PinPad.freshInstall();
        // Both unlock screens finish in onCreate, after which Android starts and resumes them no further.
        for (Class<? extends Activity> unlock : new Class[] {PinActivity.class, CustomerKeyActivity.class}) {
            // Only create() is driven, to match the comment above.
            Activity screen = Robolectric.buildActivity(unlock).create().get();
            assertEquals(WelcomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }

        // Welcomed once, still with no PIN: the next start asks for one.
        PreferenceHelper.getInstance("default_preference_file").put("welcome_page_show", false);
        // setup() runs the whole create, start and resume cycle, so whatever the launcher starts
        // along the way is recorded before getNextStartedActivity reads it.
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PinReInputActivity.class.getName(), next.getComponent().getClassName());
    }
}
