/*
 * Gives typed access to the views of the activity_parent_center layout through 33 final child
 * fields plus a ScrollView root. The inflate overloads build the view tree and pass its root to
 * bind. bind resolves every child by id in alphabetical field order, using one labeled block. The
 * first lookup that fails ends the block, and its id becomes the message of a
 * NullPointerException, so an object is built only when all 33 views exist. Fields, constructor
 * parameters and the final constructor call all follow the same order, and any added view needs an
 * entry in each of them.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.torravik.antidrug.R;

public final class ActivityParentCenterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnParentBack;

  @NonNull
  public final MaterialCardView cardApps;

  @NonNull
  public final MaterialCardView cardBonus;

  @NonNull
  public final MaterialCardView cardCourses;

  @NonNull
  public final MaterialCardView cardInterval;

  @NonNull
  public final MaterialCardView cardPacks;

  @NonNull
  public final MaterialCardView cardParent;

  /**
   * The four cardPerm fields are typed LinearLayout, unlike the other card fields, which are
   * MaterialCardView. Code that moves between the two groups cannot call MaterialCardView methods
   * on these four.
   */
  @NonNull
  public final LinearLayout cardPermAccessibility;

  @NonNull
  public final LinearLayout cardPermBattery;

  @NonNull
  public final LinearLayout cardPermMic;

  @NonNull
  public final LinearLayout cardPermOverlay;

  @NonNull
  public final MaterialCardView cardSettings;

  /**
   * These five row fields are also LinearLayout, and bind resolves them just after the
   * cardSettings card.
   */
  @NonNull
  public final LinearLayout rowBonusCap;

  @NonNull
  public final LinearLayout rowBonusRule;

  @NonNull
  public final LinearLayout rowGrade;

  @NonNull
  public final LinearLayout rowParentPin;

  @NonNull
  public final LinearLayout rowTimeout;

  /**
   * This is the only field typed SwitchMaterial, so checked-state listeners are attached to it
   * directly, with no cast.
   */
  @NonNull
  public final SwitchMaterial swEnabled;

  /**
   * From here on, the 15 TextView fields run alphabetically, from tvAntiBrickHint to
   * tvTimeoutValue, matching the order of their lookups in bind.
   */
  @NonNull
  public final TextView tvAntiBrickHint;

  @NonNull
  public final TextView tvBonusCapValue;

  @NonNull
  public final TextView tvBonusRuleValue;

  @NonNull
  public final TextView tvFreeMinutes;

  @NonNull
  public final TextView tvGradeValue;

  @NonNull
  public final TextView tvIntervalValue;

  @NonNull
  public final TextView tvPermAcc;

  @NonNull
  public final TextView tvPermBattery;

  @NonNull
  public final TextView tvPermMic;

  @NonNull
  public final TextView tvPermOverlay;

  @NonNull
  public final TextView tvPermRestrictedHelp;

  @NonNull
  public final TextView tvPermSummary;

  @NonNull
  public final TextView tvPinState;

  @NonNull
  public final TextView tvStatToday;

  @NonNull
  public final TextView tvTimeoutValue;

  /**
   * Many adjacent parameters share a type, so swapping two of them still compiles and binds the
   * wrong view to a field. Any change must keep this list, the assignments and the call in bind in
   * the same order.
   */
  private ActivityParentCenterBinding(@NonNull ScrollView rootView,
      @NonNull ImageView btnParentBack, @NonNull MaterialCardView cardApps,
      @NonNull MaterialCardView cardBonus, @NonNull MaterialCardView cardCourses,
      @NonNull MaterialCardView cardInterval, @NonNull MaterialCardView cardPacks,
      @NonNull MaterialCardView cardParent, @NonNull LinearLayout cardPermAccessibility,
      @NonNull LinearLayout cardPermBattery, @NonNull LinearLayout cardPermMic,
      @NonNull LinearLayout cardPermOverlay, @NonNull MaterialCardView cardSettings,
      @NonNull LinearLayout rowBonusCap, @NonNull LinearLayout rowBonusRule,
      @NonNull LinearLayout rowGrade, @NonNull LinearLayout rowParentPin,
      @NonNull LinearLayout rowTimeout, @NonNull SwitchMaterial swEnabled,
      @NonNull TextView tvAntiBrickHint, @NonNull TextView tvBonusCapValue,
      @NonNull TextView tvBonusRuleValue, @NonNull TextView tvFreeMinutes,
      @NonNull TextView tvGradeValue, @NonNull TextView tvIntervalValue,
      @NonNull TextView tvPermAcc, @NonNull TextView tvPermBattery, @NonNull TextView tvPermMic,
      @NonNull TextView tvPermOverlay, @NonNull TextView tvPermRestrictedHelp,
      @NonNull TextView tvPermSummary, @NonNull TextView tvPinState, @NonNull TextView tvStatToday,
      @NonNull TextView tvTimeoutValue) {
    this.rootView = rootView;
    this.btnParentBack = btnParentBack;
    this.cardApps = cardApps;
    this.cardBonus = cardBonus;
    this.cardCourses = cardCourses;
    this.cardInterval = cardInterval;
    this.cardPacks = cardPacks;
    this.cardParent = cardParent;
    this.cardPermAccessibility = cardPermAccessibility;
    this.cardPermBattery = cardPermBattery;
    this.cardPermMic = cardPermMic;
    this.cardPermOverlay = cardPermOverlay;
    this.cardSettings = cardSettings;
    this.rowBonusCap = rowBonusCap;
    this.rowBonusRule = rowBonusRule;
    this.rowGrade = rowGrade;
    this.rowParentPin = rowParentPin;
    this.rowTimeout = rowTimeout;
    this.swEnabled = swEnabled;
    this.tvAntiBrickHint = tvAntiBrickHint;
    this.tvBonusCapValue = tvBonusCapValue;
    this.tvBonusRuleValue = tvBonusRuleValue;
    this.tvFreeMinutes = tvFreeMinutes;
    this.tvGradeValue = tvGradeValue;
    this.tvIntervalValue = tvIntervalValue;
    this.tvPermAcc = tvPermAcc;
    this.tvPermBattery = tvPermBattery;
    this.tvPermMic = tvPermMic;
    this.tvPermOverlay = tvPermOverlay;
    this.tvPermRestrictedHelp = tvPermRestrictedHelp;
    this.tvPermSummary = tvPermSummary;
    this.tvPinState = tvPinState;
    this.tvStatToday = tvStatToday;
    this.tvTimeoutValue = tvTimeoutValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The root is kept as a ScrollView because bind casts to that type. A layout whose root is
    // some other view can never reach this getter.
    return rootView;
  }

  @NonNull
  public static ActivityParentCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParentCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root can take its layout params. Attach stays false because
    // LayoutInflater would otherwise return the parent instead of the ScrollView that bind needs.
    View root = inflater.inflate(R.layout.activity_parent_center, parent, false);
    if (attachToParent) {
      // Attaching is done here, after inflation, and needs a non-null parent whenever
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParentCenterBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in field order, and only the first missing id is reported. For example, if
      // both cardApps and tvPinState are absent, the exception names cardApps, and tvPinState is
      // never searched for.
      id = R.id.btnParentBack;
      // Each lookup is a generic call assigned to a typed local. A view that exists but has a
      // different class causes a ClassCastException at that assignment, not the missing-view
      // exception.
      ImageView btnParentBack = ViewBindings.findChildViewById(rootView, id);
      if (btnParentBack == null) {
        break missingId;
      }

      id = R.id.cardApps;
      MaterialCardView cardApps = ViewBindings.findChildViewById(rootView, id);
      if (cardApps == null) {
        break missingId;
      }

      id = R.id.cardBonus;
      MaterialCardView cardBonus = ViewBindings.findChildViewById(rootView, id);
      if (cardBonus == null) {
        break missingId;
      }

      id = R.id.cardCourses;
      MaterialCardView cardCourses = ViewBindings.findChildViewById(rootView, id);
      if (cardCourses == null) {
        break missingId;
      }

      id = R.id.cardInterval;
      MaterialCardView cardInterval = ViewBindings.findChildViewById(rootView, id);
      if (cardInterval == null) {
        break missingId;
      }

      id = R.id.cardPacks;
      MaterialCardView cardPacks = ViewBindings.findChildViewById(rootView, id);
      if (cardPacks == null) {
        break missingId;
      }

      id = R.id.cardParent;
      MaterialCardView cardParent = ViewBindings.findChildViewById(rootView, id);
      if (cardParent == null) {
        break missingId;
      }

      // Like the other cardPerm lookups, this expects a LinearLayout, not a MaterialCardView, for
      // the id.
      id = R.id.cardPermAccessibility;
      LinearLayout cardPermAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (cardPermAccessibility == null) {
        break missingId;
      }

      id = R.id.cardPermBattery;
      LinearLayout cardPermBattery = ViewBindings.findChildViewById(rootView, id);
      if (cardPermBattery == null) {
        break missingId;
      }

      id = R.id.cardPermMic;
      LinearLayout cardPermMic = ViewBindings.findChildViewById(rootView, id);
      if (cardPermMic == null) {
        break missingId;
      }

      id = R.id.cardPermOverlay;
      LinearLayout cardPermOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cardPermOverlay == null) {
        break missingId;
      }

      id = R.id.cardSettings;
      MaterialCardView cardSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardSettings == null) {
        break missingId;
      }

      id = R.id.rowBonusCap;
      LinearLayout rowBonusCap = ViewBindings.findChildViewById(rootView, id);
      if (rowBonusCap == null) {
        break missingId;
      }

      id = R.id.rowBonusRule;
      LinearLayout rowBonusRule = ViewBindings.findChildViewById(rootView, id);
      if (rowBonusRule == null) {
        break missingId;
      }

      id = R.id.rowGrade;
      LinearLayout rowGrade = ViewBindings.findChildViewById(rootView, id);
      if (rowGrade == null) {
        break missingId;
      }

      id = R.id.rowParentPin;
      LinearLayout rowParentPin = ViewBindings.findChildViewById(rootView, id);
      if (rowParentPin == null) {
        break missingId;
      }

      id = R.id.rowTimeout;
      LinearLayout rowTimeout = ViewBindings.findChildViewById(rootView, id);
      if (rowTimeout == null) {
        break missingId;
      }

      id = R.id.swEnabled;
      // The view with id swEnabled must be a SwitchMaterial; a plain switch of another class would
      // fail the assignment.
      SwitchMaterial swEnabled = ViewBindings.findChildViewById(rootView, id);
      if (swEnabled == null) {
        break missingId;
      }

      id = R.id.tvAntiBrickHint;
      TextView tvAntiBrickHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAntiBrickHint == null) {
        break missingId;
      }

      id = R.id.tvBonusCapValue;
      TextView tvBonusCapValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusCapValue == null) {
        break missingId;
      }

      id = R.id.tvBonusRuleValue;
      TextView tvBonusRuleValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusRuleValue == null) {
        break missingId;
      }

      id = R.id.tvFreeMinutes;
      TextView tvFreeMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeMinutes == null) {
        break missingId;
      }

      id = R.id.tvGradeValue;
      TextView tvGradeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGradeValue == null) {
        break missingId;
      }

      id = R.id.tvIntervalValue;
      TextView tvIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervalValue == null) {
        break missingId;
      }

      id = R.id.tvPermAcc;
      TextView tvPermAcc = ViewBindings.findChildViewById(rootView, id);
      if (tvPermAcc == null) {
        break missingId;
      }

      id = R.id.tvPermBattery;
      TextView tvPermBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvPermBattery == null) {
        break missingId;
      }

      id = R.id.tvPermMic;
      TextView tvPermMic = ViewBindings.findChildViewById(rootView, id);
      if (tvPermMic == null) {
        break missingId;
      }

      id = R.id.tvPermOverlay;
      TextView tvPermOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvPermOverlay == null) {
        break missingId;
      }

      // The tvPerm lookups run after every card and row lookup. An absent row is therefore
      // reported before any absent tvPerm view.
      id = R.id.tvPermRestrictedHelp;
      TextView tvPermRestrictedHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvPermRestrictedHelp == null) {
        break missingId;
      }

      id = R.id.tvPermSummary;
      TextView tvPermSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvPermSummary == null) {
        break missingId;
      }

      id = R.id.tvPinState;
      TextView tvPinState = ViewBindings.findChildViewById(rootView, id);
      if (tvPinState == null) {
        break missingId;
      }

      id = R.id.tvStatToday;
      TextView tvStatToday = ViewBindings.findChildViewById(rootView, id);
      if (tvStatToday == null) {
        break missingId;
      }

      id = R.id.tvTimeoutValue;
      TextView tvTimeoutValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeoutValue == null) {
        break missingId;
      }

      // Control reaches this call only when none of the 33 lookups broke out, so every argument is
      // non-null. The cast requires the root itself to be a ScrollView.
      return new ActivityParentCenterBinding((ScrollView) rootView, btnParentBack, cardApps,
          cardBonus, cardCourses, cardInterval, cardPacks, cardParent, cardPermAccessibility,
          cardPermBattery, cardPermMic, cardPermOverlay, cardSettings, rowBonusCap, rowBonusRule,
          rowGrade, rowParentPin, rowTimeout, swEnabled, tvAntiBrickHint, tvBonusCapValue,
          tvBonusRuleValue, tvFreeMinutes, tvGradeValue, tvIntervalValue, tvPermAcc, tvPermBattery,
          tvPermMic, tvPermOverlay, tvPermRestrictedHelp, tvPermSummary, tvPinState, tvStatToday,
          tvTimeoutValue);
    }
    // id still holds the value of the lookup that failed, so the message names that one view in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException, so callers that catch layout errors must catch that
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
