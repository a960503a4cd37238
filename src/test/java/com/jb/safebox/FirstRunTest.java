/*
 * Covers the first start and the main screen under Robolectric. On a fresh install the launch
 * leads to the welcome screen, where choosing local data leads to a PIN that must be typed twice
 * alike. With a PIN already set and locking turned off, a launch opens the main screen directly.
 * frames() advances the main looper and draws the window so drawer slides finish before the drawer
 * is read. answer() returns permission results to the activity so the third test can step through
 * the accounts and storage requests and their limit.
 */
package com.jb.safebox;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.WorkspaceLayer;
import com.jb.safebox.pin.PinPad;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.util.view.ToolBarMenuLayer;
import com.jb.safebox.welcome.WelcomeActivity;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The launcher intent as the home screen sends it, shared by the tests.
     */
    static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void firstRunWelcomesKeepsDataLocalSetsPinAndReachesMainScreen() throws Exception {
        // With fresh-install state, the launch must forward to WelcomeActivity instead of showing
        // the main screen.
        PinPad.freshInstall();
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class, LAUNCH).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity setPin = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        setPin.findViewById(R.id.local_data).performClick();
        // After the first PIN, the verify hint shows and the PIN is asked for again.
        PinPad.type(setPin, "246810");
        assertEquals(View.VISIBLE, setPin.findViewById(R.id.pin_verify_tips).getVisibility());
        // A different second PIN is refused and the entry starts again.
        PinPad.type(setPin, "111111");
        // The mismatch shows a toast, goes back to the first-entry hint and stores no PIN.
        assertEquals(setPin.getString(R.string.pin_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, setPin.findViewById(R.id.pin_tips).getVisibility());
        assertFalse(AccountManager2.hasPin());
        // Two matching entries store the PIN and finish the welcome screen.
        PinPad.type(setPin, "246810");
        PinPad.type(setPin, "246810");
        assertTrue(AccountManager2.verifyPin("246810"));
        assertTrue(setPin.isFinishing());

        // The intent the welcome screen started opens the main screen.
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class,
                shadowOf(setPin).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // No further activity is started, so no lock or login screen opens over the main screen.
        assertTrue(CloudTest.startedActivities().isEmpty());
        // The PIN screens start it again; one instance per task brings back the one under them.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        // Layers are held by the ViewLayerManager singleton, so the workspace is looked up there
        // rather than in the activity.
        WorkspaceLayer workspace = (WorkspaceLayer) ViewLayerManager.getInstance().findView(R.id.layer_workspace);
        assertEquals(View.VISIBLE, workspace.findViewById(R.id.image_manager_view).getVisibility());
        // After the welcome the side menu shows what the app holds.
        frames(main);
        assertTrue(workspace.isDrawerOpen(Gravity.LEFT));
    }

    /** The drawer slides on frames that the screen draws. */
    static void frames(LauncherActivity main) {
        // Offscreen 480x800 canvas. Forty frames of 20 ms give 800 ms of simulated time for the
        // drawer slide.
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(screen);
        }
    }

    @Test
    public void mainScreenSideMenuToolMenuAndBack() throws Exception {
        // A later start with a PIN set and locking disallowed, so the launch reaches the main
        // screen without a PIN screen.
        PinPad.laterStart();
        AccountManager2.updatePin("246810");
        PrivacyTimer.setLockAllowed(false);
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class, LAUNCH).setup().get();
        WorkspaceLayer workspace = (WorkspaceLayer) ViewLayerManager.getInstance().findView(R.id.layer_workspace);

        // The side-bar button opens the drawer. Choosing passwords closes it and switches the
        // workspace from the image view to the account view.
        main.findViewById(R.id.bt_slide_bar).performClick();
        frames(main);
        assertTrue(workspace.isDrawerOpen(Gravity.LEFT));
        main.findViewById(R.id.bt_password).performClick();
        frames(main);
        assertFalse(workspace.isDrawerOpen(Gravity.LEFT));
        assertEquals(View.VISIBLE, workspace.findViewById(R.id.url_account_view).getVisibility());
        assertEquals(View.GONE, workspace.findViewById(R.id.image_manager_view).getVisibility());

        // The tool menu, as the image tab's menu button opens it, takes Menu and reports its item.
        final int[] chosen = {0};
        ToolBarMenuLayer.MenuParam param = new ToolBarMenuLayer.MenuParam();
        // Item ids also become the entries' view ids, which is why menu_delete is later found with
        // findViewById.
        param.itemIds = new int[] {R.string.menu_move_to, R.string.menu_delete};
        param.listener = new View.OnClickListener() {
            public void onClick(View v) {
                chosen[0] = v.getId();
            }
        };
        Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
        // The menu's parameters reach the layer through the callback's data field.
        callback.data = param;
        ViewLayerManager.getInstance().showLayerWith(R.id.layer_tool_menu, callback);
        // While the tool menu is showing, the Menu key is consumed and onKeyUp returns true.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        main.findViewById(R.string.menu_delete).performClick();
        // A second of looper time lets the menu close, so the listener has fired and the layer is
        // gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.string.menu_delete, chosen[0]);
        assertNull(ViewLayerManager.getInstance().findView(R.id.layer_tool_menu));

        // Back sends the task behind other tasks instead of finishing the activity.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void mainScreenAsksForAccountsThenStorageWithinItsBudget() throws Exception {
        PinPad.laterStart();
        AccountManager2.updatePin("246810");
        PrivacyTimer.setLockAllowed(false);
        Application app = RuntimeEnvironment.getApplication();
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class, LAUNCH).setup().get();
        // The first request at launch is for accounts only, and the free-pro offer stays hidden
        // until it is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {GET_ACCOUNTS}, asked.requestedPermissions);
        assertEquals(View.GONE, main.findViewById(R.id.get_pro_free).getVisibility());

        // Denied, it is asked again; granted, storage is next, the offer wall is set up and the
        // side menu offers VIP for coins with the device's Google account.
        answer(main, GET_ACCOUNTS, PackageManager.PERMISSION_DENIED);
        // A denial leads to a new request object, which assertNotSame detects.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        // The grant, a Play Store package and a Google account are put in place before the granted
        // answer, so the granted path finds them.
        shadowOf(app).grantPermissions(GET_ACCOUNTS);
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
        answer(main, GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);
        ShadowLooper.idleMainLooper();
        // Once accounts are granted, the next request is for storage.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(TokenCoinApi.getInstance(app).isInitialized());
        assertEquals(View.VISIBLE, main.findViewById(R.id.get_pro_free).getVisibility());

        // Ten answers in all, then it stops asking.
        for (int answer = 3; answer <= 10; answer++) {
            asked = shadowOf(main).getLastRequestedPermission();
            answer(main, WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        }
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /** Android's answer to the screen's request, as the permission dialog hands it back. */
    private static void answer(LauncherActivity main, String permission, int result) {
        // These extras are the names and results that Activity reads when the system returns a
        // permission answer.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        // dispatchRequestPermissionsResult is not public, so it is reached by reflection with
        // request code 1001.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, 1001), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }
}
