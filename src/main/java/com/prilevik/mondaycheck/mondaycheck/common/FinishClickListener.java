/*
 * Click handler that closes the activity it was built with; the context must be an
 * AppCompatActivity, because onClick casts it before calling finish().
 */
package com.prilevik.mondaycheck.mondaycheck.common;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class FinishClickListener implements View.OnClickListener {
    private Context _context = null;

    public FinishClickListener(Context context) {
        _context = context;
    }

    @Override
    public void onClick(View view) {
        ((AppCompatActivity) _context).finish();
    }
}
