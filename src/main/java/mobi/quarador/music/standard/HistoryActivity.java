/*
 * Builds the two pages once in onCreate and serves them by index to a FragmentPagerAdapter, with
 * tab titles from a parallel array. TabLayout then makes one tab per page. Activity results are
 * passed on to the purchase page.
 */
package mobi.quarador.music.standard;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.subview.FragmentTab;

/**
 * The hearts screen, opened from the header's heart logo. Its two pages buy hearts
 * (PurchaseFragment) and list the purchase history (FragmentTab).
 */
public class HistoryActivity extends BaseHeaderActivity {
    PurchaseFragment purchaseFragment;
    FragmentTab historyFragment;
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        setPageTitle(R.string.menu_hearts);

        purchaseFragment = new PurchaseFragment();
        historyFragment = new FragmentTab();
        Bundle args = new Bundle();
        // Set before the pager adds the fragment, since its arguments can't be replaced once it is
        // attached.
        args.putString("key", "purchase");
        historyFragment.setArguments(args);

        // pages and titles pair by index (0 buy, 1 history), and getCount uses pages.length, so
        // the two arrays must grow together.
        final Fragment[] pages = {purchaseFragment, historyFragment};
        final int[] titles = {R.string.history_tab_buy, R.string.history_tab_history};
        pager = (ViewPager) findViewById(R.id.history_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.history_tabs)).setupWithViewPager(pager);
    }

    /** The store's purchase screen answers here; the purchase page hands it to its billing helper. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // purchaseFragment is set in onCreate, before any result can arrive here.
        purchaseFragment.onActivityResult(requestCode, resultCode, data);
    }
}
