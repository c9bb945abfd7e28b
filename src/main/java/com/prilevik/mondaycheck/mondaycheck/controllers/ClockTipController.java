/*
 * Reads ClockTip rows from the local DBFlow database: list returns every row, and ClocktipIsHave
 * reports whether at least one exists by loading the full list and checking its size.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;

import com.prilevik.mondaycheck.mondaycheck.dao.ClockTip;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class ClockTipController {
    Context _Context = null;
    public ClockTipController(Context context){
        _Context = context;
    }

    public List<ClockTip> list(){
        return SQLite.select().from(ClockTip.class).queryList();
    }

    public boolean ClocktipIsHave(){
        int c = 0;
        c = SQLite.select().from(ClockTip.class).queryList().size();
        if(c > 0){
            return true;
        }
        return false;
    }
}
