package mobi.quarador.music.standard;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import quarador.android.a810dishapatani.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.adapter.FanBoardAdapter;
import mobi.quarador.music.standard.util.board.FanBoardEntry;
import mobi.quarador.music.standard.util.subscribe.FanBoardListener;
import mobi.quarador.music.standard.util.tasks.FanBoardTask;

/**
 * Handles the fan board messages: 101 starts a load and 102 shows its result.
 */
final class FanBoardHandler extends Handler {
    private WeakReference<FanBoardActivity> activityRef;

    FanBoardHandler(FanBoardActivity activity) {
        // The activity is held weakly so queued messages never keep it alive; once it is
        // collected, they are dropped by the null check below.
        this.activityRef = new WeakReference(activity);
    }

    // 101 starts loading the board items, 102 shows the loaded items.
    @Override
    public final void handleMessage(Message message) {
        final FanBoardActivity activity = this.activityRef.get();
        if(activity != null) {
            switch(message.what) {
                case 101:
                    FanBoardListener listener = new FanBoardListener() {
                        @Override
                        public final void onFanBoardLoaded(ArrayList<FanBoardEntry> items) {
                            // Runs on the timer's thread: the items go to the UI thread with 102.
                            Message loaded = new Message();
                            loaded.what = 102;
                            loaded.obj = items;
                            FanBoardHandler.this.sendMessage(loaded);
                        }
                    };
                    String label = AccountHelper.INSTANCE.getLabel();
                    final Timer timer = new Timer();
                    FanBoardTask task = new FanBoardTask(label, activity.getPackageName(), listener) {
                        @Override
                        public void run() {
                            super.run();
                            // One load per timer: its thread ends with the task.
                            timer.cancel();
                        }
                    };
                    // The task runs at once on the timer's own thread. The list and the views are
                    // only updated later, when message 102 is handled.
                    timer.schedule(task, 0L);
                    return;
                case 102:
                    FanBoardAdapter adapter = activity.adapter;
                    // The list is cleared before filling, so a repeated load replaces the
                    // items instead of duplicating them.
                    adapter.items.clear();
                    adapter.items.addAll((ArrayList<FanBoardEntry>) message.obj);
                    activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    activity.adapter.notifyDataSetChanged();
                default:
            }
        }
    }
}
