/*
 * Shows the photos attached to one clock record for the local user in a grid. It lets the user
 * take new photos with the camera, mark photos for deletion, and then save and upload. The clock
 * record comes from the "TransmitData" intent extra and the user from the single User row in
 * SQLite; both are loaded in initProperties and loaded again in onStart, which closes the screen
 * with an error dialog if either is still missing. Every change of mode or data goes through
 * display, which sets button visibility, clears the pending deletion list and pushes
 * _listClockPhotoDisplay into the GalleryAdapter. New photos live only in that list until Save
 * persists the ones without a database id and hands uploading to
 * HeadViewController.uploadOfflineData.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.GalleryAdapter;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Logger;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DateUtil;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.utils.ImageUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    /**
     * The clock entry whose photos are shown; its idSql and id are copied onto each new ClockPhoto
     * taken here.
     */
    ClockInfo _clockInfo;
    User _user;

    /**
     * Photos shown in the grid, including unsaved ones whose id is still null; it stays null when
     * the clock or user could not be loaded in initProperties.
     */
    List<ClockPhoto> _listClockPhotoDisplay;
    List<ClockPhoto> _listClockPhotoUpload;
    /**
     * Photos ticked in delete mode; display clears it on every call, so leaving or re-entering
     * delete mode drops the selection.
     */
    List<ClockPhoto> _listClockPhotoDelete;

    GalleryAdapter _galleryAdapter;

    ClockController _clockController;
    HeadViewController _headViewController;

    DialogUtil _dialogUtil;
    ProgressDialog _progressDialog;

    int _intIndexUpload;
    /**
     * Current grid mode; onStart redraws with this value, so the mode survives a stop and restart
     * of the activity.
     */
    boolean _boolDeleteMode;
    /**
     * Read from the EXTRA_NAME_EDITABLE extra with default false; when false, display hides the
     * new, delete and right-hand buttons.
     */
    boolean _boolEditabled;
    /**
     * URI the camera writes to, kept in a field so onActivityResult can find the image on Android
     * Q and later.
     */
    Uri _uriPhoto;

    /**
     * Request codes that onActivityResult uses to tell the photo viewer result from the camera
     * result.
     */
    final int ID_REQUEST_VIEW_PHOTO = 101;
    final int ID_REQUEST_START_CAMERA = 102;
    final String EXTENSION_NAME_PHOTO = "jpg";
    public static final String EXTRA_NAME_EDITABLE = "Editable";


    TextView _txtTitle;
    ImageButton _btnDelete;
    ImageButton _btnNew;
    Button _btnSave;
    Button _btnBack;
    Button _btnDeleteSubmit;
    Button _btnCancel;
    LinearLayout _layoutRightButton;
    GridView _gridPhoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);

        // Both run before onStart, whose display call needs the bound views and the loaded lists.
        initProperties();
        setViews();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The extra is read again only if initProperties got nothing; a second null means the
        // screen cannot work, so the dialog's only button finishes the activity.
        if(_clockInfo == null){
            _clockInfo = (ClockInfo)getIntent().getSerializableExtra("TransmitData");
        }

        if(_clockInfo == null){
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Error), getString(R.string.Act_Gallery_Message003)
                    , getString(R.string.Okay), new DialogFinishClickListener(), "", null);
            return;
        } else{
            if(_user == null){
                // Same retry for the user row, with the same finishing dialog on failure.
                _user = SQLite.select().from(User.class).querySingle();
            }
            if(_user == null){
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Error), getString(R.string.Act_Gallery_Message002)
                        , getString(R.string.Okay), new DialogFinishClickListener(), "", null);
                return;
            }
        }
        // Runs on every start, so the grid and buttons are rebuilt and any ticked deletion
        // selection is cleared.
        display(_boolDeleteMode);
    }

    /**
     * Empty override: the hardware back key does nothing, so the screen is left only through the
     * Back, Save or dialog buttons, and Back checks for unsaved photos first.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int intRequest, int intResult, Intent intentResult) {
        super.onActivityResult(intRequest, intResult, intentResult);

        // Cancelled or failed results are ignored and leave the grid untouched.
        if(Activity.RESULT_OK == intResult){
            switch (intRequest){
                case ID_REQUEST_VIEW_PHOTO:
                    // The viewer returns the whole list, which replaces the current one, so
                    // changes made there show up here.
                    _listClockPhotoDisplay = (List<ClockPhoto>) intentResult.getSerializableExtra("ClockPhotoList");
                    break;

                case ID_REQUEST_START_CAMERA:
                    File file = null;
                    // The name BtnNewclickListener stored before launching the camera, for example
                    // "1700000000000.jpg"; before Q it is also the file the camera wrote.
                    String strPhotoName = AppSharedPreferences.getValue(GalleryActivity.this, AppSharedPreferences.Type.PHOTO_NAME);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        if(_uriPhoto != null){
                            try {
                                //直接拍照產生的是file
                                //如果是有編修過的會是content
                                if(_uriPhoto.getScheme().equals("file")) {
                                    // A file URI already points at the written image, so its path
                                    // is used as is.
                                    file = new File(_uriPhoto.getPath());
                                }
                                else if(_uriPhoto.getScheme().equals("content")) {
                                    ContentResolver contentResolver = getContentResolver();

                                    // Keeps the name up to and including the last dot and appends
                                    // the extension for the content's MIME type, so
                                    // "1700000000000.jpg" with type image/png becomes
                                    // "1700000000000.png"; the stored filename then matches the
                                    // copied file.
                                    strPhotoName = String.format("%s%s"
                                            , strPhotoName.substring(0, strPhotoName.lastIndexOf(".") + 1)
                                            , MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(_uriPhoto)));

                                    // Copies the content into Val.PHOTOS_FOLDER so the steps below
                                    // work on a plain file, as on older versions.
                                    file = new File(Val.PHOTOS_FOLDER, strPhotoName);
                                    try (FileOutputStream outputStream = new FileOutputStream(file);
                                         InputStream inputStream = contentResolver.openInputStream(_uriPhoto)) {
                                        FileUtils.copy(inputStream, outputStream);
                                    }
                                }
                            }
                            catch (Exception exception){
                                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Error)
                                        , String.format(getString(R.string.Act_Gallery_Message010), exception.getMessage())
                                        , getString(R.string.Okay));
                                // This break leaves the switch without adding a photo;
                                // display(false) below still runs.
                                break;
                            }
                        }
                    } else {
                        // Before Q the camera wrote straight to this file through the URI built in
                        // BtnNewclickListener.
                        file = new File(Val.PHOTOS_FOLDER, strPhotoName);
                    }

                    // A cancelled capture, a null URI or a file that was never written adds
                    // nothing to the list.
                    if(file != null && file.exists()) {
                        ImageUtil imageUtil = new ImageUtil();
                        // Compresses the image in place at the same path before its record is
                        // created.
                        imageUtil.compressImage(file.getPath());

                        Date date = Calendar.getInstance().getTime();
                        DateUtil dateUtil = new DateUtil();

                        // New record with no id yet; it stays only in memory until
                        // BtnSaveClickListener saves it, and BtnBackClickListener counts such
                        // records as unsaved.
                        ClockPhoto clockPhoto = new ClockPhoto();
                        clockPhoto.date = dateUtil.DateString("yyyy/MM/dd", date);
                        clockPhoto.time = dateUtil.DateString("HH:mm:ss", date);
                        clockPhoto.filename = strPhotoName;
                        clockPhoto.userId = _user.idSql;
                        clockPhoto.clockId = _clockInfo.idSql;
                        clockPhoto.clockSQLiteId = _clockInfo.id;
                        _listClockPhotoDisplay.add(clockPhoto);
                    }

                    break;
            }

            // Any OK result returns the grid to album mode.
            display(false);
        }

    }

    protected void onDestroy() {
        super.onDestroy();

        if(_headViewController != null){
            // Releases the receiver registered by HeadViewController.
            _headViewController.deleteRegisterReceiver();
        }

    }

    void initProperties(){

        // May be null; onStart retries and reports it.
        _clockInfo = (ClockInfo)getIntent().getSerializableExtra("TransmitData");
        _dialogUtil = new DialogUtil(this);
        _clockController = new ClockController();
        _headViewController = new HeadViewController(this);

        _intIndexUpload = -1;
        _boolDeleteMode = false;
        _listClockPhotoDelete = new ArrayList<>();
        _listClockPhotoUpload = new ArrayList<>();

        _user = SQLite.select().from(User.class).querySingle();
        if(_clockInfo != null && _user != null){
            // getPhotoList loads the stored photos for this clock and user; when this is skipped
            // the list stays null.
            _listClockPhotoDisplay = _clockController.getPhotoList(_clockInfo.id, _user.idSql);
        }

        if(_clockInfo != null) {
            try {
                Tools.getFormat_yyyySlashMMSlashdd().parse(_clockInfo.date);
            }
            catch (ParseException exception){
                Logger.write(String.format("To parse clockInfo date error. Error messag: %s", exception.getMessage()));
            }
        }

        _boolEditabled = getIntent().getBooleanExtra(EXTRA_NAME_EDITABLE, false);
    }

    void setViews(){

        _txtTitle = (TextView)findViewById(R.id.txtTitle);
        _btnDelete = (ImageButton)findViewById(R.id.btnDelete);
        _btnDelete.setOnClickListener(new BtnDeleteClickListener());
        _btnNew = (ImageButton)findViewById(R.id.btnNew);
        _btnNew.setOnClickListener(new BtnNewclickListener());
        _btnSave = (Button)findViewById(R.id.btnSave);
        _btnSave.setOnClickListener(new BtnSaveClickListener());
        _btnBack = (Button) findViewById(R.id.btnBack);
        _btnBack.setOnClickListener(new BtnBackClickListener());
        _btnDeleteSubmit = (Button)findViewById(R.id.btnDeleteSubmit);
        _btnDeleteSubmit.setOnClickListener(new BtnDeleteSubmitClickListener());
        _btnCancel = (Button)findViewById(R.id.btnCancel);
        _btnCancel.setOnClickListener(new BtnCancelClickListener());
        _layoutRightButton = (LinearLayout) findViewById(R.id.layoutRightButton);

        // Adapter is attached with no data; display fills it later.
        _galleryAdapter = new GalleryAdapter(this);
        _gridPhoto = (GridView) findViewById(R.id.gridPhoto);
        _gridPhoto.setAdapter(_galleryAdapter);
        _gridPhoto.setOnItemClickListener(new ItemClickListener());

    }

    /**
     * Sets the title and buttons for delete or album mode, clears the deletion selection and
     * rebinds the adapter with the current list and mode, so it is the one place that keeps the
     * buttons in step with _boolDeleteMode.
     */
    void display(boolean boolDeleteMode){

        _boolDeleteMode = boolDeleteMode;
        _listClockPhotoDelete.clear();

        if(_headViewController != null){
            _headViewController.showHeadText();
        }

        if(_boolDeleteMode){
            _txtTitle.setText(getString(R.string.PhotoDelete));
            // In delete mode only Cancel and DeleteSubmit are shown, inside the right-hand layout,
            // which read-only views hide.
            if(_boolEditabled){
                _layoutRightButton.setVisibility(View.VISIBLE);
            }
            else{
                _layoutRightButton.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE, so the new button keeps its space in the layout.
            _btnNew.setVisibility(View.INVISIBLE);
            _btnDelete.setVisibility(View.GONE);
            _btnSave.setVisibility(View.GONE);
            _btnBack.setVisibility(View.GONE);
            _btnCancel.setVisibility(View.VISIBLE);
            _btnDeleteSubmit.setVisibility(View.VISIBLE);
        }
        else{
            _txtTitle.setText(getString(R.string.PhotoAlbum));
            if(_boolEditabled){
                _btnDelete.setVisibility(View.VISIBLE);
                _btnNew.setVisibility(View.VISIBLE);
                _layoutRightButton.setVisibility(View.VISIBLE);
            }
            else{
                _btnDelete.setVisibility(View.GONE);
                _btnNew.setVisibility(View.GONE);
                _layoutRightButton.setVisibility(View.GONE);
            }
            _btnSave.setVisibility(View.VISIBLE);
            _btnBack.setVisibility(View.VISIBLE);
            _btnDeleteSubmit.setVisibility(View.GONE);
            _btnCancel.setVisibility(View.GONE);
        }

        // setViews already creates the adapter, so normally the else branch runs and only
        // refreshes the data.
        if(_galleryAdapter == null){
            _galleryAdapter = new GalleryAdapter(this);
            _galleryAdapter.setData(_listClockPhotoDisplay, _boolDeleteMode);
            _gridPhoto.setAdapter(_galleryAdapter);
        }
        else{
            _galleryAdapter.setData(_listClockPhotoDisplay, _boolDeleteMode);
            _galleryAdapter.notifyDataSetChanged();
        }
        // With nothing to delete, the delete button is hidden even for editable views, overriding
        // the mode settings above.
        if(_listClockPhotoDisplay == null || _listClockPhotoDisplay.size() == 0){
            _btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Closes _progressDialog through the helper; if no helper exists it creates one from the
     * FlowManager context instead of dismissing anything, and later dialog calls use that helper.
     */
    void dismissWaiting(){

        if(_dialogUtil != null){
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }
        else{
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int intPosition, long longID) {

            if(_galleryAdapter != null){
                // The position indexes the adapter's current data.
                ClockPhoto clockPhoto = _galleryAdapter.getItem(intPosition);

                if(_boolDeleteMode){
                    // The row's tag holds its ViewHandler, used to switch the tick icon without
                    // redrawing the grid.
                    GalleryAdapter.ViewHandler viewHandler = (GalleryAdapter.ViewHandler)view.getTag();

                    // Toggle: tapping a ticked photo removes it and shows icon_select01b; tapping
                    // an unticked one adds it and shows icon_select01a.
                    if(_listClockPhotoDelete.contains(clockPhoto)){
                        _listClockPhotoDelete.remove(clockPhoto);
                        viewHandler.setSelectedImageResource(R.drawable.icon_select01b);
                    }
                    else{
                        _listClockPhotoDelete.add(clockPhoto);
                        viewHandler.setSelectedImageResource(R.drawable.icon_select01a);
                    }
                }
                else{
                    // Opens the viewer read-only at the tapped index; the returned list comes back
                    // under ID_REQUEST_VIEW_PHOTO.
                    Intent intent = new Intent(FlowManager.getContext(), PhotoView01Activity.class);
                    intent.putExtra("Editable", false);
                    intent.putExtra("ClockPhotoList", (Serializable)_listClockPhotoDisplay);
                    intent.putExtra("ClockPhotoIndexOfFocused", intPosition);
                    startActivityForResult(intent, ID_REQUEST_VIEW_PHOTO);
                }
            }
        }
    }

    private class BtnDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Switches the grid into delete mode.
            display(true);
        }
    }

    private class BtnCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Leaves delete mode; display discards the ticked selection.
            display(false);
        }
    }

    private class BtnDeleteSubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            //1. To verify user's action.
            dismissWaiting();
            // An empty selection only shows a prompt and stays in delete mode.
            if(_listClockPhotoDelete.size() == 0){
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt), getString(R.string.Act_Gallery_Message006), getString(R.string.Okay));
                return;
            }

            //2. To confirm to delete.
            _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

            // deletePhoto handles the stored record; removing from the display list also drops
            // unsaved photos that were never stored.
            for(ClockPhoto clockPhoto : _listClockPhotoDelete){
                _clockController.deletePhoto(clockPhoto, false);
                _listClockPhotoDisplay.remove(clockPhoto);
            }
            // The deletions run synchronously, so the progress dialog closes right after them.
            dismissWaiting();

            // Offline: the dialog's button returns to album mode and nothing is uploaded now.
            if(!Tools.networkConnected(GalleryActivity.this)){
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), getString(R.string.Prompt_NetworkUnreachable002)
                        , getString(R.string.Okay), new DialogCancelDeleteModeClickListener(), "", null);
                return;
            }

            // Recreated only if missing, so the upload always has a controller.
            if(_headViewController == null) {
                _headViewController = new HeadViewController(GalleryActivity.this);
            }
            // Sends the pending changes, then returns to album mode.
            _headViewController.uploadOfflineData();
            display(false);

        }
    }

    private class DialogCancelDeleteModeClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            // Returns to album mode after the offline notice.
            display(false);
        }
    }

    private class BtnNewclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Uri uri;
            // Makes sure some camera app can take the capture intent before any file or MediaStore
            // entry is created.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(cameraIntent.resolveActivity(getPackageManager()) == null){
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning)
                        , getString(R.string.Act_Gallery_Message012)
                        , getString(R.string.Okay));
                return;
            }

            // At most 10 photos per clock; the message names the same limit.
            if(_listClockPhotoDisplay != null && Val.PER_CLOCK_PHOTO_MAX_COUNT <= _listClockPhotoDisplay.size()){
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning)
                        , String.format(getString(R.string.Act_Gallery_Message011), String.valueOf(Val.PER_CLOCK_PHOTO_MAX_COUNT))
                        , getString(R.string.Okay));
                return;
            }

            // Millisecond timestamp name, for example "1700000000000.jpg"; it is saved in shared
            // preferences so onActivityResult can rebuild the path.
            String strPhotoName = String.format("%s.%s", System.currentTimeMillis(), EXTENSION_NAME_PHOTO);
            AppSharedPreferences.setValue(GalleryActivity.this, AppSharedPreferences.Type.PHOTO_NAME, strPhotoName);

            try {
                // From Q an empty MediaStore entry is created on external storage when it is
                // mounted, else on internal storage; onActivityResult later copies its content
                // into Val.PHOTOS_FOLDER.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    }
                    else{
                        uri = getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
                    }
                }
                else{
                    File file = new File(Val.PHOTOS_FOLDER, strPhotoName);

                    // Removes a leftover file of the same name before the camera writes.
                    if(file.exists()) {
                        file.delete();
                    }
                    // From N up to Q the file path goes through the MediaStore DATA column to get
                    // a content URI, because the platform rejects sharing a plain file URI from N
                    // on; below N a file URI is used.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    else{
                        uri = Uri.fromFile(file);
                    }
                }
                _uriPhoto = uri;

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Lets the camera app write to the given URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                //To start camera feature.
                startActivityForResult(intent, ID_REQUEST_START_CAMERA);
            }
            catch (Exception exception){
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Error)
                        , String.format(getString(R.string.Act_Gallery_Message010), exception.getMessage())
                        , getString(R.string.Okay));
            }
        }
    }

    private class BtnSaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            //1. To verify user's action.
            dismissWaiting();
            // Any earlier dialog is closed first, then a progress dialog blocks input while
            // records are saved.
            _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

            boolean boolSave = false;
            boolean boolUpload = false;
            // Saves each photo that has no id yet and notes whether any photo is still not
            // uploaded.
            for(ClockPhoto clockPhoto : _listClockPhotoDisplay){
                if(clockPhoto.id == null){
                    clockPhoto.save();
                    boolSave = true;
                }
                if(!clockPhoto.uploaded){
                    boolUpload = true;
                }
            }
            // Nothing new and everything uploaded: shows a toast and leaves.
            if(!boolSave && !boolUpload){
                dismissWaiting();
                _dialogUtil.ShowToast(getString(R.string.Act_Gallery_Message009));
                GalleryActivity.this.finish();
                return;
            }

            // Offline: the photos are already saved locally, so the dialog's button just closes
            // the screen.
            if(!Tools.networkConnected(GalleryActivity.this)){
                dismissWaiting();
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), getString(R.string.Prompt_NetworkUnreachable002)
                        , getString(R.string.Okay), new DialogFinishClickListener(), "", null);
                return;
            }

            //3. To check connectivity type.
            if(AppSharedPreferences.getValue(FlowManager.getContext(), AppSharedPreferences.Type.AUTO_UPLOAD_PHOTO).matches("0")) {
                if (Tools.getNetworkType(GalleryActivity.this) == ConnectivityManager.TYPE_MOBILE) {
                    dismissWaiting();
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), getString(R.string.Act_Gallery_Message008)
                            , getString(R.string.UploadNow), new DialogUploadClickListener()
                            , getString(R.string.UploadLater), new DialogFinishClickListener());

                    return;
                }
            }
            if(_headViewController == null) {
                _headViewController = new HeadViewController(GalleryActivity.this);
            }
            // Any other network, or automatic upload on, uploads at once and closes.
            _headViewController.uploadOfflineData();
            dismissWaiting();
            GalleryActivity.this.finish();
        }

    }

    private class DialogUploadClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            if(_headViewController == null) {
                _headViewController = new HeadViewController(GalleryActivity.this);
            }
            // Upload now: starts the upload and closes the screen.
            _headViewController.uploadOfflineData();
            GalleryActivity.this.finish();
        }
    }

    private class DialogFinishClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            // Shared by the error, offline and upload-later dialogs; it only closes the screen.
            GalleryActivity.this.finish();
        }
    }

    private class BtnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Counts in-memory photos without an id, for example two fresh captures give 2, which
            // is shown in the prompt.
            int intUnsavePhotoCount = 0;
            for(ClockPhoto clockPhoto : _listClockPhotoDisplay){
                if(clockPhoto.id == null){
                    intUnsavePhotoCount += 1;
                }
            }

            // Yes closes and drops the unsaved photos; No has no listener and keeps the screen
            // open.
            if(0 < intUnsavePhotoCount) {
                String strMessage = String.format(getString(R.string.Act_Gallery_Message007), String.valueOf(intUnsavePhotoCount));
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), strMessage
                        , getString(R.string.Yes), new DialogBackClickListener(), getString(R.string.No), null);
            }
            else{
                GalleryActivity.this.finish();
            }
        }
    }

    private class DialogBackClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            // Closes without saving; unsaved photos are discarded with the activity.
            GalleryActivity.this.finish();
        }
    }
}
