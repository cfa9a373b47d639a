/*
 * Signs a user into each home, triggers logout from the drawer item or the header icon, and hands
 * the activity to confirmLogout. confirmLogout presses the dialog's positive button and checks the
 * result: SelectSocietyScreen was started, SessionManager no longer reports a login, FirebaseAuth
 * has no current user, and the home is finishing. Because confirmLogout reads the newest dialog,
 * it must run right after the click that shows it. Each test subscribes its own society, and
 * @After runs TestSupport.end.
 */
package com.zenrozo.mobile.app.mysociety.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.activity.SecurityActivity;
import com.zenrozo.mobile.app.mysociety.activity.VisitorActivity;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobsTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /** A9: the member's drawer item Logout, confirmed, clears the session and opens the launcher. */
    @Test
    public void memberLogsOutFromDrawer() throws Exception {
        String society = TestSupport.unique("Fern Hill");
        // This secretary address is built from nanoTime instead of unique; no test signs in with
        // it.
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        MainActivity home = TestSupport.home(MainActivity.class, society, TestSupport.unique("m") + "@x.example",
                "Owner", Constants.roleMember, "K-5", true);
        // Checked first, so the later false from isLoggedIn shows that logout cleared the login
        // rather than the login never being set.
        assertTrue(new SessionManager(home).isLoggedIn());
        ((NavigationView) home.findViewById(R.id.navigation_item_member)).getMenu().performIdentifierAction(R.id.logoutNew1, 0);
        confirmLogout(home);
    }

    /** A9: the accountant's header icon does the same. */
    @Test
    public void accountantLogsOutFromHeaderIcon() throws Exception {
        String society = TestSupport.unique("Ivy Court");
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        AccountantActivity home = TestSupport.home(AccountantActivity.class, society, TestSupport.unique("a") + "@x.example",
                "Accountant", Constants.roleAccountant, "NA", true);
        ((NavigationView) home.findViewById(R.id.navigation_item_accountant)).getHeaderView(0)
                .findViewById(R.id.new_lgoutAccountant).performClick();
        confirmLogout(home);
    }

    /** A9: the secretary's, security's and visitor's header icons do the same. */
    @Test
    public void otherHomesLogOutFromHeaderIcon() throws Exception {
        String society = TestSupport.unique("Elm Row");
        String secretary = TestSupport.unique("sec") + "@x.example";
        TestSupport.subscribe(society, secretary);
        // Each row holds the home class, the e-mail, the member type, the role, the navigation
        // view id and the id of the header logout icon. The secretary row must use the subscribed
        // address.
        Object[][] homes = {
                {AssociationSecretary.class, secretary, "Owner", "member", R.id.navigation_item, R.id.new_lgout},
                {SecurityActivity.class, TestSupport.unique("g") + "@x.example", "Security", "security", R.id.navigation_item_security, R.id.new_lgoutSecurity},
                {VisitorActivity.class, TestSupport.unique("v") + "@x.example", "Visitor", "visitor", R.id.navigation_item_visitor, R.id.new_lgoutVisitor}};
        for (Object[] h : homes) {
            @SuppressWarnings("unchecked")
            Activity home = TestSupport.home((Class<Activity>) h[0], society, (String) h[1], (String) h[2], (String) h[3], "NA", true);
            ((NavigationView) home.findViewById((Integer) h[4])).getHeaderView(0).findViewById((Integer) h[5]).performClick();
            // Each pass of the loop confirms the dialog this home has just opened, since it is the
            // latest one shown.
            confirmLogout(home);
        }
    }

    private static void confirmLogout(Activity home) {
        // getLatestDialog returns the most recently shown dialog. Any dialog opened after the
        // logout click would be read here instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Requiring the positive button's label to equal Constants.logout ties the check to the
        // logout dialog.
        assertEquals(Constants.logout, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog calls its listener from a posted message
        Intent next;
        // Earlier started intents are skipped until SelectSocietyScreen appears. If the queue
        // empties first, getNextStartedActivity gives null and the assertion fails.
        do {
            next = shadowOf(home).getNextStartedActivity();
            assertNotNull("the launcher did not open", next);
        } while (!SelectSocietyScreen.class.getName().equals(next.getComponent().getClassName()));
        // A new SessionManager on the application context must no longer report a login.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertNull("still signed in", FirebaseAuth.getInstance().getCurrentUser());
        // isFinishing is true only once finish has been called on the home.
        assertTrue("back would return to the home", home.isFinishing());
    }
}
