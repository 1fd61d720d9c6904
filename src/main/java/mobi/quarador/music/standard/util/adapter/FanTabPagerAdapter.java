package mobi.quarador.music.standard.util.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.aj;

import java.util.List;

import mobi.quarador.music.standard.util.fragment.FanTabFragment;

public final class FanTabPagerAdapter extends aj {

    private List<Fragment> fragments;
    private List<String> titles;

    public FanTabPagerAdapter(FragmentManager fm,
                              List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * Position 0 gets an empty title, and position n gets titles[n - 1]. Titles "A" and "B" give
     * position 1 the title "A", with 3 tabs in total. A new fragment is created on each call; the
     * fragments list only sets the count.
     */
    @Override
    public Fragment getItem(int position) {
        String title = "";
        if (position > 0 && position < titles.size() + 1) {
            title = titles.get(position - 1);
        }
        return FanTabFragment.newInstance(position, title, titles.size() + 1);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
