/*
 * Shows a company web page inside a WebView and adds the user's token to the address as a query
 * parameter. onCreate reads the single stored setting row and user row and wires the views.
 * display then either shows a message naming what is missing or loads the built address. The
 * nested WebViewClient hands non-web schemes to other apps and covers each page load with one
 * shared progress dialog. It also writes cookies back after each page and, on a certificate error,
 * offers only a way to cancel and leave.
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

public class CompanyLinkActivity extends AppCompatActivity {
    WebView _webViewGpsForm;
    AppSetting _appSetting;
    User _user;
    DialogUtil _dialogUtil;
    HeadViewController _headViewController;
    /**
     * Shared by onPageStarted, onPageFinished and onDestroy; a new dialog replaces it only when
     * none is currently showing.
     */
    ProgressDialog _progressDialog;
    /**
     * Query parameter name under which getUrl appends the user's token.
     */
    final String URL_PARAMETER_TOKEN = "MCKEY";
    TextView _textMessage;

    /**
     * Order matters: setViews and display use the views and rows that initProperties fills in.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_company_link);
        initProperties();
        setViews();
        display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_headViewController != null) {
            //Release BroadcaseReceiver.
            _headViewController.deleteRegisterReceiver();
        }
        // A page still loading when the activity closes leaves the dialog open; dismissing it here
        // keeps it from outliving its window.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    void initProperties() {
        // querySingle yields one row, or null when the table is empty; display checks both results
        // for null before getUrl reads them.
        _appSetting = SQLite
                .select()
                .from(AppSetting.class)
                .querySingle();
        _user = SQLite
                .select()
                .from(User.class)
                .querySingle();
        _dialogUtil = new DialogUtil(this);
        _headViewController = new HeadViewController(this);

        _textMessage = (TextView) findViewById(R.id.textMessage);
        _webViewGpsForm = (WebView) findViewById(R.id.webViewGpsForm);
    }

    void setViews() {
        // The client must be in place before display calls loadUrl, so that every navigation,
        // including the first, passes through it.
        _webViewGpsForm.getSettings().setJavaScriptEnabled(true);
        _webViewGpsForm.setWebViewClient(new WebViewClient_Display());

        //Back button.
        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new BackClickListener());
    }

    void display() {
        if (_headViewController != null) {
            _headViewController.showHeadText();
        }
        // Checks run in order and the first missing piece wins: no setting row, then a null or
        // blank company link, then no user row. Only when all three are present is the WebView
        // shown and loaded.
        if (_appSetting == null) {
            _textMessage.setVisibility(View.VISIBLE);
            _textMessage.setText(String.format("%s%s", getString(R.string.Act_WebLinkView_Message001), getString(R.string.Prompt_MessageEnd)));
            _webViewGpsForm.setVisibility(View.GONE);
        } else if (_appSetting.companyLink == null || _appSetting.companyLink.trim().length() == 0) {
            _textMessage.setVisibility(View.VISIBLE);
            _textMessage.setText(getString(R.string.Act_WebLinkView_Message002));
            _webViewGpsForm.setVisibility(View.GONE);
        } else if (_user == null) {
            _textMessage.setVisibility(View.VISIBLE);
            _textMessage.setText(String.format("%s%s", getString(R.string.Act_WebLinkView_Message003), getString(R.string.Prompt_MessageEnd)));
            _webViewGpsForm.setVisibility(View.GONE);
        } else {
            _textMessage.setVisibility(View.GONE);
            _webViewGpsForm.setVisibility(View.VISIBLE);
            _webViewGpsForm.loadUrl(getUrl());
        }
    }

    private String getUrl() {
        String strUrl = _appSetting.companyLink.trim();
        if (!strUrl.contains("?")) {
            strUrl = String.format("%s?%s=%s", strUrl, URL_PARAMETER_TOKEN, _user.token);
        } else if (strUrl.endsWith("?")) {
            strUrl = String.format("%s%s=%s", strUrl, URL_PARAMETER_TOKEN, _user.token);
        } else {
            strUrl = String.format("%s&%s=%s", strUrl, URL_PARAMETER_TOKEN, _user.token);
        }

        return strUrl;
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    private class WebViewClient_Display extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String strURL) {
            // False lets the WebView load the address itself; true tells it the link was dealt
            // with here.
            boolean result = false;

            // Any scheme other than http and https, such as tel: or mailto:, is handed to an app
            // that can view it. The WebView is told not to load it even when no app is found.
            if (!strURL.startsWith("http:") && !strURL.startsWith("https:")) {
                //Jump in them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    // No installed app takes this scheme: the link does nothing.
                }
                result = true;
            }

            return result;
        }

        @Override
        public void onPageStarted(WebView view, String strUrl, Bitmap bitmapFavicon) {
            super.onPageStarted(view, strUrl, bitmapFavicon);

            // Redirects can start a new load while a dialog is up; a new one opens only when none
            // exists or the last was dismissed, so dialogs do not stack.
            if (_progressDialog == null) {
                _progressDialog = ProgressDialog.show(CompanyLinkActivity.this, null, getString(R.string.DataLoading));
            } else if (!_progressDialog.isShowing()) {
                _progressDialog = ProgressDialog.show(CompanyLinkActivity.this, null, getString(R.string.DataLoading));
            }
        }

        @Override
        public void onPageFinished(WebView view, String strUrl) {
            //Reset cookie.
            CookieManager cookieManager = CookieManager.getInstance();
            // Reads back the cookies stored for the finished page and sets them again with
            // acceptance switched on; sync then flushes the cookie store.
            String CookieStr = cookieManager.getCookie(strUrl);
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(strUrl, CookieStr);
            CookieSyncManager.getInstance().sync();
            super.onPageFinished(view, strUrl);

            // Closes the dialog that onPageStarted opened for this load.
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError sslError) {
            // The load waits on the handler; pressing Cancel resolves it by cancelling the load
            // and then closing the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(CompanyLinkActivity.this);
            builder.setTitle(getString(R.string.MessageTitle_Warning));
            builder.setMessage(getString(R.string.Act_CompanyLink_Message001));

            // No way on past an invalid certificate: the address carries the user token.
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int intButton) {
                    sslErrorHandler.cancel();
                    onBackPressed();
                }
            });

            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
