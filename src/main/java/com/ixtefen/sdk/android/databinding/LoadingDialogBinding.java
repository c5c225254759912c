/*
 * Wraps the loading dialog layout: both inflate forms build the view and hand it to bind, which
 * casts the root to FrameLayout.
 */
package com.ixtefen.sdk.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtefen.sdk.android.R;

/**
 * Binding for the loading dialog layout; it holds only its root.
 */
public final class LoadingDialogBinding {
  private final FrameLayout root;

  private LoadingDialogBinding(final FrameLayout root) {
    this.root = root;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static LoadingDialogBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoadingDialogBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // The view is inflated unattached and added by hand, so parent may be null only when
    // attachToParent is false.
    final View root = inflater.inflate(R.layout.loading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoadingDialogBinding bind(final View rootView) {
    // Throws ClassCastException if the root view is not a FrameLayout.
    return new LoadingDialogBinding((FrameLayout) rootView);
  }
}
