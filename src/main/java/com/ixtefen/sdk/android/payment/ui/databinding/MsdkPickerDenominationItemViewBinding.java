/*
 * Gives typed access to the five child views of an item layout with a FrameLayout root: a
 * LinearLayout container, two TextViews and two ImageViews. The inflate overloads create the tree
 * from the layout resource and hand its root to bind. bind resolves the children one by one in a
 * fixed order and either builds the holder or throws a NullPointerException naming the first child
 * it could not find. All fields are final and set only in the private constructor, so a holder
 * keeps the views found at bind time.
 */
package com.ixtefen.sdk.android.payment.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.payment.ui.R;

@SuppressWarnings("all")
public final class MsdkPickerDenominationItemViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout currencyAmount;

  @NonNull
  public final TextView currencyAmountButton;

  @NonNull
  public final TextView pickerItemDesc;

  @NonNull
  public final ImageView pickerItemIcon;

  @NonNull
  public final ImageView promotionTextIcon;

  private MsdkPickerDenominationItemViewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout currencyAmount, @NonNull TextView currencyAmountButton,
      @NonNull TextView pickerItemDesc, @NonNull ImageView pickerItemIcon,
      @NonNull ImageView promotionTextIcon) {
    this.rootView = rootView;
    this.currencyAmount = currencyAmount;
    this.currencyAmountButton = currencyAmountButton;
    this.pickerItemDesc = pickerItemDesc;
    this.pickerItemIcon = pickerItemIcon;
    this.promotionTextIcon = promotionTextIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkPickerDenominationItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and gets no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkPickerDenominationItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here; adding the root to it is done
    // by the explicit addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.msdk_picker_denomination_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkPickerDenominationItemViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      // id is assigned before each lookup so that, on a break, it still holds the id of the view
      // that was being searched for.
      id = R.id.currency_amount;
      LinearLayout currencyAmount = ViewBindings.findChildViewById(rootView, id);
      if (currencyAmount == null) {
        break missingId;
      }

      id = R.id.currency_amount_button;
      TextView currencyAmountButton = ViewBindings.findChildViewById(rootView, id);
      if (currencyAmountButton == null) {
        break missingId;
      }

      id = R.id.picker_item_desc;
      TextView pickerItemDesc = ViewBindings.findChildViewById(rootView, id);
      if (pickerItemDesc == null) {
        break missingId;
      }

      id = R.id.picker_item_icon;
      ImageView pickerItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (pickerItemIcon == null) {
        break missingId;
      }

      // Lookups stop at the first absent view, so a row missing both picker_item_icon and
      // promotionTextIcon reports only picker_item_icon.
      id = R.id.promotionTextIcon;
      ImageView promotionTextIcon = ViewBindings.findChildViewById(rootView, id);
      if (promotionTextIcon == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a FrameLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new MsdkPickerDenominationItemViewBinding((FrameLayout) rootView, currencyAmount,
          currencyAmountButton, pickerItemDesc, pickerItemIcon, promotionTextIcon);
    }
    // getResourceName turns the integer id into its full resource name, which gives the exception
    // message a readable view name instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
