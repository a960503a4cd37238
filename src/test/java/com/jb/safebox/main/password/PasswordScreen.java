package com.jb.safebox.main.password;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.password.activity.EditPasswordActivity;
import com.jb.safebox.main.password.activity.URLAccountEditActivity;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.settings.AutoLockScheduler;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen with the password tab open, reached as a user reaches it: a PIN set as the PIN
 * setup sets it, the app unlocked, the tab picked in the side menu.
 */
public final class PasswordScreen {

    private PasswordScreen() {
    }

    /** Unlocked main screen on the password tab, with no saved accounts. */
    public static LauncherActivity open() throws Exception {
        AccountManager2.updatePin("123456");
        AutoLockScheduler.setActive(false);
        CloudTest.until(() -> AppDataManager.getInstance().isReady());
        for (UrlAccount account : new ArrayList<>(UrlAccountHelper.getAccounts())) {
            UrlAccountHelper.deleteAccount(account);
        }
        return launch();
    }

    /** The main screen started anew, switched to the password tab in the side menu. */
    public static LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(0);
        launcher.findViewById(R.id.bt_password).performClick();
        idle(1000);
        return launcher;
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The view with this id that shows on screen (several toolbars carry the same ids). */
    public static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(Activity activity, int id) {
        shown(activity.getWindow().getDecorView(), id).performClick();
        idle(500);
    }

    /** Builds the activity that the app last asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle(0);
        return activity;
    }

    /** A finger's tap on the view: down and up at its centre, through the window. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Adds an account as a user does: the add button, a typed address and Next, then the form
     * filled in and Done. Time passes between two additions, as it does for a user.
     */
    public static void add(Activity launcher, String url, String name, String user, String password) {
        tap(launcher, R.id.url_account_add);
        URLAccountEditActivity first = next(URLAccountEditActivity.class);
        type(first, R.id.ev_url_enter, url);
        tap(first, R.id.bt_edit_ok);
        EditPasswordActivity form = next(EditPasswordActivity.class);
        type(form, R.id.edt_edit_pass_title, name);
        type(form, R.id.edt_edit_pass_user_name, user);
        type(form, R.id.edt_edit_password, password);
        tap(form, R.id.bt_edit_ok);
        idle(1000);
    }

    /** Stores an account the way the add form stores it, without going through the form. */
    public static UrlAccount store(String url, String name, String user, String password) {
        UrlAccount account = new UrlAccount();
        account.setUrl(url);
        account.setName(name);
        account.setAccount(user);
        account.setPassword(password);
        account.setMark("");
        account.setKey(UrlAccountHelper.getAccounts().size() + 1);
        UrlAccountHelper.saveOrUpdate(account, false);
        idle(0);
        return account;
    }

    /** The texts of the list's rows (site name and user name), the header left out. */
    public static String rows(Activity launcher) {
        ListView list = launcher.findViewById(R.id.url_account_list);
        StringBuilder rows = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.url_account_text)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.url_account_mark)).getText()).append(';');
        }
        return rows.toString();
    }
}
