/*
 * Shows a web page whose address and title come as "url" and "title" intent extras, in a WebView
 * under its own header. initWebView and initViewBind must both run before toUrl, which loads into
 * the view and sets the title text. A progress dialog opened by toUrl is dismissed once loading
 * reaches 90 percent, and geolocation requests from pages are answered through a dialog. indexUrl
 * is kept so the header back arrow and the hardware back key can choose between closing the screen
 * and stepping back in history.
 */
package com.hg.shuke.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hg.shuke.R;
import com.hg.shuke.utils.DialogUtils;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

import java.io.File;

public class WebActivity extends AppCompatActivity {
    private static final String TAG = "WebActivity";
    /**
     * The URL this screen opened with.
     */
    private String indexUrl = "";

    /**
     * Appended to the files directory path with no separator; initWebView and clearWebViewCache
     * build the identical path, so they must change together.
     */
    private static final String APP_CACAHE_DIRNAME = "la_traver";
    private WebView webView;
    private TextView webTitle;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        StatusBarUtil.setTransparentForWindow(WebActivity.this);
        StatusBarUtil.setDarkMode(WebActivity.this);
        initWebView();
        initViewBind();
        initEvent();

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        toUrl(url, title);

    }

    private void initEvent() {
        back.setOnClickListener((View view) -> {
            // Back closes on the starting URL, or when there is no history to step back through,
            // as after a redirect of the starting URL; otherwise it steps back.
            if (webView.getUrl().equals(indexUrl) || !webView.canGoBack()) {
                finish();
            } else {
                webView.goBack();
            }
        });
    }

    private void initViewBind() {
        webTitle = findViewById(R.id.web_title);
        back = findViewById(R.id.back);


        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        View top = findViewById(R.id.top);
        top.setPadding(0, statusBarHeight, 0, 0);
    }

    private void toUrl(String url, String title) {
        // Set before loading, because both back handlers compare the current URL against it.
        indexUrl = url;
        webView.loadUrl(indexUrl);
        webTitle.setText(title);

        DialogUtils.showProgressDialog(WebActivity.this, "加载中", null);
    }

    private void initWebView() {

        this.webView = findViewById(R.id.webView);
        //支持javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //加载一个网页
        webView.loadUrl(indexUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Dismisses at 90 rather than 100, so the dialog closes before the last resources
                // finish; later progress calls dismiss again.
                if (newProgress >= 90) {
                    DialogUtils.dismissProgressDialog();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allow, deny and cancel each answer the callback, so the page gets a reply
                // however the dialog closes; retain is false, so the answer is not remembered for
                // later requests.
                new AlertDialog.Builder(WebActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                        .show();
            }
        });


        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        String dir = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        // 设置数据库缓存路径
        webView.getSettings().setDatabasePath(dir);

        // Geolocation permission data is kept in the app's private "database" directory.
        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dbPath);

    }

    /**
     * Deletes the WebView database files and both cache directories; a failure while deleting the
     * databases is printed and the directory cleanup still runs.
     */
    public void clearWebViewCache() {


        //清理Webview缓存数据库
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 递归删除 文件/文件夹
     *
     * @param file
     */
    public void deleteFile(File file) {

        Log.i(TAG, "delete file path=" + file.getAbsolutePath());

        // Depth-first: a directory's children are removed before the directory itself, since a
        // non-empty directory cannot be deleted.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // Unlike the header arrow, this closes whenever the current URL begins with the start
            // URL, so the start URL plus a fragment or query also closes; otherwise it goes back
            // without checking canGoBack.
            if (webView.getUrl().indexOf(indexUrl) == 0) {
                finish();
            } else {
                webView.goBack();
            }
            // Returning true consumes the back key, so super is not called for it and its default
            // handling does not run.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
