/*
 * Shows the member's activity and boost inbox messages in one ListView as plain content strings.
 * load asks for the activity page, then the boost page, and hands both to show. show rebuilds
 * messages and the adapter in the same order, so a row's position is its index in messages.
 * EventBus events ask for a reload while the fragment is started, and opening a message marks it
 * read and reloads.
 */
package mobi.quarador.music.standard.mainView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.List;

import io.swagger.client.inbox.model.InboxGetMessagesResponse;
import io.swagger.client.inbox.model.InboxMessage;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActivityEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.util.MainPageContentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "Action" tab: the member's activity and boost messages, newest first. A tap marks the
 * message read and opens the fan post it is about; the tab's dot shows while any is unread.
 */
public class ActionFragment extends Fragment {
    private static final String actionTabName = MainPageContentUtil.MainPageEnum.Action.pageName;
    /**
     * Each load asks for the first 50 messages of each kind; no later messages are fetched.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Kept in the adapter's row order; the click listener reads it by row position.
     */
    public final List<InboxMessage> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static synchronized ActionFragment newInstance() {
        ActionFragment fragment = new ActionFragment();
        final Bundle args = new Bundle();
        args.putInt("position", 0);
        args.putString("tabName", SysApplication.getInstance().getString(R.string.NavigatorActivity));
        args.putString("tabNormal", "notzz_tab_activity_0");
        args.putString("tabFocus", "notzz_tab_activity_1");
        args.putString("name", actionTabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.action_fragment, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(messages.get(position)));
        // Each new view starts with an empty adapter and loads again.
        load();
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a scroll or refresh event sent while the
        // fragment is stopped is not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        if (event.type == EventType.scrollToTop) {
            listView.setSelection(0);
        }
        // A scrollToTop both jumps to the first row and reloads.
        if (event.type == EventType.scrollToTop || event.type == EventType.refresh) {
            load();
        }
    }

    /** Loads the activity messages, then the boost messages, and shows both. */
    private void load() {
        // The two requests run one after the other: the boost page is asked for only once the
        // activity page has come, and a failure of either leaves the list as it was.
        ApiCenter.getInstance().getActivityMessages(0, PAGE_SIZE, new Loaded() {
            @Override
            public void onSuccess(Object activity) {
                ApiCenter.getInstance().getBoostMessages(0, PAGE_SIZE, new Loaded() {
                    @Override
                    public void onSuccess(Object boost) {
                        show(activity, boost);
                    }
                });
            }
        });
    }

    private void show(Object... pages) {
        messages.clear();
        for (Object page : pages) {
            // A page of another type, or one with null data, adds nothing.
            if (page instanceof InboxGetMessagesResponse && ((InboxGetMessagesResponse) page).getData() != null) {
                messages.addAll(((InboxGetMessagesResponse) page).getData());
            }
        }
        // Newest first by createTime: a message made at 300 comes before one made at 200.
        messages.sort((a, b) -> Long.compare(b.getCreateTime(), a.getCreateTime()));
        adapter.clear();
        boolean unread = false;
        for (InboxMessage message : messages) {
            adapter.add(message.getContent());
            // The dot is on if at least one message lacks the READ label.
            unread |= !message.getLabels().contains(InboxMessage.LabelsEnum.READ);
        }
        // The tab's dot is only updated when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateTabNotify(MainActivity.activityTabIndex, unread);
        }
    }

    private void open(InboxMessage message) {
        // The reload after markRead brings in the new label and the dot; the post opens at once,
        // without waiting for it.
        ApiCenter.getInstance().markRead(message.getMessageId(), new Loaded() {
            @Override
            public void onSuccess(Object result) {
                load();
            }
        });
        startActivity(new Intent(getActivity(), FanFeedCommentActivity.class).putExtra("fanFeedId", message.getPostId()));
    }

    /** A request whose failure leaves the list as it is. */
    private abstract static class Loaded implements ResultCallback {
        @Override
        public void onFailure(Object result) {
        }
    }
}
