/*
 * Supplies the two pager tabs: position 0 is the recents list and position 1 the contacts list,
 * with titles from string resources. getItem builds a new fragment each time it is called.
 */
package app.recents;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.ContactsFragment;
import app.fragment.RecentsFragment;

import com.quanolio.dialer.R;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public MainPagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return this.context.getResources().getString(R.string.recents_list_title);
            }
            case 1: {
                return this.context.getResources().getString(R.string.contacts_list_title);
            }
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null; getCount returning 2 limits the pager to those
        // two.
        switch (position) {
            case 0: {
                return new RecentsFragment();
            }
            case 1: {
                return new ContactsFragment();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
