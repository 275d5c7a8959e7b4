/*
 * Binds one badge cell: a LinearLayout root carrying emoji, name, description and state texts.
 * Inflating or binding an existing view both pass through bind. bind takes the root by cast, looks
 * up the four texts and stores everything in final fields. If any text is missing, it throws a
 * NullPointerException naming that id instead of returning a partial binding.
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

public final class ItemBadgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The cell is the root view itself, so this field and getRoot() return the same object.
   */
  @NonNull
  public final LinearLayout cellBadge;

  @NonNull
  public final TextView tvBadgeDesc;

  @NonNull
  public final TextView tvBadgeEmoji;

  @NonNull
  public final TextView tvBadgeName;

  @NonNull
  public final TextView tvBadgeState;

  private ItemBadgeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cellBadge,
      @NonNull TextView tvBadgeDesc, @NonNull TextView tvBadgeEmoji, @NonNull TextView tvBadgeName,
      @NonNull TextView tvBadgeState) {
    this.rootView = rootView;
    this.cellBadge = cellBadge;
    this.tvBadgeDesc = tvBadgeDesc;
    this.tvBadgeEmoji = tvBadgeEmoji;
    this.tvBadgeName = tvBadgeName;
    this.tvBadgeState = tvBadgeState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.item_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBadgeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Cast rather than looked up, since findChildViewById searches only below the view it is
      // given. A root of another type throws ClassCastException before any text is checked.
      LinearLayout cellBadge = (LinearLayout) rootView;

      // The description is checked first, then emoji, name and state. For example, if only
      // tvBadgeState is absent, the three earlier lookups succeed and the error names
      // tvBadgeState.
      id = R.id.tvBadgeDesc;
      TextView tvBadgeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeDesc == null) {
        break missingId;
      }

      id = R.id.tvBadgeEmoji;
      TextView tvBadgeEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeEmoji == null) {
        break missingId;
      }

      id = R.id.tvBadgeName;
      TextView tvBadgeName = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeName == null) {
        break missingId;
      }

      id = R.id.tvBadgeState;
      TextView tvBadgeState = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeState == null) {
        break missingId;
      }

      // Reached only once all four texts are found, so every field of the returned binding is
      // non-null.
      return new ItemBadgeBinding((LinearLayout) rootView, cellBadge, tvBadgeDesc, tvBadgeEmoji,
          tvBadgeName, tvBadgeState);
    }
    // After the break, id names the absent view, and getResourceName turns it into the readable
    // package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
