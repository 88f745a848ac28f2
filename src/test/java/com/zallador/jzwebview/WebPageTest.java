/*
 * Drives the activity's WebViewClient and download listener directly, as the web engine would. It
 * then checks the results on the loading layout, on started intents, on toasts and on the
 * finishing state. Each test starts from a fresh launch whose update check points at a port
 * nothing answers. Pages are read by the layout's child ids 0 loading, 1 retry, 2 content.
 */
package com.zallador.jzwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web page's jobs, driven as the web engine would drive the activity's client. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String START_URL = "https://app.example/release/view/index.html";

    private FullScreenActivity activity;
    private WebView webView;
    private WebViewClient client;
    private BaseLoadingLayout loadingLayout;

    @Before
    public void launch() throws Exception {
        activity = TestApp.launch();
        webView = activity.findViewById(R.id.web_filechooser);
        client = shadowOf(webView).getWebViewClient();
        loadingLayout = activity.findViewById(R.id.baseLoadingLayout);
    }

    private int visibility(int page) {
        return loadingLayout.findViewById(page).getVisibility();
    }

    @Test
    public void pageStatesAndRetry() {
        // A finish with no error before it shows the content and hides loading.
        client.onPageFinished(webView, START_URL);
        assertEquals(View.VISIBLE, visibility(2));
        assertEquals(View.GONE, visibility(0));

        // An error reported before the finish makes that finish show retry instead of content.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", START_URL);
        client.onPageFinished(webView, START_URL);
        assertEquals(View.VISIBLE, visibility(1));
        assertEquals(View.GONE, visibility(2));

        // Loading another URL first shows that retry reloads the start URL, not the last one
        // loaded, behind an opaque loading page.
        webView.loadUrl("https://app.example/other.html");
        loadingLayout.findViewById(1).performClick();
        assertEquals(View.VISIBLE, visibility(0));
        assertEquals(255, loadingLayout.findViewById(0).getBackground().getAlpha());
        assertEquals(START_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void otherSchemesGoToTheAppThatHandlesThem() {
        String link = "market://details?id=com.example.app";
        // No activity resolves the market link yet, so the client lets the web view handle it and
        // starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, link));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.DetailsActivity";
        // Registers a browsable VIEW handler for the link, after which the client should take the
        // URL and start that handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, store);

        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());

        // Plain https links stay in the web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadsGoToAnotherAppAndKeepThePage() {
        client.onPageFinished(webView, START_URL);
        String file = "https://app.example/files/report.pdf";
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/pdf", 1024);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(file), started.getData());

        // The error that follows for the downloaded URL is expected not to switch the page to
        // retry.
        client.onReceivedError(webView, WebViewClient.ERROR_UNKNOWN, "aborted", file);
        assertEquals(View.VISIBLE, visibility(2));
        assertEquals(View.GONE, visibility(1));

        // A download that no installed app can view leaves the page as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(webView).getDownloadListener().onDownloadStart("blob:https://app.example/1", "agent", "attachment", "text/csv", 16);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, visibility(2));
    }

    /**
     * Sends a full key press, down then up at the same time, through the activity as a device
     * would.
     */
    private void press(int keyCode) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    @Test
    public void backStepsThroughHistoryThenNeedsASecondPress() {
        // Two history entries let the first back press go back in the web view instead of asking
        // to exit.
        shadowOf(webView).pushEntryToHistory(START_URL);
        shadowOf(webView).pushEntryToHistory("https://app.example/next.html");
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        // The second back press is expected to show the exit toast and keep the activity; a third
        // one finishes it.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("再点按退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherKeysDoNotAskToExit() {
        // A non-back key must not start the exit prompt, so the following back press is still the
        // first and only warns.
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertNull(ShadowToast.getLatestToast());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("再点按退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
