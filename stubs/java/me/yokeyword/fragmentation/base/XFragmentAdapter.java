// Stand-in for the Fragmentation fork's XDroid-style pager adapter (me.yokeyword.fragmentation.base.XFragmentAdapter).
package me.yokeyword.fragmentation.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** One page per fragment of the list, titled by the entry of titles at the same index. */
public class XFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList;
    private final String[] titles;

    public XFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    /**
     * A page is known by its fragment, so an adapter set again with new fragments (a pager rebuilt)
     * shows them rather than the ones the fragment manager kept from before.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : "";
    }
}
