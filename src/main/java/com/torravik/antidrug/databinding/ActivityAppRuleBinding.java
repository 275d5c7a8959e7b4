/*
 * Gives typed access to the views of the activity_app_rule layout. inflate builds the view tree
 * and hands it to bind, which looks up five child views by ID and wraps them, with the root, in
 * one object. All fields are final and set once by the private constructor, so an instance comes
 * only through inflate or bind. The root must be a LinearLayout and every looked-up view must
 * exist, or bind throws.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class ActivityAppRuleBinding implements ViewBinding {
    @NonNull
    public final EditText etSearch;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ListView lvApps;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvCount;
    @NonNull
    public final TextView tvTitle;

    /**
     * Private so that instances come only from bind, after every child view has been checked
     * non-null.
     */
    private ActivityAppRuleBinding(@NonNull LinearLayout rootView, @NonNull EditText etSearch, @NonNull ImageView ivBack, @NonNull ListView lvApps, @NonNull TextView tvCount, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.etSearch = etSearch;
        this.ivBack = ivBack;
        this.lvApps = lvApps;
        this.tvCount = tvCount;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAppRuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAppRuleBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // Passing false here and attaching with addView below lets parent supply layout parameters
        // while the caller decides on attaching; parent must be non-null whenever attachToParent
        // is true.
        View root = inflater.inflate(R.layout.activity_app_rule, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAppRuleBinding bind(@NonNull View rootView) {
        // id always holds the ID being looked up, so a failed lookup names that view: if etSearch
        // and ivBack are found but lvApps is not, the message reports lvApps.
        int id = R.id.etSearch;
        EditText etSearch = ViewBindings.findChildViewById(rootView, id);
        if (etSearch != null) {
            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack != null) {
                id = R.id.lvApps;
                ListView lvApps = ViewBindings.findChildViewById(rootView, id);
                if (lvApps != null) {
                    id = R.id.tvCount;
                    TextView tvCount = ViewBindings.findChildViewById(rootView, id);
                    if (tvCount != null) {
                        id = R.id.tvTitle;
                        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                        if (tvTitle != null) {
                            return new ActivityAppRuleBinding((LinearLayout) rootView, etSearch, ivBack, lvApps, tvCount, tvTitle);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
