/*
 * Hosts a two-page pager, with the week report first and today's report second, under a tab strip
 * whose tabs have titles and no icons. Tab selection drives the pager, and page swipes update the
 * selected tab, so the two stay on the same position. The pages are created when the view is set
 * up, and selectDayPage switches between them only after that has happened.
 */
package app.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportPagerFragment extends Fragment {
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    private Fragment weekFragment;
    private Fragment dayFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        setupTabs();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the week page is told when this fragment becomes visible; the day page gets no hint
        // from here, and the null check skips the call until the view has been set up.
        if (isVisibleToUser && weekFragment != null) {
            weekFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void setupTabs() {
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return getString(R.string.week);
            }

            @Override
            public int getTabSelectedIcon() {
                return 0;
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }
        });
        tabs.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return getString(R.string.today);
            }

            @Override
            public int getTabSelectedIcon() {
                return 0;
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }
        });

        tabLayout.setTabData(tabs);

        // New page instances are made on each view creation, and the list order fixes their
        // positions, 0 for week and 1 for day, which selectDayPage relies on.
        weekFragment = new WeekReportFragment();
        dayFragment = new DayReportFragment();
        final List<Fragment> pages = Arrays.asList(weekFragment, dayFragment);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        viewPager.setAdapter(adapter);
        // Each tab's index equals its page index, so the position passes straight through in both
        // directions.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
    }

    public void selectDayPage(boolean showDay) {
        // Before onViewCreated the pager doesn't exist, so the request is dropped rather than
        // remembered.
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(showDay ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that copies page swipes to the tab strip.
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }
}
