/*
 * Gives typed access to the views of the settings screen layout so callers never search by id
 * themselves. Both inflate overloads build the layout and pass its root to bind. bind looks up
 * each required child in a fixed order, wraps the three ad blocks in their own bindings, and then
 * either builds the object or throws naming the first id it could not find. The private
 * constructor sets every reference once, so an instance stays tied to the one view tree it was
 * bound from.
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

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bottom ad block, bound as its own ItemAdNativeBinding. Its text fields point into that block's
   * subtree only, so they are different views from adTop's even though both use the same class.
   */
  @NonNull
  public final ItemAdNativeBinding adBottom;

  /**
   * Middle ad block, which uses the banner layout rather than the native one.
   */
  @NonNull
  public final ItemAdBannerBinding adMid;

  @NonNull
  public final ItemAdNativeBinding adTop;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout groupAbout;

  @NonNull
  public final LinearLayout groupBasic;

  @NonNull
  public final LinearLayout groupGeneral;

  @NonNull
  public final LinearLayout groupStudy;

  @NonNull
  public final LinearLayout llChildren;

  @NonNull
  public final LinearLayout rowAddChild;

  @NonNull
  public final LinearLayout rowLogout;

  @NonNull
  public final TextView tvChildNote;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvVersion;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ItemAdNativeBinding adBottom,
      @NonNull ItemAdBannerBinding adMid, @NonNull ItemAdNativeBinding adTop,
      @NonNull ImageView btnBack, @NonNull LinearLayout groupAbout,
      @NonNull LinearLayout groupBasic, @NonNull LinearLayout groupGeneral,
      @NonNull LinearLayout groupStudy, @NonNull LinearLayout llChildren,
      @NonNull LinearLayout rowAddChild, @NonNull LinearLayout rowLogout,
      @NonNull TextView tvChildNote, @NonNull TextView tvLogout, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.adBottom = adBottom;
    this.adMid = adMid;
    this.adTop = adTop;
    this.btnBack = btnBack;
    this.groupAbout = groupAbout;
    this.groupBasic = groupBasic;
    this.groupGeneral = groupGeneral;
    this.groupStudy = groupStudy;
    this.llChildren = llChildren;
    this.rowAddChild = rowAddChild;
    this.rowLogout = rowLogout;
    this.tvChildNote = tvChildNote;
    this.tvLogout = tvLogout;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to build layout params from,
    // and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always done by hand below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.adBottom;
      // findChildViewById searches the descendants of rootView, not rootView itself. If the found
      // view's class does not match the declared type, the assignment fails with
      // ClassCastException.
      View adBottom = ViewBindings.findChildViewById(rootView, id);
      if (adBottom == null) {
        break missingId;
      }
      // The inner bind runs immediately. A view missing inside the bottom ad block therefore
      // throws from ItemAdNativeBinding.bind with that inner id, before any of the later checks
      // here run.
      ItemAdNativeBinding binding_adBottom = ItemAdNativeBinding.bind(adBottom);

      id = R.id.adMid;
      View adMid = ViewBindings.findChildViewById(rootView, id);
      if (adMid == null) {
        break missingId;
      }
      ItemAdBannerBinding binding_adMid = ItemAdBannerBinding.bind(adMid);

      id = R.id.adTop;
      View adTop = ViewBindings.findChildViewById(rootView, id);
      if (adTop == null) {
        break missingId;
      }
      ItemAdNativeBinding binding_adTop = ItemAdNativeBinding.bind(adTop);

      id = R.id.btnBack;
      // From here on, plain views are stored directly with no wrapper binding.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.groupAbout;
      LinearLayout groupAbout = ViewBindings.findChildViewById(rootView, id);
      if (groupAbout == null) {
        break missingId;
      }

      id = R.id.groupBasic;
      LinearLayout groupBasic = ViewBindings.findChildViewById(rootView, id);
      if (groupBasic == null) {
        break missingId;
      }

      id = R.id.groupGeneral;
      LinearLayout groupGeneral = ViewBindings.findChildViewById(rootView, id);
      if (groupGeneral == null) {
        break missingId;
      }

      id = R.id.groupStudy;
      LinearLayout groupStudy = ViewBindings.findChildViewById(rootView, id);
      if (groupStudy == null) {
        break missingId;
      }

      id = R.id.llChildren;
      LinearLayout llChildren = ViewBindings.findChildViewById(rootView, id);
      if (llChildren == null) {
        break missingId;
      }

      id = R.id.rowAddChild;
      LinearLayout rowAddChild = ViewBindings.findChildViewById(rootView, id);
      if (rowAddChild == null) {
        break missingId;
      }

      id = R.id.rowLogout;
      LinearLayout rowLogout = ViewBindings.findChildViewById(rootView, id);
      if (rowLogout == null) {
        break missingId;
      }

      id = R.id.tvChildNote;
      TextView tvChildNote = ViewBindings.findChildViewById(rootView, id);
      if (tvChildNote == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type throws ClassCastException here, even
      // after every child was found.
      return new ActivitySettingsBinding((LinearLayout) rootView, binding_adBottom, binding_adMid,
          binding_adTop, btnBack, groupAbout, groupBasic, groupGeneral, groupStudy, llChildren,
          rowAddChild, rowLogout, tvChildNote, tvLogout, tvVersion);
    }
    // This line is reached only through a break, so id still holds the first id that was not
    // found. getResourceName returns it in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first gap is reported. For example, if both tvLogout and tvVersion are absent, the
    // message names tvLogout alone, because the lookup stops there.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
