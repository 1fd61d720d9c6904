package mobi.quarador.music.standard.util.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.sticker.StickerItem;
import mobi.quarador.music.standard.util.fragment.FanTabFragment;

/**
 * The sticker screen's pager: the pages it is given (FanTabFragments that are StickerItems), the
 * first the recent tab and page n titled titles[n - 1]. A state adapter, so that a new adapter
 * with new pages (the screen makes one on each resume) shows them rather than the old ones.
 */
public final class FanTabPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;
    /** The same pages, as sticker pages. */
    public final List<StickerItem> pages = new ArrayList<>();

    public FanTabPagerAdapter(FragmentManager fm,
                              List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        for (Fragment fragment : fragments) {
            pages.add((StickerItem) fragment);
        }
    }

    /**
     * Position 0 gets an empty title, and position n gets titles[n - 1]. Titles "A" and "B" give
     * position 1 the title "A", with 3 tabs in total.
     */
    @Override
    public Fragment getItem(int position) {
        String title = "";
        if (position > 0 && position < titles.size() + 1) {
            title = titles.get(position - 1);
        }
        FanTabFragment fragment = (FanTabFragment) fragments.get(position);
        fragment.setPage(position, title);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
