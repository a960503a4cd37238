/*
 * Gives the device a lasting A/B test user label, picked at random with weights from the annotated
 * constants in TestUser. The class's TestPeriod annotation lists the test periods. On first
 * construction with no stored "user", it takes the first period that contains the current GMT+8
 * time and picks from that period's A bucket, otherwise from the B bucket, then saves the pick in
 * the "abtest" preferences. Later constructions reuse the saved value, and resetUser overwrites it
 * with a C-bucket pick.
 */
package com.jb.safebox.abtest;

import android.text.TextUtils;

import com.jb.utils.PreferenceHelper;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A single period is given; both times are read as GMT+8 by isWithinPeriod.
 */
@TestPeriod(startTimes = {"2016-08-12 00:00:00"}, endTimes = {"2016-08-26 23:59:59"})
public class AbTestManager {

    private static AbTestManager instance;
    private PreferenceHelper prefs;
    // Stays 0 when no period matches or when the user is loaded from storage, so later picks then
    // use the groups of period 0.
    private int matchedIndex; // count start from 0
    private String user;
    private String startTime;
    private String endTime;
    private boolean resetOnChange;

    public AbTestManager() {
        prefs = PreferenceHelper.getInstance("abtest");
        initUser();
    }

    public static AbTestManager getInstance() {
        if (instance == null) {
            instance = new AbTestManager();
        }
        return instance;
    }

    private void initUser() {
        if (!this.getClass().isAnnotationPresent(TestPeriod.class)) {
            throw new RuntimeException("the test info not exist");
        }
        TestPeriod test = this.getClass().getAnnotation(TestPeriod.class);
        resetOnChange = test.resetStored();
        String[] testStart = test.startTimes();
        String[] testEnd = test.endTimes();
        // Start and end arrays must be non-empty and equal in length, or construction throws.
        if (testStart == null || testEnd == null || testStart.length != testEnd.length || testStart.length <= 0) {
            throw new RuntimeException("can not test time ");
        }
        String existUser = prefs.getString("user", "");
        if (TextUtils.isEmpty(existUser)) {
            // Reached only when no user is stored; if resetStored is set, every "abtest"
            // preference is wiped before the new pick.
            if (resetOnChange) {
                prefs.clear();
                user = null;
            }
            // The first matching period wins. startTime and endTime keep the last pair that was
            // checked.
            for (int i = 0; i < testEnd.length; i++) {
                startTime = testStart[i];
                endTime = testEnd[i];
                if (isWithinPeriod(startTime, endTime)) {
                    matchedIndex = i;
                    user = pickUser(0);
                    break;
                }
            }
            // With the shown TestUser, an A pick is "a" or "e" at even odds, and this B fallback
            // always gives "t".
            if (TextUtils.isEmpty(user)) { // not A bucket
                user = pickUser(1); // pick Bucket B
            }
            prefs.putString("user", user);
        } else {
            user = existUser;
        }
    }

    // Uses matchedIndex as it stands, which is 0 unless this run matched a later period; with the
    // shown TestUser the result is "w".
    public void resetUser() {
        user = pickUser(2);
        prefs.putString("user", user);
    }

    public boolean isCurrentUser(String checkUser) {
        // A null or empty argument is always reported as not current.
        if (!TextUtils.isEmpty(checkUser)) {
            return checkUser.equals(getUser());
        }
        return false;
    }

    public String getUser() {
        if (TextUtils.isEmpty(user)) {
            // Falls back to the stored value; only if none exists does it make a fresh A pick, and
            // that pick is not saved.
            user = prefs.getString("user", pickUser(0));// 返回bucket a
        }
        return user;
    }

    private String pickUser(int condition) {
        String user = null;
        try {
            List<Field> fieldList = collectUsers(condition);
            // Each field appears in the list as many times as its weight, so a random index from 0
            // to size-1 picks in proportion to weight. get(null) reads the static field's value.
            // If the list is empty, the exception is caught and null is returned.
            user = fieldList.get((int) (Math.random() * fieldList.size())).get(null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }


    // Collects fields marked UserGroup that fit the bucket code (0 = A, 1 = B, 2 = C) and the
    // matched period. For example, USER_T has main false, bucketB true and period 0, so it matches
    // code 1 when matchedIndex is 0.
    private List<Field> collectUsers(int condition) {
        Field[] fields = TestUser.class.getDeclaredFields();
        if (fields == null) {
            throw new RuntimeException("not find test user");
        }
        List<Field> fieldList = new ArrayList<Field>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(UserGroup.class)) {
                UserGroup g = field.getAnnotation(UserGroup.class);
                boolean match = false;
                switch (condition) {
                    case 0:
                        //pick Bucket A
                        if (g.main() && g.period() == matchedIndex) {
                            match = true;
                        }
                        break;
                    case 1:
                        // pick Branch B
                        if (!g.main() && g.bucketB() && g.period() == matchedIndex) {
                            match = true;
                        }
                        break;
                    case 2:
                        //pick Branch C
                        if (!g.main() && g.bucketC() && g.period() == matchedIndex) {
                            match = true;
                        }
                        break;
                    default:
                        break;
                }
                if (match) {
                    // A count of 0 leaves a matching field out of the list entirely.
                    for (int i = 0; i < g.count(); i++) {
                        fieldList.add(field);
                    }
                }
            }
        }
        return fieldList;
    }

    private boolean isWithinPeriod(String startTime, String endTime) {
        boolean isWithin = false;
        // Formatting now and parsing it back drops milliseconds, so all three dates compare at
        // whole-second precision.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            Date begin = simpleDateFormat.parse(startTime);
            String nowStr = simpleDateFormat.format(new Date());
            Date now = simpleDateFormat.parse(nowStr);
            Date end = simpleDateFormat.parse(endTime);
            // Both checks are strict, so a time equal to the start or end second counts as
            // outside. A parse failure also gives false.
            if (now.before(end) && now.after(begin)) {
                isWithin = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isWithin;
    }
}
