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
 * daily report notification opens the report page.
 */
public class MainActivity extends AppCompatActivity {

    private boolean showReport = false;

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
        showReport = intent.getIntExtra("from", 0) == StepService.NOTIFY_ID_REPORT;
    }

    /**
     * The main screen's pager exists only once its view is created, so the report page is chosen
     * here rather than where the intent arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (showReport && fragment instanceof MainFragment) {
            ((MainFragment) fragment).selectPage(false);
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
    public void onCountingPaused() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(StepService.NOTIFY_ID_PAUSE);
    }
}
