package com.ixtefen.unity.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps a web view's status (IsLoading, Url) up to date while pages load. When a page finishes it
 * runs the scripts queued while the view was opening and ends a deferred display. Subclasses
 * supply the status, the parent, the activity, logging and script execution.
 */
public abstract class UnityWebViewClient extends WebViewClient {
    protected final int _webViewId;

    public UnityWebViewClient(int webViewId) {
        _webViewId = webViewId;
    }

    protected abstract void Log(String message);

    protected abstract void LogExtra(String message);

    protected abstract void Log(String message, Throwable ex);

    protected abstract void LogExtra(String message, Throwable ex);

    protected abstract ViewGroup getWebViewParent();

    protected abstract Activity getWebViewActivity();

    protected abstract WebViewStatus getStatus();

    protected abstract void setStatus(WebViewStatus status);

    protected abstract void runJavaScript(JavaScriptInvoke invoke);

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogExtra("@onPageStarted(): " + url);
        WebViewStatus status = getStatus();
        if (status == null) {
            return;
        }
        status.IsLoading = true;
        status.Url = url;
        setStatus(status);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogExtra("@onPageFinished(): " + url);
        WebViewStatus status = getStatus();
        if (status == null) {
            return;
        }
        status.IsLoading = false;
        status.Url = url;

        // Scripts queued while the view was opening run once, in the order they came.
        while (true) {
            JavaScriptInvoke invoke;
            synchronized (status.PendingJavaScriptInvokes) {
                invoke = status.PendingJavaScriptInvokes.pollFirst();
            }
            if (invoke == null) break;
            runJavaScript(invoke);
        }

        // A deferred view appears now, unless hide was called meanwhile; show does it later then.
        if (status.DeferringDisplay) {
            status.DeferringDisplay = false;
            if (!status.Hiding && getWebViewActivity() != null) {
                try {
                    getWebViewParent().setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    view.requestFocus();
                } catch (Throwable ex) {
                    Log("@onPageFinished()", ex);
                }
            }
        }
        setStatus(status);
    }
}
