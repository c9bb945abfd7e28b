/*
 * Drives an activity's header: the company and user names read from the local database, the upload
 * button and the company link. The constructor binds UploadService and registers a broadcast
 * receiver. The service reference arrives later through UploadServiceConnection and stays null
 * until then. A click on the upload button checks the network and the service before starting an
 * upload. Broadcasts carrying a "TransmitData" string then update the button: any value other than
 * "100%" is shown as progress, and "100%" restores the button according to whether offline data
 * remains. deleteRegisterReceiver must run before the activity ends to release the binding and the
 * receiver.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.mondaycheck.mondaycheck.CompanyLinkActivity;
import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.services.UploadService;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class HeadViewController {

    DialogUtil _dialogUtil;
    AppCompatActivity _appCompatActivity;
    TextView _textUpload;
    /**
     * Filled by onServiceConnected and cleared by onServiceDisconnected, so callers must test it
     * for null.
     */
    UploadService _uploadService;
    UploadBroadcastReceiver _uploadBroadcastReceiver;
    UploadServiceConnection _uploadServiceConnection;

    public HeadViewController(AppCompatActivity appCompatActivity){
        _appCompatActivity=appCompatActivity;
        _dialogUtil=new DialogUtil(_appCompatActivity);
        // Binding is only requested here, and the service becomes usable once onServiceConnected
        // fires.
        bindUploadService();
    }

    public void showHeadText() {
        TextView textCompany=(TextView) _appCompatActivity.findViewById(R.id.textCompany);
        if(textCompany!=null){
            // querySingle returns the first Company row, and when there is none the text view
            // keeps its layout text.
            Company companyInstance= SQLite.select().from(Company.class).querySingle();
            if(companyInstance!=null){
                textCompany.setText(companyInstance.name);
            }
        }

        TextView textUser=(TextView) _appCompatActivity.findViewById(R.id.textUser);
        if(textUser!=null){
            User userInstance=SQLite.select().from(User.class).querySingle();
            if(userInstance!=null){
                textUser.setText(userInstance.name);
            }
        }


        // Refreshes the upload button each time the header is shown, so it reflects the offline
        // data present at that moment.
        showOfflineData();
        TextView textCompanyLink=(TextView) _appCompatActivity.findViewById(R.id.textCompanyLink);
        if(textCompanyLink!=null){
            AppSetting appInstance=SQLite.select().from(AppSetting.class).querySingle();
            if(appInstance!=null){
                // Only the value 1 shows the link; any other value uses GONE, so the view takes no
                // space.
                textCompanyLink.setVisibility(1==appInstance.companyLinkActivated?View.VISIBLE:View.GONE);
                textCompanyLink.setOnClickListener(new CompanyLinkClickListener());
            }
        }
    }

    public void showOfflineData(){
        // The lookup and the listener are done once and cached, and later calls only refresh the
        // enabled state and the background.
        if(_textUpload==null){
            _textUpload=(TextView) _appCompatActivity.findViewById(R.id.textUpload);
            _textUpload.setOnClickListener(new UploadClickListener());
        }

        boolean boolHasOfflineData=ClockController.hasOfflineData();
        if(boolHasOfflineData){
            _textUpload.setEnabled(true);
            _textUpload.setBackgroundResource(R.drawable.btn_upload01b);
        }else{
            _textUpload.setEnabled(false);
            _textUpload.setBackgroundResource(R.drawable.icon_user01a);
        }

    }

    public void uploadOfflineData(){
        // Recreated if missing, because the dialog calls below need it.
        if (_dialogUtil==null) _dialogUtil=new DialogUtil(_appCompatActivity);

        // Check Network
        if (! Tools.networkConnected(_appCompatActivity)) {
            _dialogUtil.ShowMessageDialog(
                    _appCompatActivity.getString(R.string.MessageTitle_Warning),
                    _appCompatActivity.getString(R.string.Prompt_NetworkUnreachable001),
                    _appCompatActivity.getString(R.string.Okay));
            return;
        }

        // When the service is not connected yet, the user is warned and a new bind is requested,
        // so a later click can start the upload.
        if (_uploadService==null){
            _dialogUtil.ShowMessageDialog(
                    _appCompatActivity.getString(R.string.MessageTitle_Warning),
                    String.format("%s\n%s",_appCompatActivity.getString(R.string.Act_Main_Message022),_appCompatActivity.getString(R.string.Prompt_MessageEnd)),
                    _appCompatActivity.getString(R.string.Okay));
            // Also re-registers the broadcast receiver, since bindUploadService releases and
            // replaces both.
            bindUploadService();
            return;
        }

        // The button stays disabled and shows progress until the receiver sees "100%".
        _textUpload.setEnabled(false);
        _textUpload.setBackgroundResource(R.drawable.btn_cloud01b);
        _textUpload.setText("0%");

        _uploadService.start();
    }


    /**
     * Call this before the activity goes away so its registered receiver and its service binding
     * are released.
     */
    public void deleteRegisterReceiver(){
        // Each release is guarded, because either field may never have been set.
        if(_uploadBroadcastReceiver !=null){
            _appCompatActivity.unregisterReceiver(_uploadBroadcastReceiver);
        }
        if(_uploadServiceConnection !=null){
            _appCompatActivity.unbindService(_uploadServiceConnection);
        }
    }

    /**
     * Any earlier binding and receiver are released first, so at most one of each per controller
     * is held.
     */
    private void bindUploadService(){
        if(_uploadServiceConnection !=null){
            // Releasing the old connection first keeps at most one binding per controller.
            _appCompatActivity.unbindService(_uploadServiceConnection);
        }
        _uploadServiceConnection=new UploadServiceConnection();
        Intent intentService=new Intent(_appCompatActivity, UploadService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        _appCompatActivity.bindService(intentService,_uploadServiceConnection, Context.BIND_AUTO_CREATE);

        if(_uploadBroadcastReceiver !=null){
            _appCompatActivity.unregisterReceiver(_uploadBroadcastReceiver);
        }

        _uploadBroadcastReceiver=new UploadBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.prilevik.mondaycheck.UploadService");
        // Registered on the activity, so it must also be unregistered through the same activity.
        _appCompatActivity.registerReceiver(_uploadBroadcastReceiver,intentFilter);
    }


    private class UploadServiceConnection implements  ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast succeeds only when the binder is an UploadService.ServiceBinder, which
            // means the service runs in this process.
            _uploadService=((UploadService.ServiceBinder)service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, the next upload click takes the rebind path.
            _uploadService=null;
        }
    }

    private class UploadClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            uploadOfflineData();
        }
    }

    public class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strMessage=intent.getStringExtra("TransmitData");
            // "100%" marks the end of an upload, and any other string, null included, is shown as
            // progress text.
            if("100%".equals(strMessage)){
                // If offline data still remains after completion, the button is re-enabled and the
                // service's message is shown as a long toast.
                if(ClockController.hasOfflineData()){
                    _textUpload.setEnabled(true);
                    _textUpload.setBackgroundResource(R.drawable.btn_upload01b);
                    _textUpload.setText("");
                    if (_uploadService!=null) Toast.makeText(_appCompatActivity,_uploadService.getMessage(),Toast.LENGTH_LONG).show();
                    return;
                }

                // No data is left, so the button returns to its disabled idle look.
                _textUpload.setEnabled(false);
                _textUpload.setBackgroundResource(R.drawable.icon_user01a);
                _textUpload.setText("");
            }else{
                _textUpload.setEnabled(false);
                _textUpload.setBackgroundResource(R.drawable.btn_cloud01b);
                _textUpload.setText(strMessage);
            }

        }
    }

    private class CompanyLinkClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Opens CompanyLinkActivity over the current activity.
            Intent intentLink=new Intent(_appCompatActivity, CompanyLinkActivity.class);
            _appCompatActivity.startActivity(intentLink);
        }
    }
}
