/*
 * Names the profile table and its two columns, account_id and profile, for the base entity class.
 */
package com.jb.safebox.account.db;

import com.jb.utils.db.DbEntity;

/**
 * The account's storage profile row.
 */
public class ProfileEntity extends DbEntity {

    public static final String PROFILE_COLUMNS = createTableSql("profile", "account_id",
            "profile");

    @Override
    public String getTableName() {
        // Matches the table name passed to createTableSql above.
        return "profile";
    }
}
