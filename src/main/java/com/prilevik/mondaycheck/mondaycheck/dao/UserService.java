/*
 * Saves a user after deleting every User row, so the table then holds only that user.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class UserService {
    public void save(User model) {
        SQLite.delete(User.class).execute();
        model.save();
    }
}
