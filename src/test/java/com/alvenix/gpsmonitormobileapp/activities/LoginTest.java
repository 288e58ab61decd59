/*
 * Drives the login screen end to end against a local tracking server: the server dialog's checks
 * and stored URL, form validation, a successful login and what it stores, auto-login on relaunch,
 * logout from the home menu, username suggestions with remembered passwords, and double Back to
 * exit. Each test starts from empty Realm tables, and the assertions pin exact toast and error
 * texts.
 */
package com.alvenix.gpsmonitormobileapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alvenix.gpsmonitormobileapp.AppTest;
import com.alvenix.gpsmonitormobileapp.bean.AuthenticationResponse;
import com.alvenix.gpsmonitormobileapp.bean.ServerSetting;
import com.alvenix.gpsmonitormobileapp.bean.User;
import com.timeline.telematics.PicChart2;
import com.timeline.teletix.R;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Read by the assertions to check what the screens stored.
     */
    private final Realm realm = Realm.getDefaultInstance();

    private static String field(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void serverDialogChecksSavesTheUrlAndShowsItAgain() {
        LoginActivity login = launch();
        click(login.findViewById(R.id.btn_server_login));
        // With both fields empty the server button only toasts and opens no dialog.
        assertEquals("Enter UserName and Password", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // One filled field is enough: the username here, the password alone at the second launch.
        type(login, R.id.et_username_login, "fleet");
        click(login.findViewById(R.id.btn_server_login));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The default button fills the literal text Default and port 8081.
        click(dialog.findViewById(R.id.btn_default_ipdialog));
        assertEquals("Default", field(dialog, R.id.et_ip_ipdialog));
        assertEquals("8081", field(dialog, R.id.et_port_ipdialog));
        ((EditText) dialog.findViewById(R.id.et_ip_ipdialog)).setText("");
        // Save checks the IP before the port and keeps the dialog open on either failure.
        click(dialog.findViewById(R.id.btn_save_ipdialog));
        assertEquals("Please Provide Valid IP Address:", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_ip_ipdialog)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_port_ipdialog)).setText("");
        click(dialog.findViewById(R.id.btn_save_ipdialog));
        assertEquals("Please Provide Valid Port No:", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // saveServer opens a fresh dialog through the button and saves it; the stored URL wraps
        // host and port in a fixed http path.
        saveServer(login, "127.0.0.1", "" + server.getPort());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/TeletixMobApp-webservice/users/",
                realm.where(ServerSetting.class).findFirst().getServerURL());
        // Several openings and one save still leave a single ServerSetting row.
        assertEquals(1, realm.where(ServerSetting.class).findAll().size());

        // A new launch prefills the dialog with the host and port of the stored URL.
        LoginActivity again = launch();
        type(again, R.id.et_password_login, "secret#1");
        click(again.findViewById(R.id.btn_server_login));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1", field(dialog, R.id.et_ip_ipdialog));
        assertEquals("" + server.getPort(), field(dialog, R.id.et_port_ipdialog));
        // Cancel closes the dialog; only its dismissal is checked here.
        click(dialog.findViewById(R.id.btn_cancel_ipdialog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedDefaultServerOpensAsDefault() {
        LoginActivity login = launch();
        // Default is turned into a fixed host when the URL is built and shown as Default again
        // when the dialog reopens.
        saveServer(login, "Default", "8081");
        assertEquals("http://web.server.example:8081/TeletixMobApp-webservice/users/",
                realm.where(ServerSetting.class).findFirst().getServerURL());
        LoginActivity again = launch();
        type(again, R.id.et_username_login, "fleet");
        click(again.findViewById(R.id.btn_server_login));
        assertEquals("Default", field(ShadowDialog.getLatestDialog(), R.id.et_ip_ipdialog));
        assertEquals("8081", field(ShadowDialog.getLatestDialog(), R.id.et_port_ipdialog));
    }

    @Test
    public void loginOpensHomeAndStoresTheUserAndAnswer() throws Exception {
        LoginActivity login = launch();
        saveServer(login, "127.0.0.1", "" + server.getPort());
        // Remember-me is set so that the stored password and flag can be checked.
        submitLogin(login, "fleet", "secret#1", true);

        User user = realm.where(User.class).equalTo("loggedIn", true).findFirst();
        // The stored name is the typed user name joined to the company code by a hyphen.
        assertEquals("fleet-ACME", user.getUserName());
        assertEquals("secret#1", user.getPassword());
        assertTrue(user.isRememberMe());
        // The stored answer is the server's JSON keyed by group name, each group holding an array
        // of vehicles.
        JSONObject answer = new JSONObject(realm.where(AuthenticationResponse.class).findFirst().getResponse());
        assertEquals("LEA-101", answer.getJSONArray("City Fleet").getJSONObject(0).getString("vehName"));
    }

    @Test
    public void loginFormRejectsMissingFieldsNoServerAndUnknownUsers() throws Exception {
        final LoginActivity login = launch();
        typeLogin(login, "fleet", "secret#1", "ACME");
        click(login.findViewById(R.id.btn_login));
        // Before any server is saved, login stops at a toast.
        assertEquals("Kindly Provie Your Server IP And Port", ShadowToast.getTextOfLatestToast());

        saveServer(login, "127.0.0.1", "" + server.getPort());
        // Each missing field sets an error on its own EditText; an empty username also shows an
        // inline message.
        typeLogin(login, "", "secret#1", "ACME");
        click(login.findViewById(R.id.btn_login));
        assertEquals("Username Missing", ((EditText) login.findViewById(R.id.et_username_login)).getError().toString());
        assertTrue(shows(login.getWindow().getDecorView(), "Username is Invalid"));
        // A two-character password is refused as missing.
        typeLogin(login, "fleet", "se", "ACME");
        click(login.findViewById(R.id.btn_login));
        assertEquals("Password  Missing", ((EditText) login.findViewById(R.id.et_password_login)).getError().toString());
        typeLogin(login, "fleet", "secret#1", "");
        click(login.findViewById(R.id.btn_login));
        assertEquals("Cmp Code Missing", ((EditText) login.findViewById(R.id.et_cmp_code)).getError().toString());
        // None of the refused attempts reached the server, and the form stays open.
        assertTrue(server.commands.isEmpty());
        assertFalse(login.isFinishing());

        // A wrong password does reach the server; its refusal is shown inline with code 5001, and
        // no User row is written.
        typeLogin(login, "fleet", "wrong", "ACME");
        click(login.findViewById(R.id.btn_login));
        waitFor("refusal", () -> shows(login.getWindow().getDecorView(),
                "User Doesn't Exist or Your Services are Expired. Please Contact Your Service Provider. Code 5001"));
        assertFalse(login.isFinishing());
        assertNull(realm.where(User.class).findFirst());
    }

    @Test
    public void storedLoginGoesStraightHome() throws Exception {
        // After a login, the stored logged-in user makes the next launch finish at once and start
        // the home screen.
        loginToHome();
        LoginActivity again = launch();
        assertTrue(again.isFinishing());
        startNext(again, PicChart2.class);
    }

    /**
     * Depth-first search of the view tree for the first ActionMenuView; the loop test skips
     * children of views that are not ViewGroups, and null means none was found.
     */
    private static ActionMenuView actionMenu(View view) {
        if (view instanceof ActionMenuView) {
            return (ActionMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logout from the home screen's menu, after the Real Time tab's own items, and the login form it opens. */
    private static LoginActivity logout(PicChart2 home) {
        // The Real Time tab adds its traffic and refresh items first, so logout sits at index 2.
        Menu menu = actionMenu(home.getWindow().getDecorView()).getMenu();
        assertEquals(R.id.action_traffic_realTime, menu.getItem(0).getItemId());
        assertEquals(R.id.action_refresh_tabed, menu.getItem(1).getItemId());
        assertEquals("Logout", menu.getItem(2).getTitle());
        // Performing the item by id reaches the activity's onOptionsItemSelected as a tap would.
        menu.performIdentifierAction(R.id.action_logout_home, 0);
        assertTrue(home.isFinishing());
        LoginActivity login = startNext(home, LoginActivity.class);
        assertFalse(login.isFinishing());
        return login;
    }

    @Test
    public void loggedOutUsernamesAreOfferedAndFillTheRememberedPassword() throws Exception {
        LoginActivity login = logout(loginToHome("solo", "solo99"));
        // Only one User row exists at this point, so findFirst returns the logged-out solo user.
        assertNull("a password not remembered is not kept", realm.where(User.class).findFirst().getPassword());
        // A second user logs in with remember-me and logs out, leaving two rows and nobody logged
        // in.
        logout(submitLogin(login, "fleet", "secret#1", true));
        assertNull(realm.where(User.class).equalTo("loggedIn", true).findFirst());

        LoginActivity again = launch();
        // With nobody logged in, the launch stays on the form.
        assertFalse(again.isFinishing());
        final AutoCompleteTextView username = (AutoCompleteTextView) again.findViewById(R.id.et_username_login);
        EditText password = (EditText) again.findViewById(R.id.et_password_login);
        // A throwaway ListView over the suggestion adapter gives item lookup and the parent view
        // the click listener expects.
        ListView offered = new ListView(again);
        offered.setAdapter(username.getAdapter());
        username.setText("so");
        // Suggestions are filtered asynchronously, so the test waits until exactly one name
        // matches.
        waitFor("suggestions", () -> username.getAdapter().getCount() == 1);
        assertEquals("solo-ACME", offered.getItemAtPosition(0));
        // Picking a name whose password was not remembered toasts the name and leaves the password
        // empty.
        username.getOnItemClickListener().onItemClick(offered, null, 0, 0);
        assertEquals("UserName: solo-ACME", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());

        username.setText("fl");
        waitFor("suggestions", () -> username.getAdapter().getCount() == 1);
        assertEquals("fleet-ACME", offered.getItemAtPosition(0));
        // Picking the remembered user fills in its stored password.
        username.getOnItemClickListener().onItemClick(offered, null, 0, 0);
        assertEquals("secret#1", password.getText().toString());
        // the picked suggestion fills the field with the stored name, company code included
        submitLogin(again, "fleet-ACME", password.getText().toString(), true);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        LoginActivity login = launch();
        // since Android 12 Back moves a task's root to the background instead of finishing it
        shadowOf(login).setIsTaskRoot(false);
        // The first Back only toasts and keeps the screen open.
        login.onBackPressed();
        assertEquals("Tap Again To Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // 300 ms is well inside the two-second window, so the second Back finishes the screen.
        Thread.sleep(300);
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
