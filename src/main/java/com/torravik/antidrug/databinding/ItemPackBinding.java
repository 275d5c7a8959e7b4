/*
 * Binds one pack card: enable and share buttons plus count, description and name texts under a
 * MaterialCardView root. The inflate overloads build the view tree and hand it to bind, which
 * resolves every child once and stores it for the caller. Code that already has the inflated view
 * can call bind alone. Lookups run in a fixed order and stop at the first absent view.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torravik.antidrug.R;

public final class ItemPackBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button btnPackEnable;

  @NonNull
  public final Button btnPackShare;

  @NonNull
  public final TextView tvPackCount;

  @NonNull
  public final TextView tvPackDesc;

  @NonNull
  public final TextView tvPackName;

  /**
   * Private so instances come only from bind, which guarantees all five child references are
   * present.
   */
  private ItemPackBinding(@NonNull MaterialCardView rootView, @NonNull Button btnPackEnable,
      @NonNull Button btnPackShare, @NonNull TextView tvPackCount, @NonNull TextView tvPackDesc,
      @NonNull TextView tvPackName) {
    this.rootView = rootView;
    this.btnPackEnable = btnPackEnable;
    this.btnPackShare = btnPackShare;
    this.tvPackCount = tvPackCount;
    this.tvPackDesc = tvPackDesc;
    this.tvPackName = tvPackName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; attachToParent true then adds the root
    // by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPackBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // findChildViewById searches below the root, so each id here must belong to a descendant of
      // the card, not to the card itself.
      id = R.id.btnPackEnable;
      Button btnPackEnable = ViewBindings.findChildViewById(rootView, id);
      if (btnPackEnable == null) {
        break missingId;
      }

      id = R.id.btnPackShare;
      Button btnPackShare = ViewBindings.findChildViewById(rootView, id);
      if (btnPackShare == null) {
        break missingId;
      }

      id = R.id.tvPackCount;
      TextView tvPackCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPackCount == null) {
        break missingId;
      }

      id = R.id.tvPackDesc;
      TextView tvPackDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPackDesc == null) {
        break missingId;
      }

      id = R.id.tvPackName;
      TextView tvPackName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackName == null) {
        break missingId;
      }

      return new ItemPackBinding((MaterialCardView) rootView, btnPackEnable, btnPackShare,
          tvPackCount, tvPackDesc, tvPackName);
    }
    // If both buttons are missing, btnPackEnable is checked first, so only its name appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
