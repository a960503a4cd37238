package com.jb.safebox.vip.trial;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A trial VIP offer from the server's available_trial_services list, handed to TrialVipActivity
 * as an intent extra.
 */
public class TrialVipModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TrialVipModelCreator();

    /**
     * Name of the VIP service the trial grants; an empty name means there is no trial to offer.
     */
    public String serviceName;

    /**
     * What TrialVipActivity asks the server to buy for the trial.
     */
    public String sku;

    /**
     * Length of the trial in days.
     */
    public int trialDuration;

    public TrialVipModel(JSONObject json) {
        serviceName = json.optString("service_name");
        sku = json.optString("sku");
        trialDuration = json.optInt("trial_duration");
    }

    public TrialVipModel(Parcel source) {
        serviceName = source.readString();
        sku = source.readString();
        trialDuration = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
        dest.writeString(sku);
        dest.writeInt(trialDuration);
    }
}
