/*
 * Holds the binding and its activity. The debouncing base class filters rapid repeat taps before
 * doClick passes the tapped view on to the activity's later handler.
 */
package mobi.quarador.music.standard.subscribe;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The tvLater click handler of SubscribeActivity_ViewBinding: calls clickLater.
 */
final class LaterClickListener extends DebouncingOnClickListener {
    final SubscribeActivity_ViewBinding binding;
    final SubscribeActivity target;

    LaterClickListener(SubscribeActivity_ViewBinding binding, SubscribeActivity target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.clickLater(view);
    }
}
