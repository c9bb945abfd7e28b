/*
 * Shows the clock fill-in web page for the stored user inside a WebView and closes itself when the
 * page signals cancel or fails to load. onCreate reads the single User and AppSetting rows and
 * builds the page address from the server URL, the user's token and the device locale. It then
 * wires the WebView clients and the back button and loads the page. DisplayWebViewClient keeps a
 * progress dialog up while a page loads and sends non-web links out of the app. Both clients share
 * _boolMessageDispalyed, so an HTTP error or, before Android M, an error-looking title shows the
 * failure toast and finishes the activity at most once.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Locale;

public class ActivityFillClock extends AppCompatActivity {
    // 畫面物件
    WebView _webviewDisplay;

    User _user;

    String _strUrlFillApply;

    AppSetting _appSetting;

    HeadViewController _headViewController;

    ProgressDialog _progressDialog;

    /**
     * Filled in order with the server base URL, the user's token and the locale tag; the server
     * URL sits directly before "Clock/", so it must carry its own trailing slash for the path to
     * join.
     */
    final String URL_FILL_APPLY = "%sClock/FillApplyMobile?Id=%s&lang=%s";

    // 使用者取消的管理路徑
    final String URL_CANCEL = "mondaycheck://?action=cancel";

    /**
     * Set once the load-failure toast has been shown, so later HTTP errors or error titles do not
     * toast or finish again.
     */
    boolean _boolMessageDispalyed;

    /**
     * On API 21 and up, HTTP errors for request URLs ending in this name are ignored, so a missing
     * site icon does not count as a page failure.
     */
    final String KEY_EXCLUDE = "favicon.ico";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fillclock);

        // 初始化屬性
        initProperties();

        // 畫面初始化
        setViews();

        // 執行提示
        display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消註冊監聽
        if (_headViewController != null) {
            // Releases what the HeadViewController created in setViews registered; skipped when
            // onCreate did not get that far.
            _headViewController.deleteRegisterReceiver();
        }

        if (_progressDialog != null) {
            // Keeps a dialog opened by onPageStarted from outliving the activity window.
            _progressDialog.dismiss();
        }
    }

    void initProperties() {
        // A stored User is a precondition: its token goes into the page address just below.
        _user = SQLite.select().from(User.class).querySingle();

        Locale locale = Locale.getDefault();
        // Builds a tag such as "en_US" from language "en" and country "US"; with no country set it
        // ends in a bare underscore, e.g. "en_".
        String strLocaleLanguage = String.format("%s_%s", locale.getLanguage(), locale.getCountry());

        // Example: with locale en_US the address ends in "Clock/FillApplyMobile?Id=" followed by
        // the token and "&lang=en_US".
        _strUrlFillApply = String.format(URL_FILL_APPLY, Val.getServerURL(this), _user.token, strLocaleLanguage);

        _boolMessageDispalyed = false;

        _appSetting = SQLite.select().from(AppSetting.class).querySingle();

        // 畫面物件
        _webviewDisplay = (WebView) this.findViewById(R.id.webviewDisplay);
    }

    void setViews() {
        _webviewDisplay.getSettings().setJavaScriptEnabled(true);
        _webviewDisplay.setWebViewClient(new DisplayWebViewClient());
        // The chrome client is what checks page titles for errors on versions before M.
        _webviewDisplay.setWebChromeClient(new DisplayWebChromeClient());

        ImageView imageViewBack = (ImageView) this.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new BackClickListener());

        // 註冊監聽
        _headViewController = new HeadViewController(this);
    }

    void display() {
        // 行頭文字顯示
        if (_headViewController != null) {
            _headViewController.showHeadText();
        }

        // Starts the first load; from here the WebView client drives the progress dialog and the
        // error handling.
        _webviewDisplay.loadUrl(_strUrlFillApply);
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class DisplayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // false lets the WebView load http and https links itself; true means the URL was
            // handled here.
            boolean boolDispatch = false;
            // An exact match on the cancel URL ends the activity.
            if ((url.equals(URL_CANCEL))) {
                //操作結束呼叫原程式
                finish();
            } else if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                // 非 http:, https: 路徑則交由外圍程式處理
                Intent intentSite = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Other schemes are opened by whichever app handles them and are never loaded in
                // this WebView. With no such app the link does nothing.
                try {
                    startActivity(intentSite);
                } catch (ActivityNotFoundException exception) {
                }

                // Returning true keeps the WebView from loading the non-web URL, whether or not an
                // app accepted it.
                boolDispatch = true;
            }

            return boolDispatch;
        }

        @Override
        public void onPageStarted(WebView webView, String strUrl, Bitmap bitmapFavicon ) {
            super.onPageStarted(webView, strUrl, bitmapFavicon);
            String strMessage;
            // A new dialog is shown only when none exists or the last one is no longer showing, so
            // several page starts during one load do not stack dialogs.
            if (_progressDialog == null) {
                strMessage = ActivityFillClock.this.getString(R.string.DataLoading);
                _progressDialog = ProgressDialog.show(ActivityFillClock.this, null, strMessage);
            } else if (! _progressDialog.isShowing()) {
                strMessage = ActivityFillClock.this.getString(R.string.DataLoading);
                _progressDialog = ProgressDialog.show(ActivityFillClock.this, null, strMessage);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager myCookieManager = CookieManager.getInstance();
            // Reads the cookies held for the finished page and writes them back with cookies
            // accepted, then sync flushes the cookie store so they persist.
            String cookie = myCookieManager.getCookie(url);  // cookie get
            myCookieManager.setAcceptCookie(true);
            myCookieManager.setCookie(url, cookie);          // cookie set
            CookieSyncManager.getInstance().sync();          // cookie synchronize
            super.onPageFinished(view, url);

            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webReq, WebResourceResponse webRes) {
            String strURL;
            boolean boolDisplay = false;

            // Only the first qualifying error acts; the flag is set before the toast so later
            // callbacks do nothing.
            if (! _boolMessageDispalyed) {
                // The request URL is read only on Lollipop and up; on older versions every HTTP
                // error counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    strURL = webReq.getUrl().toString();
                    if (! strURL.endsWith(KEY_EXCLUDE)) {
                        _boolMessageDispalyed = true;
                        boolDisplay = true;
                    }
                } else {
                    _boolMessageDispalyed = true;
                    boolDisplay = true;
                }
                if (boolDisplay) {
                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }

                    Toast.makeText(ActivityFillClock.this, getString(R.string.Act_FillClock_Message003), Toast.LENGTH_LONG).show();
                    // Ends the activity after any HTTP error except one for the favicon, e.g. a
                    // 500 on the main page.
                    finish();
                }
            }
        }
    }

    private class DisplayWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Below Android M, load errors are detected from the page title instead; a title such
            // as "404 Not Found" or one containing "Error" triggers it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 舊版本以頁面標題判斷載入錯誤
                if (title.contains("404")||title.contains("500")||title.contains("Error")
                    ||title.contains(getString(R.string.Act_FillClock_Message001))
                    ||title.contains(getString(R.string.Act_FillClock_Message002))) {
                    // Shares the flag with onReceivedHttpError, so at most one toast and finish
                    // happen across both paths.
                    if (! _boolMessageDispalyed) {
                        _boolMessageDispalyed = true;

                        if (_progressDialog != null) {
                            _progressDialog.dismiss();
                        }

                        Toast.makeText(ActivityFillClock.this, getString(R.string.Act_FillClock_Message003), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        }
    }
}
