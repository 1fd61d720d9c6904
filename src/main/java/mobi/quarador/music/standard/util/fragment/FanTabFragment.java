/*
 * Stores a pager page's position and title in the fragment's arguments so they survive recreation;
 * setPage must run before either getter, because getArguments is otherwise null.
 */
package mobi.quarador.music.standard.util.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page of a tab pager (FanTabPagerAdapter), which gives it its position and title.
 */
public class FanTabFragment extends Fragment {
    public void setPage(int position, String title) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("title", title);
        setArguments(args);
    }

    public int getPosition() {
        return getArguments().getInt("position");
    }

    public String getTitle() {
        return getArguments().getString("title");
    }
}
