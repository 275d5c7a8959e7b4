/*
 * Binds the banner ad layout, whose top-level LinearLayout holds badge, call-to-action,
 * description and title texts. It can be used standalone through inflate, or nested: the settings
 * binding passes an included block's root straight to bind. Fields are fixed after construction,
 * and binding fails with a NullPointerException naming the first required id it cannot find.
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

public final class ItemAdBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as getRoot(), since bind assigns the root view to both.
   */
  @NonNull
  public final LinearLayout adRoot;

  @NonNull
  public final TextView tvAdBadge;

  @NonNull
  public final TextView tvAdCta;

  @NonNull
  public final TextView tvAdDesc;

  @NonNull
  public final TextView tvAdTitle;

  private ItemAdBannerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout adRoot,
      @NonNull TextView tvAdBadge, @NonNull TextView tvAdCta, @NonNull TextView tvAdDesc,
      @NonNull TextView tvAdTitle) {
    this.rootView = rootView;
    this.adRoot = adRoot;
    this.tvAdBadge = tvAdBadge;
    this.tvAdCta = tvAdCta;
    this.tvAdDesc = tvAdDesc;
    this.tvAdTitle = tvAdTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only for layout params. With attachToParent true, the view is added by hand, so
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_ad_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdBannerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The root is taken by a cast rather than a lookup, because findChildViewById skips the view
      // it is given. A root that is not a LinearLayout throws ClassCastException here, before any
      // id is checked.
      LinearLayout adRoot = (LinearLayout) rootView;

      // Lookups run badge, call-to-action, description, title, and the first absent one ends the
      // block.
      id = R.id.tvAdBadge;
      TextView tvAdBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAdBadge == null) {
        break missingId;
      }

      id = R.id.tvAdCta;
      TextView tvAdCta = ViewBindings.findChildViewById(rootView, id);
      if (tvAdCta == null) {
        break missingId;
      }

      id = R.id.tvAdDesc;
      TextView tvAdDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAdDesc == null) {
        break missingId;
      }

      id = R.id.tvAdTitle;
      TextView tvAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdTitle == null) {
        break missingId;
      }

      return new ItemAdBannerBinding((LinearLayout) rootView, adRoot, tvAdBadge, tvAdCta, tvAdDesc,
          tvAdTitle);
    }
    // When nested, rootView is the included block's root, so the reported name is the inner id,
    // such as tvAdCta, not the outer include's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
