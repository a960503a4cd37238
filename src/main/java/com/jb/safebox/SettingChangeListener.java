/*
 * Responds to changes of a range's start and end. A changed start reassigns the A/B test user, and
 * the previous end value selects a one-off preference update.
 */
package com.jb.safebox;

import android.content.Context;

import com.jb.safebox.abtest.AbTestManager;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.imagemanager.prefs.ImageTipsPrefs;
import com.jb.safebox.main.password.teaching.UrlAccountTeaching;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.RangeChangeListener;

public class SettingChangeListener implements RangeChangeListener {

    Context context;
    public SettingChangeListener(Context context){
        this.context =context ;
    }
    @Override
    public void onStartChanged(int oldStart, int newStart) {
        //only reset user when the value changed
        if(oldStart != newStart){
            // Gives the user a new C-bucket pick, replacing the stored one.
            AbTestManager.getInstance().resetUser();
        }
    }

    @Override
    public void onEndChanged(int oldEnd, int newEnd) {
        // Each branch tests only the old end value, and newEnd is ignored. The values 16, 18, 20
        // and 24 are distinct, so at most one branch runs per call.
        if ( oldEnd == 16 ) {
            resetTeachings();
        }
        if ( oldEnd == 18 ) {
            clearAccountJsonUrl();
        }
        if (oldEnd == 20) {
            clearImageCacheIfLogged();
        }
        if (oldEnd == 24) {
            showPasswordTeachings();
        }
    }

    private void showPasswordTeachings() {
        UrlAccountTeaching.markStepFinished(1);
        UrlAccountTeaching.markStepFinished(2);
        UrlAccountTeaching.markStepFinished(3);
    }

    private void resetTeachings() {
        UrlAccountTeaching.markAgreementConfirmed();
        UrlAccountTeaching.markTeachFinished();
    }

    private void clearAccountJsonUrl() {
        // Deletes the stored "url_account_json_new" entry from the "setting" preferences.
        PreferenceHelper.getInstance("setting").remove("url_account_json_new");
    }

    private void clearImageCacheIfLogged() {
        // When AccountManager2.hasPin is false, nothing is changed.
        if (AccountManager2.hasPin()) {
            ImageTipsPrefs.markPinsTipShown();
        }
    }
}
