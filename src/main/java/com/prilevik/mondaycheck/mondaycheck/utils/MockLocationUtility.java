/*
 * Checks the system mock-location setting and, when it is on, warns the user with a one-button
 * dialog whose button opens the developer settings screen. The context is kept in a static field
 * shared with the click listener.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.prilevik.mondaycheck.mondaycheck.R;

public class MockLocationUtility {

    private static Context _context;

    public MockLocationUtility() {
    }

    public static boolean checkEnabled(Context context, DialogUtil dialogUtil) {

        boolean blnMockLocationOpen;
        _context = context;

        //Check Whether is mock location is open
        if (Settings.Secure.getInt(_context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION, 0)!= 0){
            // A new DialogUtil is built from the context here, so the one passed in is not used.
            dialogUtil = new DialogUtil(_context);
            dialogUtil.ShowConfirmDialog(_context.getString(R.string.MessageTitle_Warning),
                    _context.getString(R.string.Prompt_Message009),
                    _context.getString(R.string.Okay),
                    new NotAllowedMockLocationClickListener(),
                    "", null);
            blnMockLocationOpen=true;
        }
        else{
            blnMockLocationOpen=false;
        }

        // True means the dialog was shown; callers get the value at once, before the user answers
        // it.
        return blnMockLocationOpen;

    }

    // Opens the developer settings so the user can turn mock location off
    private static class NotAllowedMockLocationClickListener
            implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the context from the most recent checkEnabled call, since both share the static
            // field.
            _context.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
        }

    }

}
