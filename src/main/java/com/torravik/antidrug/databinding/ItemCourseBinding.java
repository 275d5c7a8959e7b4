/*
 * Binds the views of one course card: a start button and meta, summary and title texts inside a
 * MaterialCardView root. Inflating through either overload ends in bind, which finds each child
 * once and keeps it in a public field. bind may also be called directly on a view inflated
 * elsewhere, and it throws rather than return an instance with a view absent.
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

public final class ItemCourseBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button btnCourseStart;

  @NonNull
  public final TextView tvCourseMeta;

  @NonNull
  public final TextView tvCourseSummary;

  @NonNull
  public final TextView tvCourseTitle;

  private ItemCourseBinding(@NonNull MaterialCardView rootView, @NonNull Button btnCourseStart,
      @NonNull TextView tvCourseMeta, @NonNull TextView tvCourseSummary,
      @NonNull TextView tvCourseTitle) {
    this.rootView = rootView;
    this.btnCourseStart = btnCourseStart;
    this.tvCourseMeta = tvCourseMeta;
    this.tvCourseSummary = tvCourseSummary;
    this.tvCourseTitle = tvCourseTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCourseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays unattached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the card itself rather than the parent, which bind
    // needs; when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_course, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCourseBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.btnCourseStart;
      Button btnCourseStart = ViewBindings.findChildViewById(rootView, id);
      if (btnCourseStart == null) {
        break missingId;
      }

      id = R.id.tvCourseMeta;
      TextView tvCourseMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseMeta == null) {
        break missingId;
      }

      id = R.id.tvCourseSummary;
      TextView tvCourseSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseSummary == null) {
        break missingId;
      }

      id = R.id.tvCourseTitle;
      TextView tvCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a MaterialCardView and throws ClassCastException
      // otherwise.
      return new ItemCourseBinding((MaterialCardView) rootView, btnCourseStart, tvCourseMeta,
          tvCourseSummary, tvCourseTitle);
    }
    // getResourceName gives the package:type/entry form, so a missing title shows up as
    // package:id/tvCourseTitle in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
