/*
 * Downloads the site icon list JSON in the background and stores its text in the "setting"
 * preferences under "url_account_json_new". UrlAccountHelper.loadSiteIcons reads that key before
 * it falls back to the bundled url_icon.json asset. Failures are printed and swallowed, so the old
 * stored text stays.
 */
package com.jb.safebox.main.password;

import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

final class IconJsonDownloader implements Runnable {
    @Override
    public void run() {
        InputStream is = null;
        ByteArrayOutputStream ba = null;
        try {
            URL url = new URL(NetworkUtils.serverUrl("https://files.example/soft/app/File/20160630/url_icon.json"));
            is = url.openStream();
            byte[] bytes = new byte[1024];
            int readSize = 0;
            ba = new ByteArrayOutputStream();
            // Copies 1 KB chunks until end of stream. The bytes are decoded with the platform
            // default charset.
            while ((readSize = is.read(bytes)) > 0) {
                ba.write(bytes, 0, readSize);
            }
            String json = ba.toString();
            PreferenceHelper.getInstance("setting").putString("url_account_json_new", json);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
