/*
 * Hosts the accountant's reports screen: a two-tab pager of expense and income pages, plus a
 * bottom navigation bar that swaps the whole screen in the activity's fragAccountant container.
 * onCreateView first wires the pager through MyAccPagerAdapter on the child fragment manager and
 * ties the tab layout to it. It then sets up the bottom bar, whose listener replaces this fragment
 * with a new instance for the chosen item and pushes that change onto the back stack. PAGE_TITLES
 * and PAGES are parallel arrays indexed by pager position.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.ExpensesFragment;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.IncomeFragment;

public class SocietyReportsAcc extends Fragment {

    private ViewPager mViewPager;
    /**
     * Entry i is the tab label for PAGES[i], so both arrays must keep the same length and order.
     */
    private final String[] PAGE_TITLES = new String[]{"Expenses", "Income"};
    /**
     * Both pages are created once, together with this fragment, and getItem hands back these same
     * instances every time it is asked.
     */
    private final Fragment[] PAGES = new Fragment[]{new ExpensesFragment(), new IncomeFragment()};
    BottomNavigationView bottomNavigationView;

    public SocietyReportsAcc() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_society_reports_acc,container,false);
        setViewPager(v);
        setBottomNavigationView(v);
        return v;
    }

    private void setBottomNavigationView(View v) {

        bottomNavigationView = v.findViewById(R.id.nav_viewAccReports);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_idAccountant);
        // The reports item is marked as selected before the listener is attached, so this call
        // does not itself trigger a navigation.
        bottomNavigationView.setSelectedItemId(R.id.reprtAcc);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;


            switch (item.getItemId()) {
                // Reselecting reports replaces this screen with a fresh copy and leaves the
                // toolbar title as it is.
                case R.id.reprtAcc:
                    selectedFragment = new SocietyReportsAcc();
                    break;
                case R.id.addExpensesAcc:
                    selectedFragment = new AddExpensesFragment();
                    toolbar.setTitle(R.string.add_expenses);
                    break;
                case R.id.trAcc:
                    selectedFragment = new SocietyTransactions();
                    toolbar.setTitle(R.string.scty);
                    break;
            }
            // The activity's fragment manager is used because fragAccountant belongs to the
            // activity; each tap adds a back-stack entry, so Back returns to the previous screen.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragAccountant, selectedFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            // Returning true shows the tapped item as selected.
            return true;
        });
    }

    private void setViewPager(View v) {
        mViewPager = v.findViewById(R.id.viewpagerReAcc);
        // The child fragment manager ties the pages to this fragment's lifecycle instead of the
        // activity's.
        mViewPager.setAdapter(new MyAccPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = v.findViewById(R.id.tab_layoutReAcc);
        // Creates one tab for each page and labels it from getPageTitle; for example, position 0
        // gives "Expenses".
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Non-static so it can read the outer fragment's PAGES and PAGE_TITLES arrays.
     */
    public class MyAccPagerAdapter extends FragmentStatePagerAdapter {


        public MyAccPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the ExpensesFragment and position 1 the IncomeFragment; the pager
            // only asks for positions 0 to getCount() - 1.
            return PAGES[position];
        }

        @Override
        public int getCount() {
            // Two pages, which matches the two entries in PAGE_TITLES.
            return PAGES.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLES[position];
        }
    }
}
