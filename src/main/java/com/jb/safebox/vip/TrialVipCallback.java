/*
 * Handles the profiles response requested by VipManager.loadTrialVip. When a trial offer can be
 * parsed, it opens TrialVipActivity with the offer attached as an extra.
 */
package com.jb.safebox.vip;

import android.content.Intent;
import android.text.TextUtils;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.vip.trial.TrialVipActivity;
import com.jb.safebox.vip.trial.TrialVipModel;
import com.jb.utils.AppUtils;
import com.jb.utils.http.HttpCallback;

class TrialVipCallback implements HttpCallback {
    final VipManager manager;

    TrialVipCallback(VipManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(final String json) {
        final TrialVipModel trialModel = VipJsonParser.parseTrialModel(json);
        // A null model (unparseable json, or no offer array) or an empty serviceName means there
        // is no offer, so no screen is started.
        if (trialModel != null && !TextUtils.isEmpty(trialModel.serviceName)) {
            Intent i = new Intent(LauncherApplication.getInstance(), TrialVipActivity.class);
            i.putExtra("extra_key_trial_model", trialModel);
            AppUtils.startActivitySafely(LauncherApplication.getInstance(), i);
        }
    }

    /**
     * Failures open no screen and post no event.
     */
    @Override
    public void onFailure(int code, int subCode, String message) {
    }
}
