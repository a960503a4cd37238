/*
 * Site entry for the password list: icon URL, name, package and site URL, plus lists of domains
 * and match keys. readJson fills it from one element of the icon JSON. writeToValues and
 * readFromCursor map only the four string fields to the site_icon table. Domains and match keys
 * therefore exist only on entries built from JSON and stay empty on entries read from the
 * database.
 */
package com.jb.safebox.main.password.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.utils.db.DbEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 网站图标和名称
 */
public class SiteIcon extends DbEntity {

    private String iconUrl;

    private String siteName;

    private List<String> matchKeys;

    private List<String> domains;

    private String sitePkg;

    private String siteUrl;

    public static final String COLUMNS = createTableSql(
            "site_icon",
            "icon_url",
            "site_name",
            "site_pkg",
            "site_url");

    public SiteIcon() {
        // Both lists start empty, so readJson can append to them and the getters never return
        // null.
        domains = new ArrayList<String>();
        matchKeys = new ArrayList<String>();
    }

    @Override
    public String getTableName() {
        return "site_icon";
    }

    /**
     * optString gives "" for a missing key, so absent fields become empty strings rather than
     * null. The lists are appended to and not cleared, so a second call adds to the entries
     * already there.
     */
    public void readJson(JSONObject obj) {
        iconUrl = obj.optString("iconurl");
        siteName = obj.optString("sitename");
        sitePkg = obj.optString("sitepkg");
        siteUrl = obj.optString("siteurl");
        // Each array has its own try block. A bad domain entry keeps the domains read so far and
        // still lets the match keys load.
        try {
            JSONArray domain = obj.optJSONArray("domain");
            if (domain != null && domain.length() > 0) {
                for (int i = 0; i < domain.length(); i++) {
                    String dom = domain.getString(i);
                    domains.add(dom);
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONArray matchKey = obj.optJSONArray("matchkey");
            if (matchKey != null && matchKey.length() > 0) {
                for (int i = 0; i < matchKey.length(); i++) {
                    String key = matchKey.getString(i);
                    matchKeys.add(key);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("icon_url", iconUrl);
        values.put("site_name", siteName);
        values.put("site_pkg", sitePkg);
        values.put("site_url", siteUrl);
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        iconUrl = readString(cursor, "icon_url");
        siteName = readString(cursor, "site_name");
        sitePkg = readString(cursor, "site_pkg");
        siteUrl = readString(cursor, "site_url");
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSiteName() {
        return siteName;
    }

    public List<String> getMatchKeys() {
        return matchKeys;
    }

    public List<String> getDomains() {
        return domains;
    }
}
