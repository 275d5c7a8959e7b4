/*
 * Holds typed references to eighteen child views of the course player layout, plus its
 * LinearLayout root, so callers can reach each one without their own lookups. Both inflate
 * overloads inflate activity_course_player and pass the result to bind; a caller holding an
 * already inflated view can call bind directly. bind resolves every required id in a fixed order
 * and builds the instance only when all of them are found. The first absent id ends the search,
 * and its resource name is reported in a NullPointerException.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class ActivityCoursePlayerBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, kept under its LinearLayout type and returned by
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnOpenBrowser;

  /**
   * Unlike the other btn fields this one is an ImageView, so Button-only methods are not available
   * on it.
   */
  @NonNull
  public final ImageView btnPlayerBack;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final Button btnSpeak;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etCheckAnswer;

  @NonNull
  public final FrameLayout flVideo;

  @NonNull
  public final LinearLayout llCheck;

  @NonNull
  public final LinearLayout llVideoFallback;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final ScrollView svCards;

  @NonNull
  public final TextView tvCardBody;

  @NonNull
  public final TextView tvCardTitle;

  @NonNull
  public final TextView tvCheckFeedback;

  @NonNull
  public final TextView tvPlayerTitle;

  @NonNull
  public final TextView tvVideoHint;

  @NonNull
  public final VideoView videoView;

  /**
   * bind is the only caller, and it passes views it has already checked for null. Parameter order
   * must match the argument order in bind's return statement: many neighbouring parameters share a
   * type, such as the five Buttons or the five TextViews, so a swap would still compile.
   */
  private ActivityCoursePlayerBinding(@NonNull LinearLayout rootView, @NonNull Button btnNext,
      @NonNull Button btnOpenBrowser, @NonNull ImageView btnPlayerBack, @NonNull Button btnPrev,
      @NonNull Button btnSpeak, @NonNull Button btnSubmit, @NonNull EditText etCheckAnswer,
      @NonNull FrameLayout flVideo, @NonNull LinearLayout llCheck,
      @NonNull LinearLayout llVideoFallback, @NonNull ProgressBar pbProgress,
      @NonNull ScrollView svCards, @NonNull TextView tvCardBody, @NonNull TextView tvCardTitle,
      @NonNull TextView tvCheckFeedback, @NonNull TextView tvPlayerTitle,
      @NonNull TextView tvVideoHint, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnOpenBrowser = btnOpenBrowser;
    this.btnPlayerBack = btnPlayerBack;
    this.btnPrev = btnPrev;
    this.btnSpeak = btnSpeak;
    this.btnSubmit = btnSubmit;
    this.etCheckAnswer = etCheckAnswer;
    this.flVideo = flVideo;
    this.llCheck = llCheck;
    this.llVideoFallback = llVideoFallback;
    this.pbProgress = pbProgress;
    this.svCards = svCards;
    this.tvCardBody = tvCardBody;
    this.tvCardTitle = tvCardTitle;
    this.tvCheckFeedback = tvCheckFeedback;
    this.tvPlayerTitle = tvPlayerTitle;
    this.tvVideoHint = tvVideoHint;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root layout attributes are not turned into layout
   * params and nothing is attached.
   */
  @NonNull
  public static ActivityCoursePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the view is added to it here.
   * Passing parent to the inflater while still giving it false lets the inflater build layout
   * params for that parent without attaching the view.
   */
  @NonNull
  public static ActivityCoursePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_course_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in field declaration order; findChildViewById skips rootView
   * itself and searches its children's subtrees. Example: if btnSpeak is absent, the four lookups
   * before it succeed, id still holds R.id.btnSpeak when the block is left, and the message names
   * btnSpeak. If every lookup succeeds but rootView is not a LinearLayout, the cast below throws a
   * ClassCastException instead.
   */
  @NonNull
  public static ActivityCoursePlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after any break it holds the id that was not found.
    // That lets every lookup share the single error path after the block.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnOpenBrowser;
      Button btnOpenBrowser = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenBrowser == null) {
        break missingId;
      }

      id = R.id.btnPlayerBack;
      ImageView btnPlayerBack = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerBack == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnSpeak;
      Button btnSpeak = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeak == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etCheckAnswer;
      EditText etCheckAnswer = ViewBindings.findChildViewById(rootView, id);
      if (etCheckAnswer == null) {
        break missingId;
      }

      id = R.id.flVideo;
      FrameLayout flVideo = ViewBindings.findChildViewById(rootView, id);
      if (flVideo == null) {
        break missingId;
      }

      id = R.id.llCheck;
      LinearLayout llCheck = ViewBindings.findChildViewById(rootView, id);
      if (llCheck == null) {
        break missingId;
      }

      id = R.id.llVideoFallback;
      LinearLayout llVideoFallback = ViewBindings.findChildViewById(rootView, id);
      if (llVideoFallback == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.svCards;
      ScrollView svCards = ViewBindings.findChildViewById(rootView, id);
      if (svCards == null) {
        break missingId;
      }

      id = R.id.tvCardBody;
      TextView tvCardBody = ViewBindings.findChildViewById(rootView, id);
      if (tvCardBody == null) {
        break missingId;
      }

      id = R.id.tvCardTitle;
      TextView tvCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCardTitle == null) {
        break missingId;
      }

      id = R.id.tvCheckFeedback;
      TextView tvCheckFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckFeedback == null) {
        break missingId;
      }

      id = R.id.tvPlayerTitle;
      TextView tvPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerTitle == null) {
        break missingId;
      }

      id = R.id.tvVideoHint;
      TextView tvVideoHint = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoHint == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null, which is what the NonNull fields
      // rely on.
      return new ActivityCoursePlayerBinding((LinearLayout) rootView, btnNext, btnOpenBrowser,
          btnPlayerBack, btnPrev, btnSpeak, btnSubmit, etCheckAnswer, flVideo, llCheck,
          llVideoFallback, pbProgress, svCards, tvCardBody, tvCardTitle, tvCheckFeedback,
          tvPlayerTitle, tvVideoHint, videoView);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
