/*
 * Wraps the activity_bonus layout in a typed holder of its LinearLayout root and thirteen child
 * views: an image view, a button, an edit text, a progress bar, a radio group and eight text
 * views. inflate builds the view tree and passes it to bind, which resolves each child by ID one
 * at a time, nesting each next lookup inside the success of the one before. Only a tree holding
 * all thirteen views yields an instance; otherwise bind throws, naming the first view it could not
 * find.
 */
package com.torravik.antidrug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torravik.antidrug.R;

public final class ActivityBonusBinding implements ViewBinding {
    /**
     * Every public field is final and non-null once constructed, so callers need no null checks on
     * the bound views.
     */
    @NonNull
    public final ImageView btnBonusBack;
    @NonNull
    public final Button btnBonusSubmit;
    @NonNull
    public final EditText etBonusAnswer;
    @NonNull
    public final ProgressBar pbBonus;
    @NonNull
    public final RadioGroup rgBonusOptions;
    /**
     * Kept private and exposed only through getRoot, which returns it typed as a LinearLayout
     * rather than a plain View.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvBonusFeedback;
    @NonNull
    public final TextView tvBonusFree;
    @NonNull
    public final TextView tvBonusHint;
    @NonNull
    public final TextView tvBonusPassage;
    @NonNull
    public final TextView tvBonusProgress;
    @NonNull
    public final TextView tvBonusPrompt;
    @NonNull
    public final TextView tvBonusToday;
    @NonNull
    public final TextView tvBonusType;

    /**
     * Takes the root followed by the children in the same order bind finds them; it does no checks
     * of its own and relies on bind to have rejected any null.
     */
    private ActivityBonusBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBonusBack, @NonNull Button btnBonusSubmit, @NonNull EditText etBonusAnswer, @NonNull ProgressBar pbBonus, @NonNull RadioGroup rgBonusOptions, @NonNull TextView tvBonusFeedback, @NonNull TextView tvBonusFree, @NonNull TextView tvBonusHint, @NonNull TextView tvBonusPassage, @NonNull TextView tvBonusProgress, @NonNull TextView tvBonusPrompt, @NonNull TextView tvBonusToday, @NonNull TextView tvBonusType) {
        this.rootView = rootView;
        this.btnBonusBack = btnBonusBack;
        this.btnBonusSubmit = btnBonusSubmit;
        this.etBonusAnswer = etBonusAnswer;
        this.pbBonus = pbBonus;
        this.rgBonusOptions = rgBonusOptions;
        this.tvBonusFeedback = tvBonusFeedback;
        this.tvBonusFree = tvBonusFree;
        this.tvBonusHint = tvBonusHint;
        this.tvBonusPassage = tvBonusPassage;
        this.tvBonusProgress = tvBonusProgress;
        this.tvBonusPrompt = tvBonusPrompt;
        this.tvBonusToday = tvBonusToday;
        this.tvBonusType = tvBonusType;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBonusBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToParent false: the root is inflated without parent layout
        // parameters and is not added anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBonusBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied through addView rather than passed to inflate, so bind always
        // receives the inflated root itself; parent must be non-null when attachToParent is true,
        // since addView is called on it.
        View root = inflater.inflate(R.layout.activity_bonus, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBonusBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup and left unchanged once a lookup fails, so after the
        // nested checks it names the view that failed.
        int id = R.id.btnBonusBack;
        ImageView btnBonusBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBonusBack != null) {
            id = R.id.btnBonusSubmit;
            Button btnBonusSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnBonusSubmit != null) {
                id = R.id.etBonusAnswer;
                EditText etBonusAnswer = ViewBindings.findChildViewById(rootView, id);
                if (etBonusAnswer != null) {
                    id = R.id.pbBonus;
                    ProgressBar pbBonus = ViewBindings.findChildViewById(rootView, id);
                    if (pbBonus != null) {
                        // Example: if the first four views are found but rgBonusOptions is not,
                        // control skips every inner block, id still equals R.id.rgBonusOptions,
                        // and that name goes into the exception message.
                        id = R.id.rgBonusOptions;
                        RadioGroup rgBonusOptions = ViewBindings.findChildViewById(rootView, id);
                        if (rgBonusOptions != null) {
                            id = R.id.tvBonusFeedback;
                            TextView tvBonusFeedback = ViewBindings.findChildViewById(rootView, id);
                            if (tvBonusFeedback != null) {
                                id = R.id.tvBonusFree;
                                TextView tvBonusFree = ViewBindings.findChildViewById(rootView, id);
                                if (tvBonusFree != null) {
                                    id = R.id.tvBonusHint;
                                    TextView tvBonusHint = ViewBindings.findChildViewById(rootView, id);
                                    if (tvBonusHint != null) {
                                        id = R.id.tvBonusPassage;
                                        TextView tvBonusPassage = ViewBindings.findChildViewById(rootView, id);
                                        if (tvBonusPassage != null) {
                                            id = R.id.tvBonusProgress;
                                            TextView tvBonusProgress = ViewBindings.findChildViewById(rootView, id);
                                            if (tvBonusProgress != null) {
                                                id = R.id.tvBonusPrompt;
                                                TextView tvBonusPrompt = ViewBindings.findChildViewById(rootView, id);
                                                if (tvBonusPrompt != null) {
                                                    id = R.id.tvBonusToday;
                                                    TextView tvBonusToday = ViewBindings.findChildViewById(rootView, id);
                                                    if (tvBonusToday != null) {
                                                        id = R.id.tvBonusType;
                                                        TextView tvBonusType = ViewBindings.findChildViewById(rootView, id);
                                                        if (tvBonusType != null) {
                                                            // Reached only when all thirteen lookups succeed;
                                                            // the cast requires the layout's root element to be
                                                            // a LinearLayout and throws ClassCastException
                                                            // otherwise.
                                                            return new ActivityBonusBinding((LinearLayout) rootView, btnBonusBack, btnBonusSubmit, etBonusAnswer, pbBonus, rgBonusOptions, tvBonusFeedback, tvBonusFree, tvBonusHint, tvBonusPassage, tvBonusProgress, tvBonusPrompt, tvBonusToday, tvBonusType);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into the resource's package, type and entry name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
