/*
 * Holds typed references to the error overlay's views, all under a FrameLayout root: close and
 * retry buttons, title and description text, a caution icon and a background layout. inflate
 * creates the layout, attaches it if asked and hands it to bind. bind looks up each child by ID
 * and builds the binding only when every one is found, or else throws.
 */
package app.webview.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtefen.sdk.android.webview.ui.R;
import views.ViewFinder;

public final class ErrorOverlayBinding {
  private final FrameLayout root;

  public final TextView btnClose;

  public final ImageView cautionIcon;

  public final LinearLayout rootBg;

  public final TextView messageDescription;

  public final TextView messageTitle;

  public final TextView retryButton;

  private ErrorOverlayBinding(final FrameLayout root,
      final TextView closeButton, final TextView retryButton,
      final TextView messageDescription, final TextView messageTitle,
      final ImageView cautionIcon, final LinearLayout rootBackground) {
    this.root = root;
    this.btnClose = closeButton;
    this.retryButton = retryButton;
    this.messageDescription = messageDescription;
    this.messageTitle = messageTitle;
    this.cautionIcon = cautionIcon;
    this.rootBg = rootBackground;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static ErrorOverlayBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params while the view is
    // added separately; parent must be non-null when attachToParent is true.
    final View root = inflater.inflate(R.layout.garena_sdk_webview_error_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ErrorOverlayBinding bind(final View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // IDs are checked in a fixed order, so when several views are missing only the first is
    // reported, btn_close before btn_retry.
    missingId: {
      id = R.id.btn_close;
      final TextView closeButton = ViewFinder.findViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      final TextView retryButton = ViewFinder.findViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.error_message_desc;
      final TextView messageDescription = ViewFinder.findViewById(rootView, id);
      if (messageDescription == null) {
        break missingId;
      }

      id = R.id.error_message_title;
      final TextView messageTitle = ViewFinder.findViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.ic_caution;
      final ImageView cautionIcon = ViewFinder.findViewById(rootView, id);
      if (cautionIcon == null) {
        break missingId;
      }

      id = R.id.root_bg;
      final LinearLayout rootBackground = ViewFinder.findViewById(rootView, id);
      if (rootBackground == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout, or this cast throws.
      return new ErrorOverlayBinding((FrameLayout) rootView, closeButton, retryButton,
          messageDescription, messageTitle, cautionIcon, rootBackground);
    }
    // getResourceName turns the numeric ID into its full resource name for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
