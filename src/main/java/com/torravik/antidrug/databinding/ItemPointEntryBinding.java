/*
 * Binds one point-history entry row, keeping its delta, reason and time texts under a LinearLayout
 * root. inflate builds the row and passes it to bind. bind looks up the three texts in that order
 * and either returns an instance holding all of them or throws naming the first one not found.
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

public final class ItemPointEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEntryDelta;

  @NonNull
  public final TextView tvEntryReason;

  @NonNull
  public final TextView tvEntryTime;

  private ItemPointEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEntryDelta,
      @NonNull TextView tvEntryReason, @NonNull TextView tvEntryTime) {
    this.rootView = rootView;
    this.tvEntryDelta = tvEntryDelta;
    this.tvEntryReason = tvEntryReason;
    this.tvEntryTime = tvEntryTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPointEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root keeps no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPointEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the root after inflation, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_point_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPointEntryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.tvEntryDelta;
      TextView tvEntryDelta = ViewBindings.findChildViewById(rootView, id);
      if (tvEntryDelta == null) {
        break missingId;
      }

      id = R.id.tvEntryReason;
      TextView tvEntryReason = ViewBindings.findChildViewById(rootView, id);
      if (tvEntryReason == null) {
        break missingId;
      }

      id = R.id.tvEntryTime;
      TextView tvEntryTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEntryTime == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; anything else throws
      // ClassCastException.
      return new ItemPointEntryBinding((LinearLayout) rootView, tvEntryDelta, tvEntryReason,
          tvEntryTime);
    }
    // With only tvEntryTime missing, id still holds R.id.tvEntryTime when the block is left, so
    // that name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
