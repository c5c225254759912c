/*
 * Binds the in-app web view screen: a RelativeLayout root holding an InternalWebView, a
 * LinearLayout bar, five image buttons and a Space. inflate creates the tree and hands it to bind.
 * bind resolves the eight views by id in a fixed order and passes them, with the cast root, to the
 * private constructor.
 */
package com.ixtefen.sdk.android.webview.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.webview.InternalWebView;
import com.ixtefen.sdk.android.webview.ui.R;

/**
 * Holds the views of com_ixtefen_sdk_android_activity_webview. All fields are non-null, because
 * bind fails at the first view it cannot find.
 */
public final class ComGarenaSdkAndroidActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomNavBar;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnBrowser;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnRefresh;

  /**
   * The space between the refresh and browser buttons.
   */
  @NonNull
  public final Space spaceBetweenRefreshAndBrowserBtn;

  /**
   * Typed as the SDK's InternalWebView, so the web_view id must resolve to that class; any other
   * view class fails at the assignment in bind.
   */
  @NonNull
  public final InternalWebView webView;

  private ComGarenaSdkAndroidActivityWebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomNavBar, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnBrowser, @NonNull ImageButton btnClose,
      @NonNull ImageButton btnForward, @NonNull ImageButton btnRefresh,
      @NonNull Space spaceBetweenRefreshAndBrowserBtn, @NonNull InternalWebView webView) {
    this.rootView = rootView;
    this.bottomNavBar = bottomNavBar;
    this.btnBack = btnBack;
    this.btnBrowser = btnBrowser;
    this.btnClose = btnClose;
    this.btnForward = btnForward;
    this.btnRefresh = btnRefresh;
    this.spaceBetweenRefreshAndBrowserBtn = spaceBetweenRefreshAndBrowserBtn;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComGarenaSdkAndroidActivityWebviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent, so nothing is attached and the root's
    // layout attributes are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComGarenaSdkAndroidActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root rather than the parent. The parent, if
    // given, only supplies layout params; attaching happens below.
    View root = inflater.inflate(R.layout.com_ixtefen_sdk_android_activity_webview, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComGarenaSdkAndroidActivityWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.bottom_nav_bar;
      // The typed assignment means a view with this id but another class throws ClassCastException
      // here rather than breaking out.
      LinearLayout bottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavBar == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_browser;
      ImageButton btnBrowser = ViewBindings.findChildViewById(rootView, id);
      if (btnBrowser == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      // The Space is required just like the buttons: if this id is absent, bind throws as it would
      // for any other view.
      id = R.id.space_between_refresh_and_browser_btn;
      Space spaceBetweenRefreshAndBrowserBtn = ViewBindings.findChildViewById(rootView, id);
      if (spaceBetweenRefreshAndBrowserBtn == null) {
        break missingId;
      }

      id = R.id.web_view;
      InternalWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Needs the layout root to be a RelativeLayout; a root of another class fails at this cast
      // after all eight lookups succeed.
      return new ComGarenaSdkAndroidActivityWebviewBinding((RelativeLayout) rootView, bottomNavBar,
          btnBack, btnBrowser, btnClose, btnForward, btnRefresh, spaceBetweenRefreshAndBrowserBtn,
          webView);
    }
    // Example: if only btn_refresh is absent, the first five lookups succeed and id still holds
    // R.id.btn_refresh at the break. The message then names that id rather than the number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
