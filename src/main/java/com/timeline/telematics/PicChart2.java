/*
 * Builds the home screen: a ViewPager whose adapter makes a new fragment for each tab position,
 * tied to a TabLayout so tabs and pages move together. The options menu adds logout, which in one
 * Realm transaction clears the logged-in user's flag and, unless remember-me is set, replaces that
 * row with a copy that has no password. It then opens the login screen and finishes this one.
 */
package com.timeline.telematics;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alvenix.gpsmonitormobileapp.activities.LoginActivity;
import com.alvenix.gpsmonitormobileapp.bean.User;
import com.alvenix.gpsmonitormobileapp.fragments.ActiveAlarmFragment;
import com.alvenix.gpsmonitormobileapp.fragments.ClearedAlarmsFragment;
import com.alvenix.gpsmonitormobileapp.fragments.DailyReportFragment;
import com.alvenix.gpsmonitormobileapp.fragments.DemoMapFragment;
import com.alvenix.gpsmonitormobileapp.fragments.HistoryFragment;
import com.alvenix.gpsmonitormobileapp.fragments.RealTimeFragment;
import com.alvenix.gpsmonitormobileapp.fragments.VehGroupFragment;
import com.timeline.teletix.R;

import io.realm.Realm;

/**
 * The home screen: tabs paging through the screens, Real Time first.
 */
public class PicChart2 extends AppCompatActivity {

    /**
     * Tab order here must match the switch in getItem; the array's length sets the page count.
     */
    private static final String[] TITLES = {"Real Time", "Vehicle Group", "History", "Reports",
            "Active Alarms", "Cleared Alarms", "Demo Map"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_chart2);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_home);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 6, the last title, reaches the default branch and shows the demo map.
                switch (position) {
                    case 0:
                        return new RealTimeFragment();
                    case 1:
                        return new VehGroupFragment();
                    case 2:
                        return new HistoryFragment();
                    case 3:
                        return new DailyReportFragment();
                    case 4:
                        return new ActiveAlarmFragment();
                    case 5:
                        return new ClearedAlarmsFragment();
                    default:
                        return new DemoMapFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs_home)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout_home) {
            Realm realm = Realm.getDefaultInstance();
            // Precondition: a user with loggedIn set must exist, as it does after a login.
            User user = realm.where(User.class).equalTo("loggedIn", true).findFirst();
            realm.beginTransaction();
            user.setLoggedIn(false);
            // Without remember-me the row is rewritten under the same user name with a null
            // password and both flags false, so only the name is kept for later suggestions.
            if (!user.isRememberMe()) {
                realm.copyToRealmOrUpdate(new User(user.getUserName(), null));
            }
            // Committing before the login screen starts means it already sees nobody logged in and
            // shows the form.
            realm.commitTransaction();
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing removes home from the back stack, so Back on the login form cannot return
            // here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
