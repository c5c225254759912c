/*
 * Wraps the share dialog layout so callers get its eleven child views and its RelativeLayout root
 * as typed, non-null fields. Both inflate overloads build the view tree and pass it to bind. bind
 * looks up each view by id in a fixed order, then either builds the binding or throws an error
 * naming the first id it could not find. The fields are set once in the private constructor, so
 * one binding always describes one inflated tree.
 */
package com.ixtefen.sdk.android.share.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.share.core.R;
import com.ixtefen.sdk.android.share.widget.VideoLayout;

public final class LayoutShareDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as RelativeLayout rather
   * than plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView remainingCharCount;

  @NonNull
  public final TextView sendButton;

  @NonNull
  public final EditText shareContent;

  @NonNull
  public final ImageView shareImage;

  /**
   * Typed as the SDK's VideoLayout, so the view found under shareVideoLayout must be that class,
   * not just any View.
   */
  @NonNull
  public final VideoLayout shareVideoLayout;

  @NonNull
  public final TextView userName;

  private LayoutShareDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatar,
      @NonNull ImageView closeButton, @NonNull TextView displayName, @NonNull View divider,
      @NonNull ImageView logo, @NonNull TextView remainingCharCount, @NonNull TextView sendButton,
      @NonNull EditText shareContent, @NonNull ImageView shareImage,
      @NonNull VideoLayout shareVideoLayout, @NonNull TextView userName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.closeButton = closeButton;
    this.displayName = displayName;
    this.divider = divider;
    this.logo = logo;
    this.remainingCharCount = remainingCharCount;
    this.sendButton = sendButton;
    this.shareContent = shareContent;
    this.shareImage = shareImage;
    this.shareVideoLayout = shareVideoLayout;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes have no container to be resolved against
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShareDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than the parent. The parent
    // is still passed so that the root gets layout params generated for it; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.layout_share_dialog, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShareDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.avatar;
      // Each result goes straight into a typed local. A view that has the right id but a different
      // class therefore throws ClassCastException here instead of taking the break.
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.remainingCharCount;
      TextView remainingCharCount = ViewBindings.findChildViewById(rootView, id);
      if (remainingCharCount == null) {
        break missingId;
      }

      id = R.id.sendButton;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.shareContent;
      EditText shareContent = ViewBindings.findChildViewById(rootView, id);
      if (shareContent == null) {
        break missingId;
      }

      id = R.id.shareImage;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.shareVideoLayout;
      VideoLayout shareVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareVideoLayout == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, so a root of another class fails
      // here even after all eleven children were found.
      return new LayoutShareDialogBinding((RelativeLayout) rootView, avatar, closeButton,
          displayName, divider, logo, remainingCharCount, sendButton, shareContent, shareImage,
          shareVideoLayout, userName);
    }
    // Reached only through a break. The numeric id is turned into its full resource name, so if
    // avatar were absent the message would end in the name of the avatar id rather than a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // The error surfaces as a NullPointerException, which is what callers must catch when a layout
    // lacks any required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
