// Intro pager: one PermissionIntroFragment per page number.
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.intro.permissions.PermissionIntroFragment;

/**
 * FragmentStatePagerAdapter builds each page only when it is needed. Every value in the list
 * becomes one PermissionIntroFragment, and the size of the list is the number of pages.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Integer> pages;

    public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pages) {
        // PermissionIntroFragment works in setUserVisibleHint, which only behavior 0 delivers
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The list is held by reference. If its contents change, the pager only sees the new count
        // after notifyDataSetChanged.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int i) {
        // Each fragment gets the list value at its position and the total count. For example,
        // pages [1, 3] makes getItem(1) call newInstance(3, 2).
        return PermissionIntroFragment.newInstance(pages.get(i), pages.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
