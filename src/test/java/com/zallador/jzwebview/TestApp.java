package com.zallador.jzwebview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the app as its manifest joins it, with the update server stood in on 127.0.0.1. */
final class TestApp {

    /** The launcher activity, its update check pointed at updateUrl before it is created. */
    static FullScreenActivity launch(String updateUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends FullScreenActivity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FullScreenActivity.class), intent);
        Field field = FullScreenActivity.class.getDeclaredField("appUpDateUrl");
        field.setAccessible(true);
        field.set(controller.get(), updateUrl);
        return controller.setup().get();
    }

    /** Launches with an update url that nothing answers. */
    static FullScreenActivity launch() throws Exception {
        return launch(deadUrl());
    }

    static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/update.json";
        }
    }

    /** A server on 127.0.0.1 answering every request with status and body. */
    static HttpServer serve(int status, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json";
    }

    /** Idles the main looper until done holds or millis pass; whether it holds. */
    static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The dialog that shows within millis, or null. */
    static Dialog awaitDialog(long millis) throws InterruptedException {
        return idleUntil(() -> ShadowDialog.getLatestDialog() != null, millis) ? ShadowDialog.getLatestDialog() : null;
    }

    private TestApp() {
    }
}
