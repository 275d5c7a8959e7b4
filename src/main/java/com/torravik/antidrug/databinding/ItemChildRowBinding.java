/*
 * Holds typed references to the views of one inflated child row: a check icon, avatar, badge,
 * grade and name texts, and the row itself. Both inflate overloads end in bind, which callers may
 * also call directly on an existing view. bind looks each view up once, so later code reads the
 * fields instead of searching the tree, and it refuses to build an instance when any required view
 * is absent.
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

import com.torravik.antidrug.R;

public final class ItemChildRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChildCheck;

  @NonNull
  public final LinearLayout rowChild;

  @NonNull
  public final TextView tvChildAvatar;

  @NonNull
  public final TextView tvChildBadge;

  @NonNull
  public final TextView tvChildGrade;

  @NonNull
  public final TextView tvChildName;

  /**
   * Reached only from bind after every lookup succeeded, so no field is ever null.
   */
  private ItemChildRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChildCheck,
      @NonNull LinearLayout rowChild, @NonNull TextView tvChildAvatar,
      @NonNull TextView tvChildBadge, @NonNull TextView tvChildGrade,
      @NonNull TextView tvChildName) {
    this.rootView = rootView;
    this.ivChildCheck = ivChildCheck;
    this.rowChild = rowChild;
    this.tvChildAvatar = tvChildAvatar;
    this.tvChildBadge = tvChildBadge;
    this.tvChildGrade = tvChildGrade;
    this.tvChildName = tvChildName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChildRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChildRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it; attaching happens
    // below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_child_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChildRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.ivChildCheck;
      ImageView ivChildCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivChildCheck == null) {
        break missingId;
      }

      // rowChild is the root itself, so it needs no lookup and can never be the missing view; a
      // root that is not a LinearLayout throws ClassCastException.
      LinearLayout rowChild = (LinearLayout) rootView;

      id = R.id.tvChildAvatar;
      TextView tvChildAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvChildAvatar == null) {
        break missingId;
      }

      id = R.id.tvChildBadge;
      TextView tvChildBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvChildBadge == null) {
        break missingId;
      }

      id = R.id.tvChildGrade;
      TextView tvChildGrade = ViewBindings.findChildViewById(rootView, id);
      if (tvChildGrade == null) {
        break missingId;
      }

      id = R.id.tvChildName;
      TextView tvChildName = ViewBindings.findChildViewById(rootView, id);
      if (tvChildName == null) {
        break missingId;
      }

      return new ItemChildRowBinding((LinearLayout) rootView, ivChildCheck, rowChild, tvChildAvatar,
          tvChildBadge, tvChildGrade, tvChildName);
    }
    // Only the first absent view in lookup order is named: with tvChildAvatar and tvChildName both
    // missing, the message ends in package:id/tvChildAvatar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
