/*
 * Builds and shows dialogs and toasts on one Context. Each method creates its dialog and shows it
 * at once. Only ShowProgressDialog returns its dialog, so the caller can dismiss it later.
 * BaseLocationUtil uses the toast, the progress dialog and the confirm dialog.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogUtil {
    Context _Context;

    public DialogUtil(Context context) {
        _Context = context;
    }

    /**
     * Single-button message whose button label comes from strOK and simply dismisses the dialog.
     */
    public void ShowMessageDialog(String strTitle, String strMessage, String strOK) {
        Dialog messageDialog = new AlertDialog.Builder(_Context)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(strOK, new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        messageDialog.show();
    }

    /**
     * Same as the three-argument form, with a fixed label for the single button.
     */
    public void ShowMessageDialog(String strTitle, String strMessage) {
        Dialog messageDialog = new AlertDialog.Builder(_Context)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton("確定", new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        messageDialog.show();
    }

    /**
     * setCancelable(false) means the back key cannot close the dialog, so the user must press one
     * of the two buttons and one of the two listeners runs.
     */
    public void ShowConfirmDialog(String strTitle, String strMessage, String strOK, DialogInterface.OnClickListener oklistener, String strCancle, DialogInterface.OnClickListener cancellistener) {
        Dialog messageDialog = new AlertDialog.Builder(_Context)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setCancelable(false)
                .setPositiveButton(strOK, oklistener)
                .setNegativeButton(strCancle, cancellistener).create();
        messageDialog.show();
    }

    /**
     * Short-duration toast shown on the stored Context.
     */
    public void ShowToast(String strtoast) {
        Toast.makeText(_Context, strtoast, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller keeps the returned dialog and must dismiss it, for example through
     * DismissProgressDialog. With Cancelable false, the back key cannot close it.
     */
    public ProgressDialog ShowProgressDialog(String strTitle, String strMessage, boolean Cancelable) {
        ProgressDialog dialog = new ProgressDialog(_Context);
        dialog.setTitle(strTitle);
        dialog.setMessage(strMessage);
        dialog.setCancelable(Cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null and dialogs that are already hidden, so it can be called more than once.
     */
    public void DismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Single-choice list with intcheckedItem preselected. The item listener runs on each tap,
     * separately from the two buttons.
     */
    public void SelectDialog(String strTitle, String[] arritem, int intcheckedItem, DialogInterface.OnClickListener itemClickListener, String strOK, DialogInterface.OnClickListener oklistener, String strCancle, DialogInterface.OnClickListener cancellistener) {
        new AlertDialog.Builder(_Context)
                .setTitle(strTitle)
                .setSingleChoiceItems(arritem, intcheckedItem, itemClickListener)
                .setPositiveButton(strOK, oklistener)
                .setNegativeButton(strCancle, cancellistener).show();
    }
}
