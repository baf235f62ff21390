/*
 * Shows the profile screen as tabs over a ViewPager filled by DetailsPagerAdapter. onCreateView
 * marks the profile item through the host's NavigationHost interface. onViewCreated sets the
 * title, reads user ids from the session, links the pager and tabs, and gives every tab a custom
 * text view in white. A configuration change only resets the action bar title. The host must
 * implement NavigationHost and be a MainActivity, or the casts throw ClassCastException.
 */
package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Activity.MainActivity;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.HashMap;

import app.adapter.DetailsPagerAdapter;
import app.session.SessionManager;
import app.util.UiUtils;
import app.listener.NavigationHost;

public class ProfileFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Context context;
    private SessionManager session;
    private String userId, idOfUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // context is assigned before the NavigationHost cast because it is the object being cast;
        // onViewCreated assigns it again.
        context = getActivity();
        ((NavigationHost) context).setCheckedNavItem(R.id.nav_profile);
        View rootView = inflater.inflate(R.layout.profile_fragment, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        // Uses the context stored in onCreateView, so this cast needs the host to be a
        // MainActivity.
        super.onResume();
        ((MainActivity) context).setBackArrowMode(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        DialogHelper.setAppLocale(getActivity());


        //ActionBar title
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.profile));

        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("uId");
        idOfUser = user.get("idOfUser");

        // Initiating view pager and tab layout
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        DetailsPagerAdapter mAdapter = new DetailsPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(mAdapter);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        // setupWithViewPager creates one tab per adapter page, which is why the loop below can
        // walk getTabCount.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets its own freshly inflated custom_tab view with white text. Inflating
            // with a null root means layout parameters on custom_tab's root element are not
            // applied.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
            tv.setTextColor(Color.WHITE);
            tab.setCustomView(tv);
        }
    }

    /**
     * Lifecycle methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the title is refreshed here; it relies on context having been set in onCreateView
        // or onViewCreated.
        super.onConfigurationChanged(newConfig);

        //ActionBar title
        UiUtils.setActionBarTitle(context, context.getResources().getString(R.string.profile));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MainActivity hands permission results to its own fragments only; the pages live in
        // this fragment's child manager, so the result is passed on to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
