package com.jb.safebox.amazon.filetree;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The storage limits of one VIP state, taken from the services profile: a list of services,
 * each {"id": state, "capacity": megabytes, "files": count}. A state the profile lacks gets the
 * limits of service 0.
 */
public class StorageInfo {
    public int capacityMb;
    public int fileCount;

    public StorageInfo(int vipState, String profileJson) {
        try {
            JSONArray services = profileJson.trim().startsWith("[") ? new JSONArray(profileJson)
                    : new JSONObject(profileJson).optJSONArray("services");
            JSONObject chosen = null;
            JSONObject basic = null;
            for (int i = 0; services != null && i < services.length(); i++) {
                JSONObject service = services.optJSONObject(i);
                if (service == null) {
                    continue;
                }
                int id = service.optInt("id", -1);
                if (id == vipState) {
                    chosen = service;
                }
                if (id == 0) {
                    basic = service;
                }
            }
            if (chosen == null) {
                chosen = basic;
            }
            if (chosen != null) {
                capacityMb = chosen.optInt("capacity");
                fileCount = chosen.optInt("files");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
