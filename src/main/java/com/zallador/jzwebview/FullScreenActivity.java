/*
 * Hosts a full-screen X5WebView inside a BaseLoadingLayout and switches between the loading, retry
 * and content pages from WebViewClient callbacks. onCreate adds the web layout as the content
 * child, starts loading the fixed page and shows the loading page. isError and isDownload pass
 * state between onReceivedError and onPageFinished, so a failed load stays on the retry page and a
 * download does not trigger it. Two seconds after creation the ll_bg view is hidden and an update
 * check runs. Back first steps through web history, then needs a second press within 1.5 seconds
 * to exit.
 */
package com.zallador.jzwebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallador.jzwebview.javaBean.UpDateInfo;
import com.zallador.jzwebview.utils.APKVersionCodeUtils;
import com.zallador.jzwebview.utils.UpdateWindow;
import com.zallador.jzwebview.utils.X5WebView;

import java.util.List;

public class FullScreenActivity extends Activity {


    private final String url = "https://app.example/release/view/index.html";

    private String appUpDateUrl ="https://cdn.example/h5/update.json";
    private X5WebView webView;
    private boolean isError=false;
    private boolean isDownload=false;
    private LinearLayout ll_box;
    private boolean isFirst=true;
    private BaseLoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filechooser_layout);
        // From Lollipop the layout extends under a transparent status bar; on KitKat only a
        // translucent status bar can be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |  View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        loadingLayout = findViewById(R.id.baseLoadingLayout);

        View  v= getLayoutInflater().inflate(R.layout.webview_layout, null, false);

        // The inflated web layout becomes the content child of loadingLayout, so it is the view
        // shown by showContent.
        loadingLayout.addView(v);

        webView =findViewById(R.id.web_filechooser);
         ll_box = findViewById(R.id.ll_bg);
        webView.loadUrl(url);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        loadingLayout.showLoading(false);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The flag makes onReceivedError skip the retry page while a download link is
                // handled; onPageFinished clears it.
                isDownload =true;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can view this url; the page stays as it is.
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Schemes that an installed app can open are handed to that app and the WebView
                // does not load them.
                if(openApp(url)){
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, FullScreenActivity.this.url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(isDownload){
                    isDownload=false;

                }
                // An error during this load has already shown the retry page, so content is not
                // shown; the flag is then cleared for the next load.
                if(!isError){
                    loadingLayout.showContent();
                }
                isError=false;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if(isDownload){
                    return;
                }

              loadingLayout.showRetry();
                isError=true;
            }

        });

        loadingLayout.setOnRetryClickListener(retryView -> {
            webView.loadUrl(url);
        });

        // isFirst starts true for each new instance, so the delayed step runs once per onCreate.
        if(isFirst){
            isFirst=false;

            // The Handler is created on the main thread in onCreate, so the delayed view change
            // runs on the UI thread.
            new Handler().postDelayed(() -> {
                ll_box.setVisibility(View.GONE);
                checkUpDate();
            },2000);


        }


    }


    private boolean openApp(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                Uri parse = Uri.parse(url);
                String host = parse.getHost();
                String scheme = parse.getScheme();
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                    Intent view = new Intent(Intent.ACTION_VIEW, parse);
                    view.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector makes the intent resolve only by its
                    // action, category and data.
                    view.setComponent(null);
                    view.setSelector(null);
                    if (isInstall(this, view)) {
                        startActivity(view);
                        return true;
                    }
                }
            }
        } catch (Exception e) {


        }
        return false;
    }


    private boolean isInstall(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
        // startActivity needs for an implicit intent.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infoList.size() > 0) {
            return true;
        }
        return false;
    }


    private void checkUpDate() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Both callbacks run on UpDate's worker thread, which is why showDialog posts to the UI
        // thread.
        UpDate.starUpdate(appUpDateUrl, new UpDate.UpDateCallback() {
            @Override
            public void onSucc(UpDateInfo updateInfo) {
                int versionCode = APKVersionCodeUtils.getVersionCode(FullScreenActivity.this);
                // For example, installed code 3 and server code 4 opens the dialog; an equal or
                // lower code, or an onError, does nothing.
                if (versionCode < updateInfo.versionCode) {
                    //更新，显示更新弹窗
                    showDialog(updateInfo, true);
                }
            }

            @Override
            public void onError(Exception e, String msg) {

            }
        });
    }

    private void showDialog(UpDateInfo updateInfo, boolean isMustUpdate) {
        runOnUiThread(() -> {
            // The activity may have finished while the request ran, so its state is checked again
            // on the UI thread.
            if (isFinishing() || isDestroyed() || !isMustUpdate) {
                return;
            }
            UpdateWindow updateWindow = new UpdateWindow();
            updateWindow.createAuthorityDialog(FullScreenActivity.this, updateInfo).show();
        });

    }



    // 返回键优先让网页后退，1.5秒内连续按键才退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // For example, a press at 10000 ms after one at 9000 ms is 1000 apart, under 1500, so the
        // activity exits; at 11600 ms the gap is 2600, so only the toast shows and that time is
        // stored.
        long currentTime = System.currentTimeMillis();
        // A second back press within 1500 ms falls through to the default handling.
        if ((currentTime - oldTime) < 1500f)
            return super.onKeyDown(keyCode, event);
        else
            oldTime = currentTime;
        Toast.makeText(this, "再点按退出！", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Holds the time of the last back press that showed the toast; starting at 0 means the first
     * press always shows it.
     */
    private long oldTime = 0;
}
