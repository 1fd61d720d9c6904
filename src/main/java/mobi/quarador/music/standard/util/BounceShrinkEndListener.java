/*
 * Last link of the bounce chain; it starts no animation itself.
 */
package mobi.quarador.music.standard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Attached by BounceGrowEndListener to the scale-back animation; hands the finished view to the owner.
 */
final class BounceShrinkEndListener extends AnimatorListenerAdapter {
    final BoostManager owner;
    final View view;

    BounceShrinkEndListener( BoostManager  manager,  View  view) {
        this.owner = manager;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd( Animator  animator) {
        // Runs once the view is back at scale 1.0; whatever happens next is up to the owner.
        this.owner.onScaleAnimationEnd( this.view);
    }
}
