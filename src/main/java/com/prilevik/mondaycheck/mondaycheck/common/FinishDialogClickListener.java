/*
 * Dialog button handler that finishes the activity it was built with, whichever button was
 * pressed; the context must be an AppCompatActivity or the cast in onClick throws
 * ClassCastException.
 */
package com.prilevik.mondaycheck.mondaycheck.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

public class FinishDialogClickListener implements DialogInterface.OnClickListener{
    private Context _context = null;

    public FinishDialogClickListener(Context context) {
        _context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AppCompatActivity) _context).finish();
    }
}
