/*
 * Binds the fragment_verify layout's ConstraintLayout root to twenty required children held as
 * public final fields. The children are fifteen TextViews, three ImageViews and one LinearLayout,
 * plus verifyTitle, another TextView. The inflate overloads inflate fragment_verify and optionally
 * attach it to a parent, then defer to bind. bind looks each child up in one long nested chain.
 * The first lookup that returns null ends the chain, and the method throws with that child's
 * resource name. Only when every lookup succeeds does the private constructor receive all twenty
 * views plus the root. No state is shared between instances, and each binding belongs to the one
 * root it was built from.
 */
package com.tencent.liteav.demo.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.liteav.demo.player.R;

/**
 * View binding for the verify fragment layout.
 */
public final class FragmentVerifyBinding implements ViewBinding {

    /**
     * Private and exposed through getRoot; it must be a ConstraintLayout or the cast in bind
     * fails.
     */
    private final ConstraintLayout rootView;
    /**
     * Each of the four number TextViews below is found by its own id, so renaming one id in the
     * layout breaks only that field's lookup.
     */
    public final TextView firstNum;
    public final TextView resultNum;
    public final TextView secondNum;
    public final TextView thirdNum;

    /**
     * Ten TextViews bound one to one to the ids verify_btn_0 through verify_btn_9. They are
     * checked in ascending order, so with several missing, the lowest-numbered id is the one
     * reported.
     */
    public final TextView verifyBtn0;
    public final TextView verifyBtn1;
    public final TextView verifyBtn2;
    public final TextView verifyBtn3;
    public final TextView verifyBtn4;
    public final TextView verifyBtn5;
    public final TextView verifyBtn6;
    public final TextView verifyBtn7;
    public final TextView verifyBtn8;
    public final TextView verifyBtn9;
    public final TextView verifyCheck;
    /**
     * The three ImageViews are checked after verify_check and before the result layout, in the
     * order close, error image, header.
     */
    public final ImageView verifyClose;
    public final ImageView verifyErrorImg;
    public final ImageView verifyHeader;
    /**
     * The only field typed as a container; it is looked up like the others and is required, so a
     * layout without it fails bind.
     */
    public final LinearLayout verifyResultLayout;
    public final TextView verifyTitle;

