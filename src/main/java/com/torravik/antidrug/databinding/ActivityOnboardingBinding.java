/*
 * Maps seven child views of the onboarding layout and its LinearLayout root to typed final fields.
 * inflate builds activity_onboarding and hands the tree to bind. bind returns a binding only when
 * every required id is present; otherwise it throws, naming the first one missing.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnObPrimary;

  /**
   * A TextView, not a Button like btnObPrimary, so only TextView methods apply.
   */
  @NonNull
  public final TextView btnObSkip;

  @NonNull
  public final FrameLayout flObStep;

  @NonNull
  public final TextView tvObDots;

  @NonNull
  public final TextView tvObStep;

  @NonNull
  public final TextView tvObSub;

  @NonNull
  public final TextView tvObTitle;

  /**
   * Its only caller is bind. Five parameters are TextViews, so their order must match bind's
   * argument list exactly.
   */
  private ActivityOnboardingBinding(@NonNull LinearLayout rootView, @NonNull Button btnObPrimary,
      @NonNull TextView btnObSkip, @NonNull FrameLayout flObStep, @NonNull TextView tvObDots,
      @NonNull TextView tvObStep, @NonNull TextView tvObSub, @NonNull TextView tvObTitle) {
    this.rootView = rootView;
    this.btnObPrimary = btnObPrimary;
    this.btnObSkip = btnObSkip;
    this.flObStep = flObStep;
    this.tvObDots = tvObDots;
    this.tvObStep = tvObStep;
    this.tvObSub = tvObSub;
    this.tvObTitle = tvObTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so no layout params are built from the root's attributes and the view is
   * not attached.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, because the view is attached here by
   * parent.addView rather than by the inflater.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView's descendants, not rootView itself, for each id in field order. Example: if
   * tvObSub is absent, the five lookups before it succeed, id is R.id.tvObSub at the break, and
   * the thrown message names tvObSub.
   */
  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnObPrimary;
      Button btnObPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnObPrimary == null) {
        break missingId;
      }

      id = R.id.btnObSkip;
      TextView btnObSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnObSkip == null) {
        break missingId;
      }

      id = R.id.flObStep;
      FrameLayout flObStep = ViewBindings.findChildViewById(rootView, id);
      if (flObStep == null) {
        break missingId;
      }

      id = R.id.tvObDots;
      TextView tvObDots = ViewBindings.findChildViewById(rootView, id);
      if (tvObDots == null) {
        break missingId;
      }

      id = R.id.tvObStep;
      TextView tvObStep = ViewBindings.findChildViewById(rootView, id);
      if (tvObStep == null) {
        break missingId;
      }

      id = R.id.tvObSub;
      TextView tvObSub = ViewBindings.findChildViewById(rootView, id);
      if (tvObSub == null) {
        break missingId;
      }

      id = R.id.tvObTitle;
      TextView tvObTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvObTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast fails if the root is not a
      // LinearLayout.
      return new ActivityOnboardingBinding((LinearLayout) rootView, btnObPrimary, btnObSkip,
          flObStep, tvObDots, tvObStep, tvObSub, tvObTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
