/*
 * Fetches the update descriptor on a new background thread and passes the result to a callback.
 * The body is read fully into memory, decoded as UTF-8 and parsed by Gson into UpDateInfo. A
 * network failure or a non-200 status calls onError with one message, and a parse failure calls it
 * with another. Both callbacks run on the worker thread, not on the caller's thread.
 */
package com.zallador.jzwebview;

import com.google.gson.Gson;
import com.zallador.jzwebview.javaBean.UpDateInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * 版本更新逻辑，使用Google提供的Gson解析服务端返回json数据
 *
 */

public class UpDate {
    public static void starUpdate(final String upUrl,final UpDateCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //请求网络数据，成功则解析，失败则执行接口回调
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(upUrl);
                    connection = (HttpURLConnection)url.openConnection();
                    // Each timeout is 5 seconds; running past it throws an IOException, which ends
                    // in onError.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int responseCode = connection.getResponseCode();
                    // A non-200 response is a failed request and goes to onError.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + responseCode);
                    }
                    try (InputStream inputStream = connection.getInputStream()) {
                        byte[] bys = new byte[1024];
                        int len;
                        while ((len = inputStream.read(bys)) != -1) {
                            body.write(bys, 0, len);
                        }
                    }
                } catch (IOException e) {
                    callback.onError(e,"数据错误");
                    // Returning here means the parse step never runs after a network error.
                    return;
                } finally {
                    // The stream is closed above; the connection is released on success and failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                try {
                    // The whole body is decoded at once, so no UTF-8 character is split.
                    String resultStr = body.toString("UTF-8");
                    Gson gson=new Gson();
                    // Gson returns null for an empty body, so onSucc can receive null.
                    UpDateInfo update = gson.fromJson(resultStr, UpDateInfo.class);
                    callback.onSucc(update);
                } catch (Exception e){
                    // An exception thrown inside onSucc is also caught here and reported as a
                    // parse error.
                    callback.onError(e,"Json 解析错误！");
                }
            }
        }).start();

    }

    public interface UpDateCallback {
        void onSucc(UpDateInfo updateInfo);//请求并解析成功，执行接口回调
        void onError(Exception e,String msg);//请求或解析失败，执行接口回调
    }
}
