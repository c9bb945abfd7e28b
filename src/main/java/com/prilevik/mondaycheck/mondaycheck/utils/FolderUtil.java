/*
 * Creates the app folder and its photos subfolder under external storage when either is missing.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.content.Context;

import com.prilevik.mondaycheck.mondaycheck.values.Val;

import java.io.File;

public class FolderUtil {

    Context _context;

    public FolderUtil(Context context){
        _context = context;
    }

    public void CreateAppFolder(){

        File fd = new File(Val.APP_FOLDER);
        if(!fd.exists()){
            fd.mkdir();
        }

        // Runs after the parent step because mkdir makes only one path level.
        File fd2 = new File(Val.PHOTOS_FOLDER);
        if(!fd2.exists()){
            fd2.mkdir();
        }

    }
}
