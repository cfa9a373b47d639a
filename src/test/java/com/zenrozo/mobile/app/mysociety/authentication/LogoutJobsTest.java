package com.zenrozo.mobile.app.mysociety.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobsTest {

    /** A9: the member's drawer item Logout, confirmed, clears the session and opens the launcher. */
    @Test
    public void memberLogsOutFromDrawer() throws Exception {
        String society = TestSupport.unique("Fern Hill");
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        MainActivity home = TestSupport.home(MainActivity.class, society, TestSupport.unique("m") + "@x.example",
                "Owner", Constants.roleMember, "K-5", true);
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

    private static void confirmLogout(Activity home) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Constants.logout, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog calls its listener from a posted message
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
            assertNotNull("the launcher did not open", next);
        } while (!SelectSocietyScreen.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
