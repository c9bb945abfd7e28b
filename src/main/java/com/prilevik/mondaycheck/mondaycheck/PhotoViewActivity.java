/*
 * Shows one clock photo passed in the launching intent and lets the user delete it. onCreate reads
 * the photo record, wires the delete and back buttons, and loads the image file from the photos
 * folder. If the record or its file is missing, it shows an error dialog whose OK button closes
 * the screen. Deleting takes one of three paths, chosen by the record's server id and the network
 * state: a local delete for a record with no server id, a local delete while offline, or marking
 * the record deleted and uploading it. The upload result then either finishes with RESULT_OK or
 * sends the user to the login or device registration screens.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;

public class PhotoViewActivity extends AppCompatActivity {
    /**
     * Photo record from the "TransmitData" intent extra; it stays null when the extra is absent,
     * and display() reports that case.
     */
    ClockPhoto _clockPhoto;
    HeadViewController _headViewController;
    DialogUtil _dialogUtil;
    ImageView _imagePhoto;
    ClockController _clockController;
    /**
     * Progress dialog shown while a delete runs; dismissWaiting() closes it and later deletes
     * replace it.
     */
    ProgressDialog _progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view);
        // The order matters: display() uses the photo record and dialog helper from
        // initProperties() and the image view looked up in setViews().
        initProperties();
        setViews();
        display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver held by the head view controller; the null check covers an
        // activity destroyed before initProperties() ran.
        if(_headViewController != null){_headViewController.deleteRegisterReceiver();}
    }

    void initProperties(){
        _clockPhoto = (ClockPhoto)getIntent().getSerializableExtra("TransmitData");
        _dialogUtil = new DialogUtil(this);
        _headViewController = new HeadViewController(this);
    }

    void setViews(){
        Button btnDeleteSubmit = (Button)findViewById(R.id.btnDeleteSubmit);
        btnDeleteSubmit.setOnClickListener(new DeleteSubmitClickListener());
        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new BackClickListener());
        _imagePhoto = (ImageView)findViewById(R.id.imagePhoto);
    }

    void display(){
        if(_headViewController != null) {
            _headViewController.showHeadText();
        }
        if(_clockPhoto == null){
            String strMessage = String.format("%s\n%s",
                    getString(R.string.Act_PhotoView_Message002),
                    getString(R.string.Prompt_MessageEnd));
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Error), strMessage,
                    getString(R.string.Okay), new FinishDialogClickListener(), "", null);
        }else {
            // The file path is the shared photos folder plus the record's own filename.
            File filePhoto = new File(Val.PHOTOS_FOLDER, _clockPhoto.filename);
            if(!filePhoto.exists()){
                String strMessage = String.format("%s\n%s",
                        getString(R.string.Act_PhotoView_Message001),
                        getString(R.string.Prompt_MessageEnd));
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Error), strMessage,
                        getString(R.string.Okay), new FinishDialogClickListener(), "", null);
            }else {
                _imagePhoto.setImageURI(Uri.fromFile(filePhoto));
            }
        }
    }

    /**
     * Closes the current progress dialog through the helper. When no helper exists, it only
     * creates one on the application context, so later dialog calls have a helper to use.
     */
    void dismissWaiting(){
        if(_dialogUtil != null) {
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }else{
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    private class DeleteSubmitClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Only the Commit button gets a listener; Cancel passes null, so cancelling leaves the
            // photo untouched.
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                    getString(R.string.Act_PhotoView_Message005), getString(R.string.Commit),
                    new DeleteSubmitDialogClickListener(), getString(R.string.Cancel), null);
        }
    }

    private class UploadPhotoOperateResultListener implements OnOperateResultListener{
        @Override
        public void onResult(OperateResult operateResult) {
            // The progress dialog is closed first, so the outcome dialog or toast is not hidden
            // behind it.
            dismissWaiting();
            switch (operateResult.getCode()){
                // Login failure: the OK button opens Setting1Activity and closes this screen.
                case OperateResult.CODE_LOGIN_FAIL:{
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s",getString(R.string.LoginFailed),
                                    operateResult.getMessage()), getString(R.string.Okay),
                            new ReloginDialogClickListener(), "", null);
                    break;
                }

                // Unregistered device: the OK button opens the company cloud screen for
                // registration.
                case OperateResult.CODE_DEVICE_UNREGISTERED:{
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(), getString(R.string.Okay),
                            new RegisterDialogClickListener(), "", null);
                    break;
                }

                case OperateResult.CODE_SUCCESS:{
                    _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
                    // RESULT_OK tells the launching activity that the photo was removed before
                    // this screen closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                }

                // Any other code shows the server message, and OK closes the screen without
                // setting a result.
                default:{
                    String strMessage = String.format("%s\n%s\n%s",
                            getString(R.string.Act_PhotoView_Message004),
                            operateResult.getMessage(),
                            getString(R.string.Prompt_MessageEnd));
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), strMessage,
                            getString(R.string.Okay), new FinishDialogClickListener(), "", null);
                }
            }
        }
    }

    private class DeleteSubmitDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The controller is created lazily on the first delete and reused by later deletes.
            if(_clockController == null){_clockController = new ClockController();}
            // Closes any earlier progress dialog before the field is overwritten by the new one.
            dismissWaiting();
            _progressDialog = _dialogUtil.ShowProgressDialog("",
                    getString(R.string.Prompt_InTheImplementation), false);
            // A server id of 0 sends no request. The photo is deleted locally with true as the
            // second argument, and the screen finishes at once.
            if(_clockPhoto.idSql == 0) {
                _clockController.deletePhoto(_clockPhoto, true);
                dismissWaiting();
                _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
                setResult(Activity.RESULT_OK);
                finish();
            }else if(!Tools.networkConnected(PhotoViewActivity.this)){
                _clockController.deletePhoto(_clockPhoto, false);
                dismissWaiting();
                setResult(Activity.RESULT_OK);
                _dialogUtil.ShowConfirmDialog(
                        getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Act_PhotoView_Message003) + "\n" +
                        getString(R.string.Prompt_NetworkUnreachable002),
                        getString(R.string.Okay), new FinishDialogClickListener(), "", null);
            }else {
                // The deleted and not-uploaded flags are saved with update() before the upload, so
                // the stored record carries the deletion while the upload runs.
                _clockPhoto.deleted = true;
                _clockPhoto.uploaded = false;
                _clockPhoto.update();
                _clockController.uploadPhoto(PhotoViewActivity.this, new UploadPhotoOperateResultListener(),
                        _clockPhoto);
            }
        }
    }

    private class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class RegisterDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int intWhich) {
            // Reads the single Company row. When there is none, the company code sent to the cloud
            // screen is an empty string.
            Company company = SQLite.select().from(Company.class).querySingle();
            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(FlowManager.getContext()));
            setupInfo.setCompanyCode(company == null ? "" : company.code);
            Intent intent = new Intent(FlowManager.getContext(), ActivityCompanyCloud.class);
            intent.putExtra("TransmitData", setupInfo);
            startActivity(intent);
            // Finishing here keeps this screen out of the back stack under the registration
            // screen.
            finish();
        }
    }

    private class ReloginDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int intWhich) {
            // Opens the settings screen so the user can log in again; this screen then closes.
            Intent intent = new Intent(FlowManager.getContext(), Setting1Activity.class);
            startActivity(intent);
            finish();
        }
    }

    private class FinishDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }
}
