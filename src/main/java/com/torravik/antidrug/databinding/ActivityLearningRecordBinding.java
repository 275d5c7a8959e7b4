/*
 * Gives typed access to eight child views of the learning record layout and its LinearLayout root.
 * inflate builds the view tree from activity_learning_record, and bind then fills a new instance
 * from it. bind either returns a complete binding or throws, naming the first required id it could
 * not find. The fields are final and are set only in the private constructor.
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

public final class ActivityLearningRecordBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnRecordBack;

  @NonNull
  public final LinearLayout llRecords;

  @NonNull
  public final TextView tvRecordEmpty;

  @NonNull
  public final TextView tvRecordExtra;

  @NonNull
  public final TextView tvTodayAnswers;

  @NonNull
  public final TextView tvTodayCorrect;

  @NonNull
  public final TextView tvWeekAnswers;

  @NonNull
  public final TextView tvWeekCorrect;

  /**
   * Only bind calls this, and the argument order there must follow this parameter list. Six of the
   * parameters are TextViews, so a mix-up between them would compile without error.
   */
  private ActivityLearningRecordBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnRecordBack, @NonNull LinearLayout llRecords,
      @NonNull TextView tvRecordEmpty, @NonNull TextView tvRecordExtra,
      @NonNull TextView tvTodayAnswers, @NonNull TextView tvTodayCorrect,
      @NonNull TextView tvWeekAnswers, @NonNull TextView tvWeekCorrect) {
    this.rootView = rootView;
    this.btnRecordBack = btnRecordBack;
    this.llRecords = llRecords;
    this.tvRecordEmpty = tvRecordEmpty;
    this.tvRecordExtra = tvRecordExtra;
    this.tvTodayAnswers = tvTodayAnswers;
    this.tvTodayCorrect = tvTodayCorrect;
    this.tvWeekAnswers = tvWeekAnswers;
    this.tvWeekCorrect = tvWeekCorrect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the root's layout attributes are not applied as layout params and the
   * view is left unattached.
   */
  @NonNull
  public static ActivityLearningRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls parent.addView.
   * The inflater is still given parent so it can create matching layout params.
   */
  @NonNull
  public static ActivityLearningRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_learning_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is looked up beneath rootView, not on rootView itself, in the order shown. Example: if
   * tvTodayCorrect is absent, the lookups from btnRecordBack through tvTodayAnswers succeed, id
   * equals R.id.tvTodayCorrect at the break, and the exception names that id.
   */
  @NonNull
  public static ActivityLearningRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnRecordBack;
      ImageView btnRecordBack = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordBack == null) {
        break missingId;
      }

      id = R.id.llRecords;
      LinearLayout llRecords = ViewBindings.findChildViewById(rootView, id);
      if (llRecords == null) {
        break missingId;
      }

      id = R.id.tvRecordEmpty;
      TextView tvRecordEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordEmpty == null) {
        break missingId;
      }

      id = R.id.tvRecordExtra;
      TextView tvRecordExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordExtra == null) {
        break missingId;
      }

      id = R.id.tvTodayAnswers;
      TextView tvTodayAnswers = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayAnswers == null) {
        break missingId;
      }

      id = R.id.tvTodayCorrect;
      TextView tvTodayCorrect = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayCorrect == null) {
        break missingId;
      }

      id = R.id.tvWeekAnswers;
      TextView tvWeekAnswers = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekAnswers == null) {
        break missingId;
      }

      id = R.id.tvWeekCorrect;
      TextView tvWeekCorrect = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekCorrect == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; the LinearLayout cast then depends on the
      // layout's root type.
      return new ActivityLearningRecordBinding((LinearLayout) rootView, btnRecordBack, llRecords,
          tvRecordEmpty, tvRecordExtra, tvTodayAnswers, tvTodayCorrect, tvWeekAnswers,
          tvWeekCorrect);
    }
    // The id left in id at the break is resolved to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
