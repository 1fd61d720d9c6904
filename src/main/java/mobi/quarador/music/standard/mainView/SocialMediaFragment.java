/*
 * Hosts a FanFeedListFragment as a child fragment in its layout and forwards the main screen's
 * calls to it. onPageSelected and refresh look the child up each time and do nothing before its
 * view is created. An EventFlag with enabled set triggers refresh while this tab is started.
 */
package mobi.quarador.music.standard.mainView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.EventFlag;
import mobi.quarador.music.standard.util.MainPageContentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "SocialMedia" tab: the fan feed (FanFeedListFragment) in the main screen's pager.
 */
public class SocialMediaFragment extends Fragment {
    private static final String socialMediaTabName = MainPageContentUtil.MainPageEnum.SocialMedia.pageName;

    public static synchronized SocialMediaFragment newInstance() {
        SocialMediaFragment fragment = new SocialMediaFragment();
        final Bundle args = new Bundle();
        args.putInt("position", 0);
        // position is always 0; the title comes from the NavigatorHub string.
        args.putString("tabName", SysApplication.getInstance().getString(R.string.NavigatorHub));
        args.putString("tabNormal", "notzz_tab_social_0");
        args.putString("tabFocus", "notzz_tab_social_1");
        args.putString("name", socialMediaTabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.social_media_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds the list only when the container holds none, so a view recreated with a restored
        // child fragment does not get a second list.
        if (getChildFragmentManager().findFragmentById(R.id.social_media_content) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.social_media_content, new FanFeedListFragment()).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Null until the child is added by the transaction, which commit only schedules.
     */
    FanFeedListFragment getListFragment() {
        return (FanFeedListFragment) getChildFragmentManager().findFragmentById(R.id.social_media_content);
    }

    /** The tab became the shown page: the list shows the posts again, as other screens changed them. */
    public void onPageSelected() {
        FanFeedListFragment list = getListFragment();
        // The adapter is set in the list's onCreateView, so a null adapter means its view is not
        // built yet.
        if (list != null && list.adapter != null) {
            list.adapter.notifyDataSetChanged();
        }
    }

    /** Loads the fan posts again from the newest. */
    public void refresh() {
        FanFeedListFragment list = getListFragment();
        if (list != null && list.adapter != null) {
            // The same check keeps refresh from running before the list has views to update.
            list.refresh();
        }
    }

    /** The main screen asks for a refresh once the pager has settled on this tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFlag(EventFlag flag) {
        // A flag with enabled false is ignored.
        if (flag.enabled) {
            refresh();
        }
    }
}
