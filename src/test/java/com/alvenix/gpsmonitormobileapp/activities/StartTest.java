/*
 * Launches the app twice. The first launch must show the login screen's username, password and
 * company code fields, a single-space action bar title, and a logo whose drawable was created from
 * company_logo. Launcher shortcut-install broadcasts are then counted across both launches.
 */
package com.alvenix.gpsmonitormobileapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alvenix.gpsmonitormobileapp.AppTest;
import com.timeline.teletix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheLoginFormWithTheDefaultLogoAndAddsTheShortcutOnce() {
        LoginActivity login = launch();
        assertTrue(login.findViewById(R.id.et_username_login).isShown());
        assertTrue(login.findViewById(R.id.et_password_login).isShown());
        assertTrue(login.findViewById(R.id.et_cmp_code).isShown());
        assertEquals(" ", login.getSupportActionBar().getTitle());
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) login.findViewById(R.id.iv_companyLogo_login)).getDrawable();
        assertEquals(R.drawable.company_logo, shadowOf(logo).getCreatedFromResId());

        // The second launch must not broadcast another shortcut install, so the count over both
        // launches is exactly one.
        launch();
        int shortcuts = 0;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                shortcuts++;
            }
        }
        assertEquals(1, shortcuts);
    }
}
