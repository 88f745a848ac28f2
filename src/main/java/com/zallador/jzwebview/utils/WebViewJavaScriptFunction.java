/*
 * Single-method callback that receives a string tag from its caller.
 */
package com.zallador.jzwebview.utils;

public interface WebViewJavaScriptFunction {

	public void onJsFunctionCalled(String tag);

}
