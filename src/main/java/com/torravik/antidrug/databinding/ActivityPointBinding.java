/*
 * Gives typed access to the views of the activity_point layout: one ImageView, four LinearLayout
 * containers and three TextViews, under a LinearLayout root. The inflate overloads build the view
 * tree and pass its root to bind. bind finds the eight children by id in a fixed order. It returns
 * a new instance only when all eight are found, and otherwise throws with the name of the first
 * missing id.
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

public final class ActivityPointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnPointBack;

  /**
   * The four LinearLayout fields are containers. Only the containers are bound, so views added
   * inside them later get no fields here.
   */
  @NonNull
  public final LinearLayout groupPointRules;

  @NonNull
  public final LinearLayout llPointHistory;

  @NonNull
  public final LinearLayout llRewards;

  @NonNull
  public final LinearLayout rowPointSync;

  @NonNull
  public final TextView tvPointBalance;

  @NonNull
  public final TextView tvPointSync;

  @NonNull
  public final TextView tvPointToday;

  /**
   * Private, so instances come only from bind, after each child has passed its null check.
   */
  private ActivityPointBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnPointBack,
      @NonNull LinearLayout groupPointRules, @NonNull LinearLayout llPointHistory,
      @NonNull LinearLayout llRewards, @NonNull LinearLayout rowPointSync,
      @NonNull TextView tvPointBalance, @NonNull TextView tvPointSync,
      @NonNull TextView tvPointToday) {
    this.rootView = rootView;
    this.btnPointBack = btnPointBack;
    this.groupPointRules = groupPointRules;
    this.llPointHistory = llPointHistory;
    this.llRewards = llRewards;
    this.rowPointSync = rowPointSync;
    this.tvPointBalance = tvPointBalance;
    this.tvPointSync = tvPointSync;
    this.tvPointToday = tvPointToday;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPointBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the new root rather than the parent; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPointBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A null result at any lookup breaks out here with id naming that view, so an object is never
    // built from a partial view set.
    missingId: {
      id = R.id.btnPointBack;
      ImageView btnPointBack = ViewBindings.findChildViewById(rootView, id);
      if (btnPointBack == null) {
        break missingId;
      }

      id = R.id.groupPointRules;
      LinearLayout groupPointRules = ViewBindings.findChildViewById(rootView, id);
      if (groupPointRules == null) {
        break missingId;
      }

      id = R.id.llPointHistory;
      LinearLayout llPointHistory = ViewBindings.findChildViewById(rootView, id);
      if (llPointHistory == null) {
        break missingId;
      }

      id = R.id.llRewards;
      LinearLayout llRewards = ViewBindings.findChildViewById(rootView, id);
      if (llRewards == null) {
        break missingId;
      }

      id = R.id.rowPointSync;
      LinearLayout rowPointSync = ViewBindings.findChildViewById(rootView, id);
      if (rowPointSync == null) {
        break missingId;
      }

      id = R.id.tvPointBalance;
      TextView tvPointBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvPointBalance == null) {
        break missingId;
      }

      id = R.id.tvPointSync;
      TextView tvPointSync = ViewBindings.findChildViewById(rootView, id);
      if (tvPointSync == null) {
        break missingId;
      }

      id = R.id.tvPointToday;
      TextView tvPointToday = ViewBindings.findChildViewById(rootView, id);
      if (tvPointToday == null) {
        break missingId;
      }

      // All eight children exist at this point. The cast throws ClassCastException if the root
      // given to bind is not a LinearLayout.
      return new ActivityPointBinding((LinearLayout) rootView, btnPointBack, groupPointRules,
          llPointHistory, llRewards, rowPointSync, tvPointBalance, tvPointSync, tvPointToday);
    }
    // The int id is turned into its resource name, so a missing tvPointToday is reported by name,
    // not by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
