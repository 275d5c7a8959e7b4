/*
 * Binds one app rule row: an icon image plus mode, name and package texts, found under a
 * LinearLayout root. A row is made either by inflating the layout, optionally into a parent, or by
 * binding a view that already exists. Both paths end in bind, which either returns the filled
 * binding or throws for the first missing id.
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

public final class ItemAppRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as ImageView. A view under this id of another class makes the assignment in bind
   * throw ClassCastException.
   */
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPkg;

  private ItemAppRuleBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvMode, @NonNull TextView tvName, @NonNull TextView tvPkg) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvMode = tvMode;
    this.tvName = tvName;
    this.tvPkg = tvPkg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. When attachToParent is true, addView runs on the
    // parent, so it must be non-null.
    View root = inflater.inflate(R.layout.item_app_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppRuleBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The order is icon, mode, name, package. If several are missing, the error names the earliest
    // one in that order.
    missingId: {
      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvMode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPkg;
      TextView tvPkg = ViewBindings.findChildViewById(rootView, id);
      if (tvPkg == null) {
        break missingId;
      }

      // All four children are present at this point. The root cast fails with ClassCastException
      // if the row's top element is not a LinearLayout.
      return new ItemAppRuleBinding((LinearLayout) rootView, ivIcon, tvMode, tvName, tvPkg);
    }
    // id still holds the id that was just looked up and found absent, which is turned into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
