package com.bravivan.steptracker;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.profile.MainFragment;
import app.profile.SexSetupFragment;
import app.profile.StatusBarHelper;
import app.profile.StepService;
import app.profile.UserPrefs;
import com.youquzou.xxyqz.zlzq.zdq.R;

/**
 * The app's start: first-run setup on the first open, the main screen after it. A tap on the
 * daily report notification opens the report page, a tap on the evening reminder its day page.
 */
public class MainActivity extends AppCompatActivity {

    private boolean showReport = false;
    private boolean showDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.apply(this);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            UserPrefs prefs = UserPrefs.getInstance();
            if (prefs.isFirstOpen()) {
                prefs.setFirstOpenTime(System.currentTimeMillis());
                showFragment(new SexSetupFragment());
            } else {
                showFragment(new MainFragment());
            }
        }
        readFrom(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readFrom(intent);
    }

    private void readFrom(Intent intent) {
        int from = intent.getIntExtra("from", 0);
        showDetail = from == StepService.NOTIFY_ID_TIMING;
        showReport = from == StepService.NOTIFY_ID_REPORT || showDetail;
    }

    /**
     * The main screen's pager exists only once its view is created, so the report page is chosen
     * here rather than where the intent arrives. The report's own pager exists only after the
     * first layout, so the page is chosen again once that has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (showReport && fragment instanceof MainFragment) {
            final MainFragment main = (MainFragment) fragment;
            final boolean detail = showDetail;
            main.selectPage(detail);
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    main.selectPage(detail);
                }
            });
        }
        showReport = false;
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof MainFragment && ((MainFragment) fragment).closeDrawer()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Counting runs again, so the "counting paused" notification is taken down.
     */
    public void onCountingResumed() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(StepService.NOTIFY_ID_PAUSE);
    }
}
