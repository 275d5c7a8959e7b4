/*
 * Gives typed access to the views of the activity_pack layout, so callers use final fields instead
 * of repeated id lookups. The two inflate overloads build the view tree and pass its root to bind.
 * bind looks up six required children by id, in a fixed order, and builds the object only if every
 * one is found. The root must be a LinearLayout, and getRoot returns it.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.torravik.antidrug.R;

public final class ActivityPackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnImport;

  @NonNull
  public final ImageView btnPackBack;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final RecyclerView rvPacks;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private ActivityPackBinding(@NonNull LinearLayout rootView, @NonNull Button btnImport,
      @NonNull ImageView btnPackBack, @NonNull Button btnRefresh, @NonNull RecyclerView rvPacks,
      @NonNull TabLayout tabLayout, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnImport = btnImport;
    this.btnPackBack = btnPackBack;
    this.btnRefresh = btnRefresh;
    this.rvPacks = rvPacks;
    this.tabLayout = tabLayout;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPackBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here even when attachToParent is true, because LayoutInflater returns the
    // parent instead of the new view when it attaches. The parent is still passed so that the
    // root's layout params come from it.
    View root = inflater.inflate(R.layout.activity_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPackBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Any lookup that returns null breaks out of this block and skips the constructor, leaving id
    // set to the failed lookup.
    missingId: {
      id = R.id.btnImport;
      Button btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnPackBack;
      ImageView btnPackBack = ViewBindings.findChildViewById(rootView, id);
      if (btnPackBack == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.rvPacks;
      RecyclerView rvPacks = ViewBindings.findChildViewById(rootView, id);
      if (rvPacks == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new ActivityPackBinding((LinearLayout) rootView, btnImport, btnPackBack, btnRefresh,
          rvPacks, tabLayout, tvEmpty);
    }
    // getResourceName gives the name in package:type/entry form, so a missing tvEmpty is reported
    // by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
