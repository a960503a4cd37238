/*
 * Remembers whether two one-time tips, the pins tip and the buy-VIP tip, have been shown, stored
 * as integers in the default preference file. A static value of -1 means not read yet: the first
 * check loads it from preferences (0 when missing) and caches it, and marking a tip sets it to 1
 * and saves it.
 */
package com.jb.safebox.main.imagemanager.prefs;

import com.jb.utils.PreferenceHelper;

public class ImageTipsPrefs {

    /**
     * -1 means not yet read from preferences; after that 1 means shown and 0 means not shown.
     */
    public static int pinsTipMark = -1;
    public static int buyVipTipMark = -1;

    private static final String PINS_TIP_MARK_KEY = "image_manager_set_pins_tips_mark";
    private static final String BUY_VIP_TIP_MARK_KEY = "image_manager_buy_vip_tips_mark";

    /**
     * Updates the cached mark before saving it, so later checks skip the preference read.
     */
    public static void markPinsTipShown() {
        pinsTipMark = 1;
        PreferenceHelper.getInstance("default_preference_file").putInt(PINS_TIP_MARK_KEY, pinsTipMark);
    }

    /**
     * Reads preferences only on the first call; a missing key reads as 0, which means not shown.
     */
    public static boolean isPinsTipShown() {
        if (pinsTipMark < 0 ) {
            pinsTipMark = PreferenceHelper.getInstance("default_preference_file").getInt(PINS_TIP_MARK_KEY, 0);
        }
        return pinsTipMark == 1;
    }


    public static void markBuyVipTipShown() {
        buyVipTipMark = 1;
        PreferenceHelper.getInstance("default_preference_file").putInt(BUY_VIP_TIP_MARK_KEY, buyVipTipMark);
    }

    public static boolean isBuyVipTipShown() {
        if (buyVipTipMark < 0 ) {
            buyVipTipMark = PreferenceHelper.getInstance("default_preference_file").getInt(BUY_VIP_TIP_MARK_KEY, 0);
        }
        return buyVipTipMark == 1;
    }



}