    /**
     * Twenty-one parameters in a fixed order, most of them TextView. The call in bind must list
     * the views in exactly this order; swapping, say, verifyBtn1 and verifyBtn2 still compiles but
     * binds each field to the other button.
     */
    private FragmentVerifyBinding(ConstraintLayout rootView
            , TextView firstNum
            , TextView resultNum
            , TextView secondNum
            , TextView thirdNum
            , TextView verifyBtn0
            , TextView verifyBtn1
            , TextView verifyBtn2
            , TextView verifyBtn3
            , TextView verifyBtn4
            , TextView verifyBtn5
            , TextView verifyBtn6
            , TextView verifyBtn7
            , TextView verifyBtn8
            , TextView verifyBtn9
            , TextView verifyCheck
            , ImageView verifyClose
            , ImageView verifyErrorImg
            , ImageView verifyHeader
            , LinearLayout verifyResultLayout
            , TextView verifyTitle
    ) {
        this.rootView = rootView;
        this.firstNum = firstNum;
        this.resultNum = resultNum;
        this.secondNum = secondNum;
        this.thirdNum = thirdNum;
        this.verifyBtn0 = verifyBtn0;
        this.verifyBtn1 = verifyBtn1;
        this.verifyBtn2 = verifyBtn2;
        this.verifyBtn3 = verifyBtn3;
        this.verifyBtn4 = verifyBtn4;
        this.verifyBtn5 = verifyBtn5;
        this.verifyBtn6 = verifyBtn6;
        this.verifyBtn7 = verifyBtn7;
        this.verifyBtn8 = verifyBtn8;
        this.verifyBtn9 = verifyBtn9;
        this.verifyCheck = verifyCheck;
        this.verifyClose = verifyClose;
        this.verifyErrorImg = verifyErrorImg;
        this.verifyHeader = verifyHeader;
        this.verifyResultLayout = verifyResultLayout;
        this.verifyTitle = verifyTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FragmentVerifyBinding inflate(LayoutInflater inflater) {
        // Inflates with no container, so the root gets no parent layout params and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    public static FragmentVerifyBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false even when a parent is given, so the inflater only borrows the
        // parent to build layout params. Attaching happens in the next step, and a true
        // attachToParent with a null parent would fail at addView.
        View root = inflater.inflate(R.layout.fragment_verify, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentVerifyBinding bind(View rootView) {
        // Each lookup overwrites id just before searching, so once control leaves the chain, id
        // names the lookup that failed.
        int id;

        // findChildViewById walks the root's direct children and searches under each, never
        // matching the root itself. A root that is not a ViewGroup returns null here, so the error
        // names first_num.
        id = R.id.first_num;
        TextView firstNum = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (firstNum != null) {
            id = R.id.result_num;
            TextView resultNum = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (resultNum != null) {
                id = R.id.second_num;
                TextView secondNum = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (secondNum != null) {
                    id = R.id.third_num;
                    TextView thirdNum = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (thirdNum != null) {
                        // From here on the ten button ids are checked in ascending numeric order,
                        // each nested inside the previous success.
                        id = R.id.verify_btn_0;
                        TextView verifyBtn0 = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (verifyBtn0 != null) {
                            id = R.id.verify_btn_1;
                            TextView verifyBtn1 = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (verifyBtn1 != null) {
                                id = R.id.verify_btn_2;
                                TextView verifyBtn2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (verifyBtn2 != null) {
                                    id = R.id.verify_btn_3;
                                    TextView verifyBtn3 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (verifyBtn3 != null) {
                                        id = R.id.verify_btn_4;
                                        TextView verifyBtn4 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (verifyBtn4 != null) {
                                            id = R.id.verify_btn_5;
                                            TextView verifyBtn5 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (verifyBtn5 != null) {
                                                id = R.id.verify_btn_6;
                                                TextView verifyBtn6 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (verifyBtn6 != null) {
                                                    id = R.id.verify_btn_7;
                                                    TextView verifyBtn7 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (verifyBtn7 != null) {
                                                        id = R.id.verify_btn_8;
                                                        TextView verifyBtn8 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (verifyBtn8 != null) {
                                                            id = R.id.verify_btn_9;
                                                            TextView verifyBtn9 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (verifyBtn9 != null) {
                                                                // verify_check is checked only after all ten digit
                                                                // buttons were found.
                                                                id = R.id.verify_check;
                                                                TextView verifyCheck = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (verifyCheck != null) {
                                                                    id = R.id.verify_close;
                                                                    ImageView verifyClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (verifyClose != null) {
                                                                        id = R.id.verify_error_img;
                                                                        ImageView verifyErrorImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                        if (verifyErrorImg != null) {
                                                                            id = R.id.verify_header;
                                                                            ImageView verifyHeader = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (verifyHeader != null) {
                                                                                // The LinearLayout is cast directly from the lookup;
                                                                                // a view with this id of another type would raise
                                                                                // ClassCastException rather than the missing-view
                                                                                // error.
                                                                                id = R.id.verify_result_layout;
                                                                                LinearLayout verifyResultLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                if (verifyResultLayout != null) {
                                                                                    id = R.id.verify_title;
                                                                                    TextView verifyTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (verifyTitle != null) {
                                                                                        // Reached only after all twenty lookups return
                                                                                        // non-null views, so the constructor never receives
                                                                                        // a null. The root cast throws ClassCastException
                                                                                        // for any root other than a ConstraintLayout.
                                                                                        return new FragmentVerifyBinding((ConstraintLayout) rootView, firstNum, resultNum, secondNum, thirdNum, verifyBtn0, verifyBtn1, verifyBtn2, verifyBtn3, verifyBtn4, verifyBtn5, verifyBtn6, verifyBtn7, verifyBtn8, verifyBtn9, verifyCheck, verifyClose, verifyErrorImg, verifyHeader, verifyResultLayout, verifyTitle);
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
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with verify_btn_4 and verify_title both absent, the chain stops at
        // verify_btn_4. id holds that value, and the message shows its package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
