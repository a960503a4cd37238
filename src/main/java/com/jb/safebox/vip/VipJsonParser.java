/*
 * Static helpers that read the profile and trial responses and classify the integer service id
 * that VipManager keeps as its vip state.
 */
package com.jb.safebox.vip;

import com.jb.safebox.vip.trial.TrialVipModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipJsonParser {
    public static int parseServiceId(final String jsonText) {
        int id = 0;
        try {
            final JSONObject obj = new JSONObject(jsonText);
            // Only the first entry of "services" is read. A missing or empty array, or invalid
            // json, falls into the catch and returns 0, which isVipActive treats as not VIP.
            id = obj.getJSONArray("services")
                .getJSONObject(0).optInt("id");
        } catch (JSONException e) {
        }
        return id;
    }

    public static TrialVipModel parseTrialModel(final String jsonText) {
        TrialVipModel m = null;
        try {
            final JSONObject obj = new JSONObject(jsonText);
            final JSONArray arr = obj.getJSONArray("available_trial_services");
            // Only the first available trial is wrapped; any JSONException leaves null, which
            // TrialVipCallback treats as no offer.
            m = new TrialVipModel(arr.getJSONObject(0));
        } catch (JSONException e) {
        }
        return m;
    }

    public static boolean isVipActive(int serviceId) {
        return (0 != serviceId);
    }
    
    /**
     * Only id 1 counts here; other non-zero ids are active but not subscribed, for example 1000 is
     * active and lifetime.
     */
    public static boolean isSubscribed(int serviceId) {
        return (1 == serviceId);
    }

    public static boolean isLifetimeState(int serviceId) {
        return (1000 == serviceId);
    }

    /**
     * @param jsonString response containing "expires_in"
     * @return the "expires_in" value, or 0 if the json cannot be parsed
     */
    public static long parseExpiresIn(String jsonString) {
        long time = 0;
        try {
            final JSONObject obj = new JSONObject(jsonString);
            time = obj.optLong("expires_in");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return time;
    }
}
