/*
 * Launches the app through its manifest launcher intent and checks the first screen. It expects
 * the web view to load the start URL with JavaScript on, an opaque loading page over the hidden
 * content, and a splash that hides after two seconds.
 */
package com.zallador.jzwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app from its manifest: the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsOnTheWebAppBehindLoadingAndSplash() throws Exception {
        FullScreenActivity activity = TestApp.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof APPAplication);

        WebView webView = activity.findViewById(R.id.web_filechooser);
        assertEquals("https://app.example/release/view/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        BaseLoadingLayout loadingLayout = activity.findViewById(R.id.baseLoadingLayout);
        View loading = loadingLayout.findViewById(0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(255, loading.getBackground().getAlpha());
        // The web view's parent is the content page, which stays GONE while loading covers it.
        assertEquals(View.GONE, ((View) webView.getParent()).getVisibility());

        ImageView image = activity.findViewById(R.id.image_loading);
        // The loading image is expected to become a bitmap only after main-looper work, so this
        // polls for up to 2000 ms.
        assertTrue(TestApp.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 2000));

        View splash = activity.findViewById(R.id.ll_bg);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Advances main-looper time by two seconds so the splash's delayed hide can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, splash.getVisibility());
    }
}
