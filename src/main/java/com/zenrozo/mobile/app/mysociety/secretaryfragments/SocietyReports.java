/*
 * Hosts the reports screen: two swipeable tabs titled Expenses and Income, plus a bottom
 * navigation bar that switches the activity's fragmentSecretary container between adding a
 * transaction, these reports and the transactions list. Tab pages come from PAGES through a state
 * pager adapter on the child fragment manager. Each tab's label is the PAGE_TITLES entry at the
 * same index. The bottom bar also sets the activity toolbar's title to match the chosen screen.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.accountant.AddExpensesFragment;

public class SocietyReports extends Fragment {
    /**
     * Must keep the same length and order as PAGES, because getCount uses PAGES.length while
     * getPageTitle indexes this array with the same position.
     */
    private final String[] PAGE_TITLES = {"Expenses","Income"
    };
    /**
     * Created once per SocietyReports instance when the field initialises, and getItem returns
     * these same instances.
     */
    private final Fragment[] PAGES = {
            new ExpensesFragment(),
            new IncomeFragment()
    };
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    FragmentManager fragmentManager;
    BottomNavigationView bottomNavigationView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_society_reports,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        fragmentManager = getActivity().getSupportFragmentManager();
        mViewPager = view.findViewById(R.id.viewpagerRe);
        // The child fragment manager ties the pages to this fragment, so they go away with it when
        // the bottom bar replaces it.
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = view.findViewById(R.id.tab_layoutRe);
        tabLayout.setupWithViewPager(mViewPager);
        getNavigationView(view);

    }

    private void getNavigationView(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_sec_reportsview);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id);
        // The reports item is selected before the listener is attached, so this initial selection
        // does not trigger a replacement.
        bottomNavigationView.setSelectedItemId(R.id.reprtSec);

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {

            switch (item.getItemId()){
                case R.id.pay2Sec:

                    // These replacements are not added to the back stack, so back does not step
                    // through earlier bottom-bar screens.
                    fragmentManager.beginTransaction().replace(R.id.fragmentSecretary,new AddExpensesFragment()).commit();
                    toolbar.setTitle(R.string.sec_addtransaction_nav);
                    return true;

                case R.id.reprtSec:
                    fragmentManager.beginTransaction().replace(R.id.fragmentSecretary,new SocietyReports()).commit();
                    toolbar.setTitle(R.string.society_reports);
                    return true;

                case R.id.trSec:
                    fragmentManager.beginTransaction().replace(R.id.fragmentSecretary,new SecretaryTransactionsFrag()).commit();
                    toolbar.setTitle(R.string.scty);

                    return true;
            }
            // Returning false for any other id leaves that item unselected.
            return false;
        });

    }


    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PAGES[position];
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLES[position];
        }

    }
}
