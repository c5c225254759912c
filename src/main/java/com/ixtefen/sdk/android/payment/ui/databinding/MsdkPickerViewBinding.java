/*
 * Gives typed access to a layout whose ScrollView root contains a FrameLayout placeholder, a
 * header TextView, a LinearLayout list container, a ProgressBar and a retry Button. The inflate
 * overloads create the tree and delegate to bind, which resolves these five children in order. It
 * then wraps them with the root in an immutable holder, or throws a NullPointerException naming
 * the first one it cannot find. Unlike the other two holders, this one's root and getRoot type are
 * ScrollView.
 */
package com.ixtefen.sdk.android.payment.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.payment.ui.R;

@SuppressWarnings("all")
public final class MsdkPickerViewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout itemPlaceHolder;

  @NonNull
  public final TextView pickerHeaderText;

  @NonNull
  public final LinearLayout pickerItemList;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final Button retryBtn;

  private MsdkPickerViewBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout itemPlaceHolder, @NonNull TextView pickerHeaderText,
      @NonNull LinearLayout pickerItemList, @NonNull ProgressBar progressView,
      @NonNull Button retryBtn) {
    this.rootView = rootView;
    this.itemPlaceHolder = itemPlaceHolder;
    this.pickerHeaderText = pickerHeaderText;
    this.pickerItemList = pickerItemList;
    this.progressView = progressView;
    this.retryBtn = retryBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkPickerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the returned root is detached and
    // carries no container-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkPickerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.msdk_picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkPickerViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      // Each id is stored before its lookup so the error path below can report exactly which view
      // was absent.
      id = R.id.item_place_holder;
      FrameLayout itemPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemPlaceHolder == null) {
        break missingId;
      }

      id = R.id.picker_header_text;
      TextView pickerHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (pickerHeaderText == null) {
        break missingId;
      }

      id = R.id.picker_item_list;
      LinearLayout pickerItemList = ViewBindings.findChildViewById(rootView, id);
      if (pickerItemList == null) {
        break missingId;
      }

      // The denomination activity layout also uses progress_view, but the search covers only this
      // root's descendants, so each layout finds its own bar.
      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      Button retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      // The root must be a ScrollView; a different top-level view type makes this cast throw
      // ClassCastException.
      return new MsdkPickerViewBinding((ScrollView) rootView, itemPlaceHolder, pickerHeaderText,
          pickerItemList, progressView, retryBtn);
    }
    // If several children are missing, only the first in lookup order is named, e.g.
    // item_place_holder before retry_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
