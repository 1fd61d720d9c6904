package mobi.quarador.music.standard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

 /**
  * Runs after the first scale animation: scales the view back to 1.0 over 300 ms and chains
  * BoostManager$10.
  */
 final class BoostManager$9 extends AnimatorListenerAdapter {
    final BoostManager owner;
    final View view;

    BoostManager$9( BoostManager  manager,  View  view) {
        this.owner = manager;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd( Animator  animator) {
        this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).setListener(new  BoostManager$10( this.owner,  this.view));
    }
}
