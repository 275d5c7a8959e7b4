/*
 * Binds the child edit dialog layout to two typed fields: an EditText for the name and a TextView
 * for the grade choice. Either inflate overload builds the tree and hands it to bind, which
 * fetches both views. A missing view stops binding with a NullPointerException naming its resource
 * id, and the root must be a LinearLayout.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class DialogChildEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as EditText, so the view with this id must be an EditText or a subclass, or bind
   * fails at the assignment.
   */
  @NonNull
  public final EditText etChildName;

  @NonNull
  public final TextView tvChildGradePick;

  private DialogChildEditBinding(@NonNull LinearLayout rootView, @NonNull EditText etChildName,
      @NonNull TextView tvChildGradePick) {
    this.rootView = rootView;
    this.etChildName = etChildName;
    this.tvChildGradePick = tvChildGradePick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChildEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChildEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching happens manually, so a true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_child_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChildEditBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The name field is looked up before the grade picker, so when both are missing only the
    // name's id is reported.
    missingId: {
      id = R.id.etChildName;
      EditText etChildName = ViewBindings.findChildViewById(rootView, id);
      if (etChildName == null) {
        break missingId;
      }

      id = R.id.tvChildGradePick;
      TextView tvChildGradePick = ViewBindings.findChildViewById(rootView, id);
      if (tvChildGradePick == null) {
        break missingId;
      }

      // Both children were found, so the object is built. The root cast still throws if the top
      // element is not a LinearLayout.
      return new DialogChildEditBinding((LinearLayout) rootView, etChildName, tvChildGradePick);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
