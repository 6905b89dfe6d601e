/*
 * Runnable that starts the given animation on a view when it runs. The view is held only weakly,
 * so a queued run does not keep it alive. The start is skipped if the view has been collected, if
 * the animation is null, or if the view is GONE.
 */
package com.Pelnotix.Music.Radio.Online;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation animation = this.animation;
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
