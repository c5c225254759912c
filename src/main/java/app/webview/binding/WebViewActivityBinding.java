/*
 * Binds the web view screen: a RelativeLayout root holding one InternalWebView. inflate builds the
 * layout, and bind then finds the web view by ID.
 */
package app.webview.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtefen.sdk.android.webview.InternalWebView;
import com.ixtefen.sdk.android.webview.ui.R;
import views.ViewFinder;

public final class WebViewActivityBinding {
  private final RelativeLayout root;

  public final InternalWebView webView;

  private WebViewActivityBinding(final RelativeLayout root,
      final InternalWebView webView) {
    this.root = root;
    this.webView = webView;
  }

  public RelativeLayout getRoot() {
    return root;
  }

  public static WebViewActivityBinding inflate(final LayoutInflater inflater) {
    // With a null parent the inflated root is not attached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  public static WebViewActivityBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing attachToParent true requires a non-null parent, since addView is called on it.
    final View root = inflater.inflate(R.layout.garena_sdk_activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebViewActivityBinding bind(final View rootView) {
    // Leaves the block with the ID of the missing child view.
    int id;
    missingId: {
      id = R.id.web_view;
      // Only one child is required; if it is absent, the thrown message names the web_view
      // resource.
      final InternalWebView webView = ViewFinder.findViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, otherwise this cast throws ClassCastException.
      return new WebViewActivityBinding((RelativeLayout) rootView, webView);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
