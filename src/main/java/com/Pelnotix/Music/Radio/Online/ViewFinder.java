package com.Pelnotix.Music.Radio.Online;

import android.view.View;
import android.view.ViewGroup;

final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * Finds the container (ViewGroup) holding the view: the view itself or its nearest parent,
     * looking at most at maxAttempts views; null if none is found.
     */
    static View find(View view, int maxAttempts) {
        // A maxAttempts of 0 or less returns null at once. The view itself counts as the first
        // attempt.
        for (int attempt = 0; attempt < maxAttempts && view != null; attempt++) {
            if (view instanceof ViewGroup) {
                return view;
            }
            // A parent that is a ViewParent but not a View ends the search.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }
}
