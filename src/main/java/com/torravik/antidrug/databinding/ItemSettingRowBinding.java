/*
 * Binds one settings row: an arrow icon, a SwitchMaterial toggle, subtitle, title and value texts,
 * and the row root itself as rowRoot. Both inflate paths end in bind, which can also be handed an
 * already inflated row. It resolves each child once in a fixed order and either returns an
 * instance where every field is set or throws naming the first view it could not find.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.torravik.antidrug.R;

public final class ItemSettingRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRowArrow;

  @NonNull
  public final LinearLayout rowRoot;

  @NonNull
  public final SwitchMaterial swRow;

  @NonNull
  public final TextView tvRowSub;

  @NonNull
  public final TextView tvRowTitle;

  @NonNull
  public final TextView tvRowValue;

  /**
   * Only bind calls this, and only once all lookups have succeeded.
   */
  private ItemSettingRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivRowArrow,
      @NonNull LinearLayout rowRoot, @NonNull SwitchMaterial swRow, @NonNull TextView tvRowSub,
      @NonNull TextView tvRowTitle, @NonNull TextView tvRowValue) {
    this.rootView = rootView;
    this.ivRowArrow = ivRowArrow;
    this.rowRoot = rowRoot;
    this.swRow = swRow;
    this.tvRowSub = tvRowSub;
    this.tvRowTitle = tvRowTitle;
    this.tvRowValue = tvRowValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns the row itself; attaching below requires parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_setting_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.ivRowArrow;
      ImageView ivRowArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRowArrow == null) {
        break missingId;
      }

      // rowRoot needs no lookup because it is the root; this cast runs after ivRowArrow is found,
      // so a missing arrow is reported before a wrong root type would throw.
      LinearLayout rowRoot = (LinearLayout) rootView;

      id = R.id.swRow;
      SwitchMaterial swRow = ViewBindings.findChildViewById(rootView, id);
      if (swRow == null) {
        break missingId;
      }

      id = R.id.tvRowSub;
      TextView tvRowSub = ViewBindings.findChildViewById(rootView, id);
      if (tvRowSub == null) {
        break missingId;
      }

      id = R.id.tvRowTitle;
      TextView tvRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRowTitle == null) {
        break missingId;
      }

      id = R.id.tvRowValue;
      TextView tvRowValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRowValue == null) {
        break missingId;
      }

      return new ItemSettingRowBinding((LinearLayout) rootView, ivRowArrow, rowRoot, swRow,
          tvRowSub, tvRowTitle, tvRowValue);
    }
    // An absent switch is reported as package:id/swRow, provided ivRowArrow was found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
