/*
 * Single-method callback interface that passes one String tag to its implementer.
 */
package com.wellator.streetmap.utils;

public interface WebViewJavaScriptFunction {

    public void onJsFunctionCalled(String tag);

}
