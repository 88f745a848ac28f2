/*
 * Exercises the update check from two sides. Launching the activity against a local HTTP server
 * shows whether the update dialog appears and how it behaves. Calling UpDate.starUpdate directly
 * shows what its callback receives for good, failed and malformed replies. The server is kept in a
 * field so that the After method stops it, and the parcel test checks that UpDateInfo round-trips.
 */
package com.zallador.jzwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zallador.jzwebview.javaBean.UpDateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The update check against a stand-in update server on 127.0.0.1, and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Update reply with versionCode 2, which the dialog test expects to count as newer than the
     * installed build.
     */
    private static final String NEWER =
            "{\"versionName\":\"2.0\",\"versionCode\":2,\"content\":\"修复了若干问题\",\"url\":\"https://app.example/app-2.0.apk\"}";

    private HttpServer server;
    private FullScreenActivity activity;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Launches with the given update URL, runs two seconds of main-looper time past the start
     * screen, then idles until a dialog shows or waitMillis pass; null means none showed.
     */
    private Dialog checkAfterStart(String updateUrl, long waitMillis) throws Exception {
        activity = TestApp.launch(updateUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return TestApp.awaitDialog(waitMillis);
    }

    @Test
    public void newerVersionShowsTheDialogWhichOnlyItsButtonsClose() throws Exception {
        server = TestApp.serve(200, NEWER);
        Dialog dialog = checkAfterStart(TestApp.url(server), 5000);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        // The dialog window is expected to be 100 px narrower than the screen.
        assertEquals(APPAplication.getSrceenWidth() - 100, dialog.getWindow().getAttributes().width);

        // Neither a back press nor a touch outside may close the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0);
        dialog.onTouchEvent(outside);
        assertTrue(dialog.isShowing());

        // Download opens the apk URL in another app through ACTION_VIEW and leaves the dialog up.
        dialog.findViewById(R.id.tv_download).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://app.example/app-2.0.apk"), started.getData());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noDialogWhenNotNewerOrUnreachable() throws Exception {
        // With versionCode 1 no dialog is expected, so a reply of 1 does not count as newer; the
        // dead URL checks that an unreachable server also shows nothing.
        server = TestApp.serve(200, NEWER.replace("\"versionCode\":2", "\"versionCode\":1"));
        assertNull(checkAfterStart(TestApp.url(server), 1000));
        assertNull(checkAfterStart(TestApp.deadUrl(), 1000));
    }

    /** What UpDate.starUpdate hands its callback. */
    private static class Reply implements UpDate.UpDateCallback {
        /**
         * Counted down by whichever callback fires first; Reply.of fails the test if neither fires
         * within 10 seconds.
         */
        final CountDownLatch done = new CountDownLatch(1);
        UpDateInfo info;
        String error;

        @Override
        public void onSucc(UpDateInfo updateInfo) {
            info = updateInfo;
            done.countDown();
        }

        @Override
        public void onError(Exception e, String msg) {
            error = msg;
            done.countDown();
        }

        static Reply of(String url) throws InterruptedException {
            Reply reply = new Reply();
            UpDate.starUpdate(url, reply);
            assertTrue(reply.done.await(10, TimeUnit.SECONDS));
            return reply;
        }
    }

    @Test
    public void starUpdateParsesTheWholeReplyAsUtf8() throws Exception {
        StringBuilder notes = new StringBuilder();
        // 200 copies of four CJK characters make 800 characters, 2400 bytes in UTF-8, so the notes
        // only survive intact if the whole body is read and decoded as UTF-8.
        for (int i = 0; i < 200; i++) {
            notes.append("更新说明");
        }
        server = TestApp.serve(200, NEWER.replace("修复了若干问题", notes));
        Reply reply = Reply.of(TestApp.url(server));
        assertNull(reply.error);
        assertEquals("2.0", reply.info.versionName);
        assertEquals(2, reply.info.versionCode);
        assertEquals(notes.toString(), reply.info.content);
        assertEquals("https://app.example/app-2.0.apk", reply.info.url);
    }

    @Test
    public void starUpdateReportsFailedRequestsAndBadJson() throws Exception {
        // An unreachable server and an HTTP 500 are both expected to report the same data error
        // message.
        assertEquals("数据错误", Reply.of(TestApp.deadUrl()).error);
        server = TestApp.serve(500, NEWER);
        assertEquals("数据错误", Reply.of(TestApp.url(server)).error);
        // Stops the 500 server before the field is overwritten, since the After method only stops
        // the last one.
        server.stop(0);
        server = TestApp.serve(200, "<html>not json</html>");
        Reply bad = Reply.of(TestApp.url(server));
        assertEquals("Json 解析错误！", bad.error);
        assertNull(bad.info);
    }

    @Test
    public void updateInfoSurvivesAParcel() {
        UpDateInfo info = new UpDateInfo();
        info.versionName = "2.0";
        info.versionCode = 2;
        info.content = "修复了若干问题";
        info.url = "https://app.example/app-2.0.apk";
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        UpDateInfo copy = UpDateInfo.CREATOR.createFromParcel(parcel);
        assertEquals(info.versionName, copy.versionName);
        assertEquals(info.versionCode, copy.versionCode);
        assertEquals(info.content, copy.content);
        assertEquals(info.url, copy.url);
    }
}
