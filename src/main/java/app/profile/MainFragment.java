/*
 * Shows the main screen: a two-page pager (today and report) kept in step with a tab bar, plus a
 * side drawer of settings rows. onViewCreated builds the pager, tabs and their listeners, binds
 * the drawer rows, then fills the target step, sensitivity and reminder labels from UserPrefs. Row
 * clicks open picker dialogs, activities or web pages and mark the settings dirty. Closing the
 * drawer after such a click, or going back from the report page to the today page, asks UserPrefs
 * whether to show a rating prompt. onResume re-reads the permission row and reminder labels.
 */
package app.profile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {

    private DrawerLayout drawer;
    private FrameLayout navigationView;
    private ViewPager pager;
    private CommonTabLayout tabLayout;
    private ImageView menuButton;
    /**
     * Set by every onClick call, cleared when the drawer opens and after it closes; the close
     * handler reads it to learn whether a row was tapped during that drawer session.
     */
    private boolean settingsDirty = false;
    /**
     * Report page; replaced in instantiateItem by the instance actually shown, and read by
     * selectPage.
     */
    private ReportPagerFragment secondPage;
    private TextView targetStepView;
    private TextView sensitivityView;
    private View resolveLayout;
    private View resolveDivider;
    private TextView remindTimeView;
    private TextView remindIntervalView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once: the permission dialog appears only on API 23 and later, where runtime
        // permissions exist, but the flag is cleared on every version so older devices skip it for
        // good.
        if (UserPrefs.getInstance().isFirstOpen()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionDialog dialog = new PermissionDialog(requireContext());
                dialog.show();
            }
            UserPrefs.getInstance().setFirstOpen(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        drawer = view.findViewById(R.id.drawer_layout);
        navigationView = view.findViewById(R.id.navigation_view);
        pager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        menuButton = view.findViewById(R.id.menu_img);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(navigationView);
            }
        });

        // Order matters: setupListeners ties together the pager and tab bar that setupPager and
        // setupTabs prepare, and setupViews registers its listener on the drawer found above.
        setupPager();
        setupTabs();
        setupListeners();
        setupViews(view);

        targetStepView = view.findViewById(R.id.target_step_count);
        UserPrefs settings = UserPrefs.getInstance();
        int target = settings.getTargetStep();
        targetStepView.setText(String.valueOf(target));

        sensitivityView = view.findViewById(R.id.sens);
        int sensitivity = UserPrefs.getInstance().getSensitivity();
        // LOW and HIGH get their own labels; any other stored value, including an unknown one,
        // shows as mid.
        if (sensitivity == UserPrefs.SENSITIVITY_LOW) {
            sensitivityView.setText(R.string.low);
        } else if (sensitivity == UserPrefs.SENSITIVITY_HIGH) {
            sensitivityView.setText(R.string.high);
        } else {
            sensitivityView.setText(R.string.mid);
        }

        remindTimeView = view.findViewById(R.id.remind_time);
        remindIntervalView = view.findViewById(R.id.remind_interval);
        refreshRemindLabels();
    }

    /**
     * Always jumps to page 1, the report page, whatever showDetail is; showDetail is only handed
     * on to the report page. Both steps are skipped when called before the view exists.
     */
    public void selectPage(boolean showDetail) {
        if (pager != null) {
            pager.setCurrentItem(1);
        }
        if (secondPage != null) {
            secondPage.selectDayPage(showDetail);
        }
    }

    private void refreshRemindLabels() {
        // Skips the update while the labels are not bound yet.
        if (remindTimeView == null || remindIntervalView == null) {
            return;
        }
        remindTimeView.setText(UserPrefs.getInstance().getReportTimeText());
        remindIntervalView.setText(UserPrefs.getInstance().getReportWeekText());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on each resume because the permission or reminder settings may have changed
        // while a screen opened from the drawer rows was in front.
        updateResolveVisibility();
        refreshRemindLabels();
    }

    private void updateResolveVisibility() {
        if (resolveLayout == null) {
            return;
        }
        // Below API 23 the row is always hidden; from 23 on it stays clickable until the activity
        // permission is granted, then it and its divider are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = DateUtil.hasActivityPermission(requireContext());
            if (!hasPermission) {
                resolveLayout.setOnClickListener(this);
            } else {
                resolveLayout.setVisibility(View.GONE);
                resolveDivider.setVisibility(View.GONE);
            }
        } else {
            resolveLayout.setVisibility(View.GONE);
            resolveDivider.setVisibility(View.GONE);
        }
    }

    private void setupViews(View view) {
        view.findViewById(R.id.sens_layout).setOnClickListener(this);
        view.findViewById(R.id.target_layout).setOnClickListener(this);
        view.findViewById(R.id.my_info_layout).setOnClickListener(this);
        resolveLayout = view.findViewById(R.id.resolve_layout);
        resolveDivider = view.findViewById(R.id.resolve_divider);
        // Needs resolveLayout and resolveDivider bound just above, otherwise it returns early.
        updateResolveVisibility();
        view.findViewById(R.id.remind_layout).setOnClickListener(this);
        view.findViewById(R.id.privacy_layout).setOnClickListener(this);
        view.findViewById(R.id.user_pro).setOnClickListener(this);
        view.findViewById(R.id.feedback_layout).setOnClickListener(this);
        view.findViewById(R.id.rating_layout).setOnClickListener(this);
        // These debug and notification rows are hidden unconditionally.
        view.findViewById(R.id.debug_step_date).setVisibility(View.GONE);
        view.findViewById(R.id.notify1).setVisibility(View.GONE);
        view.findViewById(R.id.notify2).setVisibility(View.GONE);
        view.findViewById(R.id.notify3).setVisibility(View.GONE);

        TextView versionView = view.findViewById(R.id.version_tv);
        versionView.setText("1.0.0.1");

        // The dirty flag spans one drawer session: cleared on open, checked on close, then cleared
        // again, so a rating prompt follows only a session in which onClick ran.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                settingsDirty = false;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (settingsDirty) {
                    UserPrefs.getInstance().maybeShowRateDialog(getContext());
                }
                settingsDirty = false;
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    public boolean closeDrawer() {
        try {
            // Returns true only when it closed an open drawer; false when detached, before the
            // view exists, when the drawer is already closed, or on any exception, so the caller
            // can handle the action itself.
            if (isDetached() || drawer == null || !drawer.isDrawerOpen(navigationView)) {
                return false;
            }
            drawer.closeDrawer(navigationView);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the page listener added in setupListeners, whose callbacks use getContext and the
        // tab bar.
        if (pager != null) {
            pager.clearOnPageChangeListeners();
        }
    }

    private void setupTabs() {
        // Tab order must match page order, because tab and page positions are passed to each other
        // unchanged. Both icon ids are 0; the tabs differ by title alone.
        final ArrayList<CustomTabEntity> tabs = new ArrayList<>();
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
        tabs.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return getString(R.string.report);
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
    }

    private void setupPager() {
        final Fragment firstPage = new TodayFragment();
        secondPage = new ReportPagerFragment();
        // FragmentPagerAdapter calls getItem only for a position whose fragment the child manager
        // doesn't already hold, so after recreation these new instances can go unused.
        final List<Fragment> pages = Arrays.asList(firstPage, secondPage);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A recreated view gets back the report page the fragment manager restored, not
                // the one in pages, so secondPage follows the page actually shown.
                Object page = super.instantiateItem(container, position);
                if (position == 1) {
                    secondPage = (ReportPagerFragment) page;
                }
                return page;
            }
        });
    }

    private void setupListeners() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at -1 so the first selection can't trigger the prompt.
            int lastPage = -1;

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                // Returning from the report page to the today page.
                if (lastPage == 1 && position == 0) {
                    UserPrefs.getInstance().maybeShowRateDialog(getContext());
                }
                lastPage = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sens_layout:
                showSensitivityDialog(UserPrefs.getInstance().getSensitivity());
                break;
            case R.id.target_layout:
                showTargetDialog(UserPrefs.getInstance().getTargetStep());
                break;
            case R.id.my_info_layout:
                startActivity(new Intent(getContext(), UserInfoActivity.class));
                break;
            case R.id.resolve_layout:
                // Same API 23 guard as updateResolveVisibility, which attaches this listener only
                // on 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DateUtil.openResolveSettings(requireContext());
                }
                break;
            case R.id.remind_layout:
                startActivity(new Intent(getActivity(), RemindActivity.class));
                break;
            case R.id.feedback_layout:
                DateUtil.sendFeedback();
                break;
            case R.id.rating_layout:
                String packageName = requireContext().getPackageName();
                DateUtil.openAppMarket(packageName);
                // Opens the store page for this package, then one second later launches
                // RateGuideActivity with the application context, which doesn't depend on this
                // fragment still being attached.
                ThreadUtil.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RateGuideActivity.launch(StepApplication.getAppContext());
                    }
                }, 1000L);
                break;

            case R.id.privacy_layout:
                WebPageUtils.openWebPage(v.getContext().getApplicationContext(), "http://page.example/app/privacy-policy.html", v.getContext().getResources().getString(R.string.privacy_policy));
                break;
            case R.id.user_pro:
                WebPageUtils.openWebPage(v.getContext().getApplicationContext(), "http://page.example/app/user-statement.html", v.getContext().getResources().getString(R.string.user_agreement));
                break;
        }
        // Every click, even on an id with no case above, marks the settings dirty.
        settingsDirty = true;
    }

    /**
     * Builds 80 choices, 500 to 40000 in steps of 500. currentIndex counts the choices below
     * target, so it lands on the first choice at or above it: target 7000 gives index 13 (7000),
     * target 7200 gives 14 (7500), and any target up to 500 gives 0.
     */
    private void showTargetDialog(int target) {
        View dialogView = View.inflate(getActivity(), R.layout.dialog_target, null);
        final WheelView wheel = dialogView.findViewById(R.id.wheel_view);

        final List<Integer> steps = new ArrayList<>();
        int currentIndex = 0;

        for (int i = 500; i <= 40000; i += 500) {
            steps.add(i);
            if (i < target) {
                currentIndex++;
            }
        }

        wheel.setAdapter(new ArrayWheelAdapter<>(steps));
        // Cyclic, so scrolling past 40000 wraps round to 500.
        wheel.setCyclic(true);
        wheel.setCurrentItem(currentIndex);

        SettingsDialog dialog = new SettingsDialog(getActivity());
        dialog.setTitleText(getString(R.string.target_step_count))
                .setContent(dialogView)
                .setListener(new SettingsDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        // Label and stored target both come from the confirmed wheel position;
                        // cancel changes nothing.
                        int newTarget = steps.get(wheel.getCurrentItem());
                        targetStepView.setText(String.valueOf(newTarget));
                        UserPrefs.getInstance().setTargetStep(newTarget);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * The stored sensitivity is used directly as the wheel index, and onConfirm stores the chosen
     * index back with its array text as the label, so stored values are positions in
     * sensitivity_rank.
     */
    private void showSensitivityDialog(int sensitivity) {
        View dialogView = View.inflate(getActivity(), R.layout.dialog_sensitivity, null);
        final WheelView wheel = dialogView.findViewById(R.id.wheel_view);
        final List<String> items = Arrays.asList(getResources().getStringArray(R.array.sensitivity_rank));
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        // Non-cyclic, so the first and last entries are hard ends.
        wheel.setCyclic(false);
        wheel.setCurrentItem(sensitivity);

        SettingsDialog dialog = new SettingsDialog(getActivity());
        dialog.setTitleText(getString(R.string.sensitivity))
                .setContent(dialogView)
                .setListener(new SettingsDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        int currentItem = wheel.getCurrentItem();
                        sensitivityView.setText(items.get(currentItem));
                        UserPrefs.getInstance().setSensitivity(currentItem);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }
}
