/*
 * Holds the binding and its activity. The debouncing base class filters rapid repeat taps before
 * doClick passes the tapped view on to the activity's close handler.
 */
package mobi.quarador.music.standard.subscribe;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The btnClose click handler of SubscribeActivity_ViewBinding: calls clickClose.
 */
final class CloseClickListener extends DebouncingOnClickListener {
    final SubscribeActivity_ViewBinding binding;
    final SubscribeActivity target;

    CloseClickListener(SubscribeActivity_ViewBinding binding, SubscribeActivity target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.clickClose(view);
    }
}
