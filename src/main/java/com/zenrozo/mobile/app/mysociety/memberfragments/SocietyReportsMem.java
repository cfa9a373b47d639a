/*
 * Hosts a two-tab pager of the expense and income screens, plus a bottom navigation bar that swaps
 * the activity's fragTr container between this screen, PayDemand and TransactionsFragment. The
 * pager is built on the child fragment manager because its pages are nested inside this fragment.
 * TabLayout takes its tab labels from the adapter's page titles.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

public class SocietyReportsMem extends Fragment {

    /**
     * This array runs parallel to PAGES: index 0 pairs Expenses with ExpensesFragment, and index 1
     * pairs Income with IncomeFragment.
     */
    private final String[] PAGE_TITLES = {"Expenses", "Income"};

    /**
     * The page instances are created once for each SocietyReportsMem and handed back unchanged by
     * getItem.
     */
    private final Fragment[] PAGES = {new ExpensesFragment(), new IncomeFragment()};

    private ViewPager mViewPager;

    BottomNavigationView bottomNavigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_society_reports_mem, container, false);

        mViewPager = view.findViewById(R.id.viewpagerReMem);
        mViewPager.setAdapter(new MyMemPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = view.findViewById(R.id.tab_layoutReMem);
        tabLayout.setupWithViewPager(mViewPager);

        getNavigationView(view);

        return view;

    }

    private void getNavigationView(View view) {

        bottomNavigationView = view.findViewById(R.id.nav_Mem_reportsview);
        // The toolbar belongs to the host activity, so that activity's layout must contain
        // toolbar_id1.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
        // The item is selected before the listener is attached, so highlighting this screen's item
        // does not trigger a fragment replacement.
        bottomNavigationView.setSelectedItemId(R.id.reprtMem);
        BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.reprtMem:
                    selectedFragment = new SocietyReportsMem();
                    toolbar.setTitle(R.string.society_reports);
                    break;

                case R.id.pay2Demand:
                    selectedFragment = new PayDemand();
                    toolbar.setTitle(R.string.pay_demand);
                    break;

                case R.id.tr:
                    selectedFragment = new TransactionsFragment();
                    toolbar.setTitle(R.string.scty);
                    break;
            }

            // Every pick, including this screen's own item, replaces the fragTr container with a
            // new fragment; the back stack entry lets Back return to the previous screen.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragTr, selectedFragment);
            transaction.addToBackStack(null);
            transaction.commit();

            return true;
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
    }

    public class MyMemPagerAdapter extends FragmentStatePagerAdapter {

        public MyMemPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The position ranges from 0 to PAGES.length - 1, because getCount reports
            // PAGES.length.
            return PAGES[position];
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager uses these titles as the tab labels, in the same order as PAGES.
            return PAGE_TITLES[position];
        }
    }
}
