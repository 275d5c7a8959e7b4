/*
 * Binds the activity_badge layout to a typed holder of its root LinearLayout and three child
 * views. inflate creates the layout and always ends in bind, which finds each child by ID in a
 * fixed order and throws on the first one that is absent.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class ActivityBadgeBinding implements ViewBinding {
    @NonNull
    public final ImageView btnBadgeBack;
    @NonNull
    public final LinearLayout llBadgeGroups;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvBadgeSummary;

    private ActivityBadgeBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBadgeBack, @NonNull LinearLayout llBadgeGroups, @NonNull TextView tvBadgeSummary) {
        this.rootView = rootView;
        this.btnBadgeBack = btnBadgeBack;
        this.llBadgeGroups = llBadgeGroups;
        this.tvBadgeSummary = tvBadgeSummary;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBadgeBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so addView is never reached and the root is left
        // detached, without parent layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBadgeBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_badge, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBadgeBinding bind(@NonNull View rootView) {
        // Lookups run btnBadgeBack, llBadgeGroups, then tvBadgeSummary, with id updated before
        // each one, so the exception names the first missing view: tvBadgeSummary when only the
        // first two are found.
        int id = R.id.btnBadgeBack;
        ImageView btnBadgeBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBadgeBack != null) {
            id = R.id.llBadgeGroups;
            LinearLayout llBadgeGroups = ViewBindings.findChildViewById(rootView, id);
            if (llBadgeGroups != null) {
                id = R.id.tvBadgeSummary;
                TextView tvBadgeSummary = ViewBindings.findChildViewById(rootView, id);
                if (tvBadgeSummary != null) {
                    // The cast throws ClassCastException if the layout's root is not a
                    // LinearLayout.
                    return new ActivityBadgeBinding((LinearLayout) rootView, btnBadgeBack, llBadgeGroups, tvBadgeSummary);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
