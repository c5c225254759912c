/*
 * Binds the vertical navigation bar: back, browser, close, forward and refresh image buttons plus
 * the bar's LinearLayout. Its inflate adds the layout's views to parent without creating a
 * separate root, then binds parent. So the stored root is the caller's own container.
 */
package app.webview.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtefen.sdk.android.webview.ui.R;
import views.ViewFinder;

public final class VerticalNavigationBarBinding {
  private final View root;

  public final ImageView btnBack;

  public final ImageView btnBrowser;

  public final ImageView btnClose;

  public final ImageView btnForward;

  public final ImageView btnRefresh;

  public final LinearLayout navigationBar;

  private VerticalNavigationBarBinding(final View root, final ImageView btnBack,
      final ImageView btnBrowser, final ImageView btnClose,
      final ImageView btnForward, final ImageView btnRefresh,
      final LinearLayout navigationBar) {
    this.root = root;
    this.btnBack = btnBack;
    this.btnBrowser = btnBrowser;
    this.btnClose = btnClose;
    this.btnForward = btnForward;
    this.btnRefresh = btnRefresh;
    this.navigationBar = navigationBar;
  }

  public static VerticalNavigationBarBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent) {
    // A null parent is rejected up front because both inflation and binding operate on it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    final int root = R.layout.garena_sdk_layout_vertical_navigation_bar;
    // With a non-null parent, this inflate overload attaches the result, so the lookups in bind
    // search parent's subtree.
    inflater.inflate(root, parent);
    return VerticalNavigationBarBinding.bind(parent);
  }

  public static VerticalNavigationBarBinding bind(final View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // id is assigned before each lookup, so breaking out leaves it holding the first ID not found,
    // checked in order from btn_back through navigation_bar.
    missingId: {
      id = R.id.btn_back;
      final ImageView btnBack = ViewFinder.findViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_browser;
      final ImageView btnBrowser = ViewFinder.findViewById(rootView, id);
      if (btnBrowser == null) {
        break missingId;
      }

      id = R.id.btn_close;
      final ImageView btnClose = ViewFinder.findViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      final ImageView btnForward = ViewFinder.findViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      final ImageView btnRefresh = ViewFinder.findViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      final LinearLayout navigationBar = ViewFinder.findViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      // Any View is accepted as root, since no specific root type is cast here.
      return new VerticalNavigationBarBinding(rootView, btnBack, btnBrowser, btnClose, btnForward,
          btnRefresh, navigationBar);
    }
    // Resolving the ID to its resource name gives a readable message before the
    // NullPointerException is thrown.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
