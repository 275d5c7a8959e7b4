/*
 * Binds the native ad layout. It has the same shape as the banner binding, plus a flag text, all
 * under a LinearLayout root. The settings binding calls bind twice, once for the top block and
 * once for the bottom block, and each call resolves only views inside the root it receives. Any
 * required id that is absent stops binding with a NullPointerException naming it.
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

public final class ItemAdNativeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root view itself, so adRoot and getRoot() return the same object.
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
  public final TextView tvAdFlag;

  @NonNull
  public final TextView tvAdTitle;

  private ItemAdNativeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout adRoot,
      @NonNull TextView tvAdBadge, @NonNull TextView tvAdCta, @NonNull TextView tvAdDesc,
      @NonNull TextView tvAdFlag, @NonNull TextView tvAdTitle) {
    this.rootView = rootView;
    this.adRoot = adRoot;
    this.tvAdBadge = tvAdBadge;
    this.tvAdCta = tvAdCta;
    this.tvAdDesc = tvAdDesc;
    this.tvAdFlag = tvAdFlag;
    this.tvAdTitle = tvAdTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdNativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is manual, so a true flag requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_ad_native, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdNativeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // findChildViewById never returns the view it searches from, so the root is cast instead. A
      // non-LinearLayout root throws ClassCastException before any id is tried.
      LinearLayout adRoot = (LinearLayout) rootView;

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

      // tvAdFlag is the one text this layout requires beyond the banner's four. A block without it
      // fails here even when every other text is present.
      id = R.id.tvAdFlag;
      TextView tvAdFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvAdFlag == null) {
        break missingId;
      }

      id = R.id.tvAdTitle;
      TextView tvAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdTitle == null) {
        break missingId;
      }

      // A new instance per call. Binding the top and bottom blocks gives two objects whose fields
      // point into different subtrees.
      return new ItemAdNativeBinding((LinearLayout) rootView, adRoot, tvAdBadge, tvAdCta, tvAdDesc,
          tvAdFlag, tvAdTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
