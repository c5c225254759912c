/*
 * Binds the video control layout's four views to typed fields: the current and total time labels,
 * the play button and a SeekBar. Unlike the share dialog binding, inflate adds the layout straight
 * into the given parent and then binds that parent. The parent therefore becomes the binding root,
 * and the four views are looked up beneath it.
 */
package com.ixtefen.sdk.android.share.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.share.core.R;

public final class LayoutVideoControlBinding implements ViewBinding {
  /**
   * Holds the caller's parent when the binding comes from inflate, or the View given to bind. No
   * cast is made, so it stays a plain View.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final TextView totalTime;

  private LayoutVideoControlBinding(@NonNull View rootView, @NonNull TextView currentTime,
      @NonNull ImageView playButton, @NonNull SeekBar progress, @NonNull TextView totalTime) {
    this.rootView = rootView;
    this.currentTime = currentTime;
    this.playButton = playButton;
    this.progress = progress;
    this.totalTime = totalTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at runtime, so this check fails fast with a message
    // naming the argument. Without a parent, the content would have no container and bind would
    // have no root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. Its return value is not
    // kept because the views are then found under parent.
    inflater.inflate(R.layout.layout_video_control, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutVideoControlBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progress;
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      // rootView is not cast here, so any View that has all four ids beneath it is accepted.
      return new LayoutVideoControlBinding(rootView, currentTime, playButton, progress, totalTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
