/*
 * Holds the web login layout's root and its three child views, built once by inflate or bind, so
 * screen code reaches them as fields instead of looking each one up.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtefen.sdk.android.login.web.R;
import com.ixtefen.sdk.android.webview.InternalWebView;

/**
 * Binding for the web login screen's layout (activity_login_web_auth): the back and close buttons
 * and the web view.
 */
public final class LoginWebAuthBinding {
  private final LinearLayout root;

  public final TextView tvBack;

  public final TextView tvClose;

  public final InternalWebView webView;

  private LoginWebAuthBinding(final LinearLayout root, final TextView tvBack,
      final TextView tvClose, final InternalWebView webView) {
    this.root = root;
    this.tvBack = tvBack;
    this.tvClose = tvClose;
    this.webView = webView;
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place getRoot() itself, for
   * example through setContentView.
   */
  public static LoginWebAuthBinding inflate(final LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_login_web_auth, null, false));
  }

  /**
   * The root view must be a LinearLayout or the cast throws; an id missing from the layout leaves
   * its field null.
   */
  public static LoginWebAuthBinding bind(final View rootView) {
    return new LoginWebAuthBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.tv_back), rootView.findViewById(R.id.tv_close),
        rootView.findViewById(R.id.webview));
  }
}
