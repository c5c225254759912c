/*
 * Binds the horizontal navigation bar: back, browser, close, forward and refresh image buttons
 * plus the bar's LinearLayout. Instead of returning a new root, inflate adds the layout's views
 * directly into parent and then binds parent itself. So the root field holds the caller's
 * container rather than a view this class created.
 */
package app.webview.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtefen.sdk.android.webview.ui.R;
import views.ViewFinder;

public final class HorizontalNavigationBarBinding {
  private final View root;

  public final ImageView btnBack;

  public final ImageView btnBrowser;

  public final ImageView btnClose;

  public final ImageView btnForward;

  public final ImageView btnRefresh;

  public final LinearLayout navigationBar;

  private HorizontalNavigationBarBinding(final View root, final ImageView btnBack,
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

  public static HorizontalNavigationBarBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent) {
    // parent is required because the layout is inflated into it and then searched as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    final int root = R.layout.garena_sdk_layout_horizontal_navigation_bar;
    // This two-argument inflate attaches to a non-null parent, so the bar's views become parent's
    // children.
    inflater.inflate(root, parent);
    return HorizontalNavigationBarBinding.bind(parent);
  }

  public static HorizontalNavigationBarBinding bind(final View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each lookup records its ID before searching, so a break leaves id naming the first missing
    // view; btn_back is checked first and navigation_bar last.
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

      // rootView needs no cast here, so any View is accepted, including the parent that inflate
      // passes in.
      return new HorizontalNavigationBarBinding(rootView, btnBack, btnBrowser, btnClose, btnForward,
          btnRefresh, navigationBar);
    }
    // The NullPointerException message carries the resource name of the missing ID.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
