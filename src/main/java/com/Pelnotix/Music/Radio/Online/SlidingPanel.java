/*
 * A LinearLayout that takes its animation duration from a styled attribute, 300 ms when unset, and
 * loads a fade animation when it is built. The panel starts closed. A nested SavedState parcels a
 * single int alongside the parent view state.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int animationDuration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;

    Animation.AnimationListener animationListener = new SlidingPanelListener(this);

    public SlidingPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // No default style attribute or style resource is applied, so only the XML attributes and
        // theme decide the values.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0 /* default style */, 0);
        // Index 0 is the first attribute in the R.styleable.SlidingPanel array; if it is absent,
        // the duration stays 300.
        animationDuration = typedArray.getInt(0, 300);
        // The TypedArray must be recycled once read, before it can be reused.
        typedArray.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String s = "SlidingPanel construct isOpen: " + isOpen;
    }

    /**
     * The parent state comes first in the parcel, then savedValue; the constructor and
     * writeToParcel must keep this same order.
     */
    static class SavedState extends View.BaseSavedState {
        int savedValue;

        private SavedState(Parcel in) {
            super(in);

            savedValue = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(savedValue);
        }

        /**
         * Parcelable needs a static CREATOR to rebuild SavedState objects and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
