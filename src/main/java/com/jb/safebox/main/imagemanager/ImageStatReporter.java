/*
 * Sends an analytics event only for folders whose type is 100, 101, 102 or 103, mapping them to
 * sample index 1 to 4 and passing it as the third of three string values; any other type sends
 * nothing.
 */
package com.jb.safebox.main.imagemanager;

import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.statistics.StatisticsManager;

public class ImageStatReporter {
    public static void reportFolderSource(String event, ImageFolder folder) {
        if (folder.type != 0) {
            int sampleIndex = 0;
            switch (folder.type) {
                case 100: {
                    sampleIndex = 1;
                    break;
                }
                case 101: {
                    sampleIndex = 2;
                    break;
                }
                case 102: {
                    sampleIndex = 3;
                    break;
                }
                case 103: {
                    sampleIndex = 4;
                    break;
                }
            }
            // For example, type 102 gives index 3 and sends {"", "", "3"}.
            if (sampleIndex > 0) {
                StatisticsManager.getInstance().trackEvent(event, new String[]{"", "", "" + sampleIndex});
            }
        }
    }
}
