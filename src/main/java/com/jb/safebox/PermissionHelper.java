/*
 * Asks for GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE one permission per call, both under request
 * code 1001. handlePermissionResult takes an activity's permission-result arguments, asks again
 * for whatever is still missing, and posts a PermissionGrantedEvent for each result entry that
 * concerns either permission. A shared static counter limits how many rounds of prompts can
 * happen.
 */
package com.jb.safebox;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jb.safebox.util.CoinPurchaser;

import org.greenrobot.eventbus.EventBus;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PermissionHelper {

    /**
     * Shared by every caller and lowered once per handled result. When it reaches 0,
     * requestPermissions does nothing: starting from 10, the tenth result stops further prompts.
     */
    public static int retryCount = 10;

    public static void requestPermissions(Activity activity) {
        if (retryCount > 0) {
            int permit1 = ContextCompat.checkSelfPermission(activity, GET_ACCOUNTS);
            // Storage is asked for only after accounts is granted, so one call never prompts for
            // both.
            if (permit1 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{GET_ACCOUNTS},
                        1001);
            } else {
                int permit2 = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
                if (permit2 != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{WRITE_EXTERNAL_STORAGE},
                            1001);
                }
            }
        }
    }

    public static void handlePermissionResult(Activity activity,
                                              int requestCode, String[] permissions, int[] grantResults) {
        // Lowered before the request code is checked, so results carrying other codes also use up
        // tries.
        retryCount--;
        if (requestCode == 1001) {
            // The follow-up request is issued before this result's events are posted, so a new
            // prompt can already be pending when receivers see the outcome.
            requestPermissions(activity);
            //retry

            //to initialize things associated with permission
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(GET_ACCOUNTS) || permissions[i].equals(WRITE_EXTERNAL_STORAGE)) {
                    boolean result = grantResults[i] == PackageManager.PERMISSION_GRANTED ? true : false;
                    if (result)
                        CoinPurchaser.init(activity);
                    EventMessages.PermissionGrantedEvent event = new EventMessages.PermissionGrantedEvent(result);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }
}
