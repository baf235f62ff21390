/*
 * Supplies three fixed pages to a pager built on r_2: personal, bank and shipping details. Each
 * fragment is created when the pager asks for it, and each page gets a two-line tab title.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.search.BankDetailsFragment;
import app.search.PersonalDetailsFragment;
import app.search.ShippingFragment;

public class DetailsPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * Must match the length of titles and the cases in getItem. getPageTitle indexes the array
     * directly, so a larger count would throw ArrayIndexOutOfBoundsException.
     */
    final int pageCount = 3;
    private String[] titles = {"Personal\nDetails", "Bank\nDetails", "Shipping\nDetails"};

    public DetailsPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PersonalDetailsFragment();

            case 1:
                return new BankDetailsFragment();

            case 2:
                return new ShippingFragment();

            default:
                return null;

        }
    }
}
