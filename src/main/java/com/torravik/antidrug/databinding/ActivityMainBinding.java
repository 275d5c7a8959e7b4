/*
 * Binds nineteen child views of the main screen layout, whose root is a ScrollView, to typed final
 * fields. The two inflate overloads inflate activity_main and pass the result to bind. bind looks
 * up each id in turn, stops at the first one that is missing, and reports it by resource name in a
 * NullPointerException. If every lookup succeeds, the private constructor stores the views, and
 * getRoot returns the ScrollView root.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torravik.antidrug.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the passed root to that type; getRoot exposes it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout bannerNotReady;

  /**
   * Declared as a TextView despite the btn prefix, so only TextView methods are available on it.
   */
  @NonNull
  public final TextView btnParent;

  /**
   * cardBadge, cardBonus and cardRecord are MaterialCardViews, while cardCourse and cardPoint
   * below are plain LinearLayouts, so card-specific methods work only on the first three.
   */
  @NonNull
  public final MaterialCardView cardBadge;

  @NonNull
  public final MaterialCardView cardBonus;

  @NonNull
  public final LinearLayout cardCourse;

  @NonNull
  public final LinearLayout cardPoint;

  @NonNull
  public final MaterialCardView cardRecord;

  /**
   * pbBonus and pbCourse are the only two ProgressBars in this binding.
   */
  @NonNull
  public final ProgressBar pbBonus;

  @NonNull
  public final ProgressBar pbCourse;

  @NonNull
  public final TextView tvBadgeCount;

  @NonNull
  public final TextView tvBadgeSub;

  @NonNull
  public final TextView tvBonusHint;

  @NonNull
  public final TextView tvBonusValue;

  @NonNull
  public final TextView tvCourseProgress;

  @NonNull
  public final TextView tvCourseTitle;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvPointBalance;

  @NonNull
  public final TextView tvRecordSub;

  @NonNull
  public final TextView tvRecordToday;

  /**
   * Called only from bind with views already known to be non-null. Most parameters are TextViews
   * and three are MaterialCardViews, so swapping two of them would compile; keep bind's argument
   * list in this exact order.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull LinearLayout bannerNotReady,
      @NonNull TextView btnParent, @NonNull MaterialCardView cardBadge,
      @NonNull MaterialCardView cardBonus, @NonNull LinearLayout cardCourse,
      @NonNull LinearLayout cardPoint, @NonNull MaterialCardView cardRecord,
      @NonNull ProgressBar pbBonus, @NonNull ProgressBar pbCourse, @NonNull TextView tvBadgeCount,
      @NonNull TextView tvBadgeSub, @NonNull TextView tvBonusHint, @NonNull TextView tvBonusValue,
      @NonNull TextView tvCourseProgress, @NonNull TextView tvCourseTitle,
      @NonNull TextView tvGreeting, @NonNull TextView tvPointBalance, @NonNull TextView tvRecordSub,
      @NonNull TextView tvRecordToday) {
    this.rootView = rootView;
    this.bannerNotReady = bannerNotReady;
    this.btnParent = btnParent;
    this.cardBadge = cardBadge;
    this.cardBonus = cardBonus;
    this.cardCourse = cardCourse;
    this.cardPoint = cardPoint;
    this.cardRecord = cardRecord;
    this.pbBonus = pbBonus;
    this.pbCourse = pbCourse;
    this.tvBadgeCount = tvBadgeCount;
    this.tvBadgeSub = tvBadgeSub;
    this.tvBonusHint = tvBonusHint;
    this.tvBonusValue = tvBonusValue;
    this.tvCourseProgress = tvCourseProgress;
    this.tvCourseTitle = tvCourseTitle;
    this.tvGreeting = tvGreeting;
    this.tvPointBalance = tvPointBalance;
    this.tvRecordSub = tvRecordSub;
    this.tvRecordToday = tvRecordToday;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the inflater applies no layout params from the layout's root attributes
   * and attaches nothing.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because this method calls parent.addView
   * itself. Giving the inflater parent together with false still lets it create layout params
   * suited to that parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and each searches below rootView rather than matching rootView
   * itself. Example: if cardRecord is absent, the six ids before it resolve, id is R.id.cardRecord
   * when the block is left, and the message names cardRecord. A layout whose ids are all present
   * but whose root is not a ScrollView fails at the cast with a ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned just before each lookup, so the single error path after the block always
    // reports the id that failed.
    missingId: {
      id = R.id.bannerNotReady;
      LinearLayout bannerNotReady = ViewBindings.findChildViewById(rootView, id);
      if (bannerNotReady == null) {
        break missingId;
      }

      id = R.id.btnParent;
      TextView btnParent = ViewBindings.findChildViewById(rootView, id);
      if (btnParent == null) {
        break missingId;
      }

      id = R.id.cardBadge;
      MaterialCardView cardBadge = ViewBindings.findChildViewById(rootView, id);
      if (cardBadge == null) {
        break missingId;
      }

      id = R.id.cardBonus;
      MaterialCardView cardBonus = ViewBindings.findChildViewById(rootView, id);
      if (cardBonus == null) {
        break missingId;
      }

      id = R.id.cardCourse;
      LinearLayout cardCourse = ViewBindings.findChildViewById(rootView, id);
      if (cardCourse == null) {
        break missingId;
      }

      id = R.id.cardPoint;
      LinearLayout cardPoint = ViewBindings.findChildViewById(rootView, id);
      if (cardPoint == null) {
        break missingId;
      }

      id = R.id.cardRecord;
      MaterialCardView cardRecord = ViewBindings.findChildViewById(rootView, id);
      if (cardRecord == null) {
        break missingId;
      }

      id = R.id.pbBonus;
      ProgressBar pbBonus = ViewBindings.findChildViewById(rootView, id);
      if (pbBonus == null) {
        break missingId;
      }

      id = R.id.pbCourse;
      ProgressBar pbCourse = ViewBindings.findChildViewById(rootView, id);
      if (pbCourse == null) {
        break missingId;
      }

      id = R.id.tvBadgeCount;
      TextView tvBadgeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeCount == null) {
        break missingId;
      }

      id = R.id.tvBadgeSub;
      TextView tvBadgeSub = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeSub == null) {
        break missingId;
      }

      id = R.id.tvBonusHint;
      TextView tvBonusHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusHint == null) {
        break missingId;
      }

      id = R.id.tvBonusValue;
      TextView tvBonusValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusValue == null) {
        break missingId;
      }

      id = R.id.tvCourseProgress;
      TextView tvCourseProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseProgress == null) {
        break missingId;
      }

      id = R.id.tvCourseTitle;
      TextView tvCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseTitle == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvPointBalance;
      TextView tvPointBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvPointBalance == null) {
        break missingId;
      }

      id = R.id.tvRecordSub;
      TextView tvRecordSub = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordSub == null) {
        break missingId;
      }

      id = R.id.tvRecordToday;
      TextView tvRecordToday = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordToday == null) {
        break missingId;
      }

      // Reached only when all nineteen views were found; the ScrollView cast applies to rootView
      // itself.
      return new ActivityMainBinding((ScrollView) rootView, bannerNotReady, btnParent, cardBadge,
          cardBonus, cardCourse, cardPoint, cardRecord, pbBonus, pbCourse, tvBadgeCount, tvBadgeSub,
          tvBonusHint, tvBonusValue, tvCourseProgress, tvCourseTitle, tvGreeting, tvPointBalance,
          tvRecordSub, tvRecordToday);
    }
    // Converts the failing numeric id into its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
