/*
 * Opens a configured web page inside a WebView, adding the user's token and a clock class id as
 * query parameters. onCreate runs initProperties, setViews and display in that order.
 * initProperties reads the single AppSetting and User rows from the database and the
 * "TransmitData" extra. setViews wires the WebView and the back button. display either shows a
 * prompt message or loads the URL from getUrl. WebViewClient_Display hands links with other
 * schemes to other apps, shows one progress dialog while a page loads, writes back cookies when
 * loading ends, and leaves the screen on a certificate error. onDestroy releases the header
 * receiver and the dialog.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Shows the configured web page for a clock class in a WebView
 */
public class WebLinkViewActivity
    extends AppCompatActivity
{
    /**
     * Shared with WebViewClient_Display: it is created when a page starts, and dismissed when the
     * page finishes, on a certificate error and in onDestroy.
     */
    ProgressDialog _progressDialog;
    DialogUtil _dialogUtil;

    HeadViewController _headViewController;

    TextView _textMessage;
    WebView  _webViewGpsForm;

    //-- URL parameter --
    final String URL_PARAMETER_TOKEN = "MCKEY";
    /**
     * Query parameter name for the clock class id, next to the token parameter above.
     */
    final String URL_PARAMETER_COLOCK_ID = "MCID";

    //Passing data
    String _strClockClassId;
    //AppSetting
    AppSetting _appSetting;
    //User
    User _user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weblink_view);

        // display reads the fields set here and the views found in setViews, so this order is
        // needed.
        initProperties();

        setViews();

        display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases what HeadViewController registered for the header, so it does not outlive this
        // screen.
        if(_headViewController != null) {
            _headViewController.deleteRegisterReceiver();
        }

        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed here.
        if(_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    /*
     *
     * Customize the method
     *
     */
    /**
     * Intialize parts
     */
    void initProperties() {
        // querySingle gives null for an empty table, and display shows a message for a null
        // AppSetting or User instead of loading.
        _appSetting = SQLite.select().from(AppSetting.class).querySingle();
        _user = SQLite.select().from(User.class).querySingle();

        Intent intent = getIntent();
        // Null when the extra is absent; display treats null and blank alike.
        _strClockClassId = intent.getStringExtra("TransmitData");

        _dialogUtil = new DialogUtil(this);

        _headViewController = new HeadViewController(this);
    }

    /**
     * sets the format of the controls
     */
    void setViews() {
        //-------- Control module--------
        _textMessage = (TextView) findViewById(R.id.textMessage);
        _webViewGpsForm = (WebView) findViewById(R.id.webViewGpsForm);

        //-- Settings WebView --
        _webViewGpsForm.getSettings().setJavaScriptEnabled(true);
        _webViewGpsForm.setWebViewClient(new WebViewClient_Display());

        //-------- Set button events--------
        ImageView imageViewBack = (ImageView) this.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new BackClickListener());
    }

    /**
     * Trigger view
     */
    void display() {
        if(_headViewController != null)
            _headViewController.showHeadText();

        // The checks run in this order and the first match decides the message. For example, a
        // blank clock id is reported even when AppSetting is also missing.
        if(
                _strClockClassId == null ||
                        _strClockClassId.trim().length() == 0
        ) {
            _textMessage.setVisibility(View.VISIBLE);

            String strPromptMessage = getString(R.string.Act_WebLinkView_Message004);
            String strSeparator = getString(R.string.Prompt_MessageEnd);
            // The message resource is followed by the shared end-mark resource.
            _textMessage.setText(String.format("%s%s", strPromptMessage, strSeparator));

            _webViewGpsForm.setVisibility(View.GONE);
        }
        else if(_appSetting == null) {
            _textMessage.setVisibility(View.VISIBLE);

            String strPromptMessage = getString(R.string.Act_WebLinkView_Message001);
            String strSeparator = getString(R.string.Prompt_MessageEnd);
            _textMessage.setText(String.format("%s%s", strPromptMessage, strSeparator));

            _webViewGpsForm.setVisibility(View.GONE);
        }
        else if(
                _appSetting.url == null ||
                        _appSetting.url.trim().length() == 0
        ) {
            _textMessage.setVisibility(View.VISIBLE);
            // Unlike the other prompts, this message is shown without the end-mark resource.
            _textMessage.setText(getString(R.string.Act_WebLinkView_Message002));

            _webViewGpsForm.setVisibility(View.GONE);
        }
        else if(_user == null) {
            _textMessage.setVisibility(View.VISIBLE);

            String strPromptMessage = getString(R.string.Act_WebLinkView_Message003);
            String strSeparator = getString(R.string.Prompt_MessageEnd);
            _textMessage.setText(String.format("%s%s", strPromptMessage, strSeparator));

            _webViewGpsForm.setVisibility(View.GONE);
        }
        else {
            // Only this branch loads a page. The earlier checks mean the id and URL are non-blank
            // and the user is non-null, which getUrl depends on.
            _textMessage.setVisibility(View.GONE);

            _webViewGpsForm.setVisibility(View.VISIBLE);
            _webViewGpsForm.loadUrl(getUrl());
        }
    }

    /**
     * Get the URL for the specified parameter
     * @return targeted URL
     */
    private String getUrl() {
        String strReturn = null;

        // Trimming first makes the "?" tests below see the real last character.
        strReturn = _appSetting.url.trim();

        if(!strReturn.contains("?")) {
            strReturn = String.format(
                    "%s?%s=%s&%s=%s",
                    strReturn,
                    URL_PARAMETER_TOKEN,
                    _user.token,
                    URL_PARAMETER_COLOCK_ID,
                    _strClockClassId
            );
        }
        else if(strReturn.endsWith("?")) {
            strReturn = String.format(
                    "%s%s=%s&%s=%s",
                    strReturn,
                    URL_PARAMETER_TOKEN,
                    _user.token,
                    URL_PARAMETER_COLOCK_ID,
                    _strClockClassId
            );
        }
        else {
            strReturn = String.format(
                    "%s&%s=%s&%s=%s",
                    strReturn,
                    URL_PARAMETER_TOKEN,
                    _user.token,
                    URL_PARAMETER_COLOCK_ID,
                    _strClockClassId
            );
        }

        return strReturn;
    }

    /*
     *
     * Parts
     *
     */
    /**
     * Back button
     */
    private class BackClickListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            // The back icon behaves the same as the system Back key.
            onBackPressed();
        }
    }

    /**
     * WebViewClientDisplay
     */
    private class WebViewClient_Display
            extends WebViewClient
    {
        /**
         * Overrides the older String form of this callback, which is deprecated, so the warning is
         * suppressed.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String strURL) {
            // Schemes other than http and https, such as tel: or mailto:, go to another app, and
            // true stops the WebView from loading them. With no app for the scheme, the link does
            // nothing.
            if (!strURL.startsWith("http:") && !strURL.startsWith("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                }
                return true;
            }

            // False lets the WebView load http and https links itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String strUrl, Bitmap bitmapFavicon) {
            super.onPageStarted(view, strUrl, bitmapFavicon);
            // A new dialog appears only when none exists or the last one is not showing, so
            // redirects that start another page while it shows do not stack dialogs.
            if(_progressDialog == null) {
                _progressDialog = ProgressDialog.show(
                        WebLinkViewActivity.this,
                        null,
                        getString(R.string.DataLoading)
                );
            }
            else {
                if(!_progressDialog.isShowing()) {
                    _progressDialog = ProgressDialog.show(
                            WebLinkViewActivity.this,
                            null,
                            getString(R.string.DataLoading)
                    );
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String strUrl) {

            //-- Save login session data --
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookies for the loaded URL are read and written back with cookies accepted, and
            // sync asks CookieSyncManager to store them, keeping the login session for later
            // loads.
            String CookieStr = cookieManager.getCookie(strUrl);
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(strUrl, CookieStr);
            CookieSyncManager.getInstance().sync();

            super.onPageFinished(view, strUrl);

            if(_progressDialog != null) {
                // A null dialog is possible if no page start was reported before this callback.
                _progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError sslError) {
            //-- A certificate error cancels the load and returns to the previous screen --
            super.onReceivedSslError(view, sslErrorHandler, sslError);
            // The dialog is closed before leaving so it does not outlive the screen.
            if(_progressDialog != null) {
                _progressDialog.dismiss();
            }
            onBackPressed();
        }

    }

}
