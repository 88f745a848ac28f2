/*
 * A WebView that turns JavaScript on in its settings as soon as it is built from layout
 * attributes.
 */
package com.zallador.jzwebview.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 全屏加载网页应用的WebView，开启JavaScript
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
