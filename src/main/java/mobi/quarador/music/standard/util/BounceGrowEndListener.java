/*
 * First link in a two-step scale bounce for a BoostManager view.
 */
package mobi.quarador.music.standard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

 /**
  * Runs after the first scale animation: scales the view back to 1.0 over 300 ms and chains
  * BounceShrinkEndListener.
  */
 final class BounceGrowEndListener extends AnimatorListenerAdapter {
    final BoostManager owner;
    final View view;

    BounceGrowEndListener( BoostManager  manager,  View  view) {
        this.owner = manager;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd( Animator  animator) {
        // setListener replaces the listener on the view's animator, so this listener is not called
        // again when the scale-back ends.
        this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).setListener(new  BounceShrinkEndListener( this.owner,  this.view));
    }
}
