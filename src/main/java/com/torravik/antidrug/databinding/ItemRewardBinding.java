/*
 * Binds one reward row: category, cost, subtitle and title texts, with the row root also exposed
 * as rowReward. Callers inflate the row or pass an existing one to bind, which resolves every text
 * once. The returned instance then serves as the holder, so later updates skip tree searches. A
 * missing text aborts binding with its resource name.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class ItemRewardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root returned by getRoot, kept under its own name.
   */
  @NonNull
  public final LinearLayout rowReward;

  @NonNull
  public final TextView tvRewardCategory;

  @NonNull
  public final TextView tvRewardCost;

  @NonNull
  public final TextView tvRewardSub;

  @NonNull
  public final TextView tvRewardTitle;

  private ItemRewardBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowReward,
      @NonNull TextView tvRewardCategory, @NonNull TextView tvRewardCost,
      @NonNull TextView tvRewardSub, @NonNull TextView tvRewardTitle) {
    this.rootView = rootView;
    this.rowReward = rowReward;
    this.tvRewardCategory = tvRewardCategory;
    this.tvRewardCost = tvRewardCost;
    this.tvRewardSub = tvRewardSub;
    this.tvRewardTitle = tvRewardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRewardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lends layout params while attach stays false; the root is added
    // separately, and only then does parent need to be non-null.
    View root = inflater.inflate(R.layout.item_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRewardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Taken before any lookup, so the row can never cause the missing-view path, and id is
      // always assigned before any break.
      LinearLayout rowReward = (LinearLayout) rootView;

      id = R.id.tvRewardCategory;
      TextView tvRewardCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardCategory == null) {
        break missingId;
      }

      id = R.id.tvRewardCost;
      TextView tvRewardCost = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardCost == null) {
        break missingId;
      }

      id = R.id.tvRewardSub;
      TextView tvRewardSub = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardSub == null) {
        break missingId;
      }

      id = R.id.tvRewardTitle;
      TextView tvRewardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardTitle == null) {
        break missingId;
      }

      return new ItemRewardBinding((LinearLayout) rootView, rowReward, tvRewardCategory,
          tvRewardCost, tvRewardSub, tvRewardTitle);
    }
    // Lookup order decides the report: with cost and title both absent, only tvRewardCost is
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
