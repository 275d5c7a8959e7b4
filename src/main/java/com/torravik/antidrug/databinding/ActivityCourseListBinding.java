/*
 * Provides typed access to the activity_course_list layout: its LinearLayout root plus an image
 * view, a button, a RecyclerView and a text view. inflate produces the view tree, and bind checks
 * for each child in turn, returning a holder only if all four exist and throwing otherwise.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class ActivityCourseListBinding implements ViewBinding {
    @NonNull
    public final ImageView btnCourseListBack;
    @NonNull
    public final Button btnSync;
    @NonNull
    public final RecyclerView rvCourses;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvEmpty;

    /**
     * Private; only bind calls it, after confirming that each child is non-null.
     */
    private ActivityCourseListBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnCourseListBack, @NonNull Button btnSync, @NonNull RecyclerView rvCourses, @NonNull TextView tvEmpty) {
        this.rootView = rootView;
        this.btnCourseListBack = btnCourseListBack;
        this.btnSync = btnSync;
        this.rvCourses = rvCourses;
        this.tvEmpty = tvEmpty;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCourseListBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the root gets no parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCourseListBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // inflate is always told not to attach; attaching is done below with addView, so the view
        // returned and bound is the new layout root rather than the parent.
        View root = inflater.inflate(R.layout.activity_course_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCourseListBinding bind(@NonNull View rootView) {
        // Each lookup first stores its ID in id, so a failure at any depth reports the right view:
        // with btnCourseListBack and btnSync present but rvCourses absent, the message names
        // rvCourses.
        int id = R.id.btnCourseListBack;
        ImageView btnCourseListBack = ViewBindings.findChildViewById(rootView, id);
        if (btnCourseListBack != null) {
            id = R.id.btnSync;
            Button btnSync = ViewBindings.findChildViewById(rootView, id);
            if (btnSync != null) {
                id = R.id.rvCourses;
                RecyclerView rvCourses = ViewBindings.findChildViewById(rootView, id);
                if (rvCourses != null) {
                    id = R.id.tvEmpty;
                    TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
                    if (tvEmpty != null) {
                        // The cast assumes the layout root is a LinearLayout; any other root type
                        // throws ClassCastException here.
                        return new ActivityCourseListBinding((LinearLayout) rootView, btnCourseListBack, btnSync, rvCourses, tvEmpty);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
