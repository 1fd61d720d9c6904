/*
 * Inflates the player layout and, once the activity's views exist, hands the activity to
 * AggregateManager to set up the playlist. newInstance builds the tab's argument bundle for the
 * main screen's pager.
 */
package mobi.quarador.music.standard.mainView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.MainPageContentUtil;

/**
 * The Image tab: the playlist, one group per artist. A tap plays a song; the footer's play panel
 * controls the music service.
 */
public final class PlayerFragment extends Fragment {
    private static final String playerTabName = MainPageContentUtil.MainPageEnum.Image.pageName;

    public static synchronized PlayerFragment newInstance() {
        PlayerFragment fragment = new PlayerFragment();
        final Bundle args = new Bundle();
        // position is always 0; the tab's title comes from the NavigatorPlayer string.
        args.putInt("position", 0);
        args.putString("tabName", SysApplication.getInstance().getString(R.string.NavigatorPlayer));
        args.putString("tabNormal", "notzz_tab_player_0");
        args.putString("tabFocus", "notzz_tab_player_1");
        args.putString("name", playerTabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No views are bound here; AggregateManager finds them through the activity later.
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    /** The list is in the activity's views by now, where AggregateManager.bindView looks. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The three calls run in this order on every activity creation: init with the activity,
        // initData(false), then bindView, which needs the layout already attached.
        AggregateManager manager = AggregateManager.getInstance();
        manager.init(getActivity());
        manager.initData(false);
        manager.bindView(getActivity());
    }
}
