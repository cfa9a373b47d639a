/*
 * Signs users in through TestSupport.signIn and the SignIn screen against a subscribed society. It
 * then checks which home opened, what SessionManager and the shared preferences keep, and what the
 * backend stores. Users are created with TestSupport.register before any sign-in. The token check
 * reads the backend's user record directly over HTTP in deviceId. signInScreen opens the screen
 * and waits for the society spinner to fill before the form is touched. @After runs
 * TestSupport.end.
 */
package com.zenrozo.mobile.app.mysociety.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Preferences and sessions read through the application context see what the activities wrote,
     * since both use the same app's files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /** A5: a member signs in; the device token goes to the backend, the session is kept, MainActivity opens. */
    @Test
    public void memberSignsInToMainActivity() throws Exception {
        String society = TestSupport.unique("Palm Grove"), email = TestSupport.unique("m") + "@x.example";
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        String uid = TestSupport.register(society, email, "Owner", Constants.roleMember, "B-7");
        String token = TestSupport.unique("token");
        // The token goes into the "pref" file under "fcm_token" before sign-in, so sign-in can
        // find it. commit writes it synchronously.
        app.getSharedPreferences("pref", 0).edit().putString("fcm_token", token).commit();

        // The intent signIn returns is checked for its target class and its uid extra.
        Intent home = TestSupport.signIn(society, email);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, home.getStringExtra("uid"));
        // Constants.sharedPref names a different file from "pref". Sign-in must have written the
        // society and the flat into it.
        SharedPreferences pref1 = app.getSharedPreferences(Constants.sharedPref, 0);
        assertEquals(society, pref1.getString(Constants.society_Name, ""));
        assertEquals("B-7", pref1.getString(Constants.flat_numbers_mem, ""));
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals(Constants.roleMember, session.getRole());
        // The token reaches the backend asynchronously, so the backend record is polled until its
        // device_id equals the token.
        TestSupport.waitFor(() -> token.equals(deviceId(uid, society)));
    }

    /** A5's role routing: each role the backend gives opens its own home and is kept as the session's role. */
    @Test
    public void signInOpensEachRolesHome() throws Exception {
        String society = TestSupport.unique("Rose Court"), secretary = TestSupport.unique("sec") + "@x.example";
        TestSupport.subscribe(society, secretary);
        TestSupport.register(society, secretary, "Owner", Constants.roleMember, "A-1");
        // Each row holds an e-mail and the expected role, and an empty e-mail means a new user is
        // registered with that role as the member type. The secretary row reuses the subscribed
        // address, which was registered above with the member role, and it must still come back as
        // the secretary role.
        String[][] users = {{secretary, Constants.roleSecretary}, {"", Constants.roleAccountant},
                {"", Constants.roleSecurity}, {"", "visitor"}};
        Class<?>[] homes = {AssociationSecretary.class, AccountantActivity.class, SecurityActivity.class, VisitorActivity.class};
        // homes[i] is the home expected for users[i], so both arrays must keep the same order.
        for (int i = 0; i < users.length; i++) {
            String email = users[i][0];
            if (email.isEmpty()) {
                email = TestSupport.unique(users[i][1]) + "@x.example";
                TestSupport.register(society, email, users[i][1], users[i][1], "NA");
            }
            assertEquals(homes[i].getName(), TestSupport.signIn(society, email).getComponent().getClassName());
            // SessionManager is rebuilt on each pass, so it reads the role stored by the latest
            // sign-in.
            assertEquals(users[i][1], new SessionManager(app).getRole());
        }
    }

    /** A5's form checks: a wrong password and a short one are refused, and nothing opens. */
    @Test
    public void wrongOrShortPasswordIsRefused() throws Exception {
        String society = TestSupport.unique("Oak Lane"), email = TestSupport.unique("m") + "@x.example";
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        TestSupport.register(society, email, "Owner", Constants.roleMember, "C-3");
        SignIn signIn = signInScreen(society);
        EditText emailField = signIn.findViewById(R.id.emailIDLogin), password = signIn.findViewById(R.id.password);
        emailField.setText(email);
        password.setText("wrong12");
        assertTrue(signIn.findViewById(R.id.signInLogin).isEnabled());
        signIn.findViewById(R.id.signInLogin).performClick();
        // The wrong-password errors arrive from an asynchronous sign-in, so the test waits for the
        // password error. The e-mail field must then carry an error as well.
        TestSupport.waitFor(() -> password.getError() != null);
        assertEquals("Email does not match", emailField.getError().toString());
        assertEquals("Password does not match", password.getError().toString());

        // The short password is refused on click, so its error is asserted without waiting.
        password.setText("abc");
        signIn.findViewById(R.id.signInLogin).performClick();
        assertEquals(signIn.getString(R.string.sgn_6characters), password.getError().toString());
        // After both attempts, no activity may have started and no login may be kept.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    /** A6: the reset dialog flags an empty e-mail, and sends the reset for a known one. */
    @Test
    public void resetDialogSendsResetLink() throws Exception {
        String society = TestSupport.unique("Elm Row"), email = TestSupport.unique("m") + "@x.example";
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        TestSupport.register(society, email, "Tenant", Constants.roleMember, "D-4");
        SignIn signIn = signInScreen(society);
        signIn.findViewById(R.id.resetPassword).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field and the button are looked up inside the dialog, not the activity.
        EditText field = dialog.findViewById(R.id.emailPswdrst);
        // Clicking with the field empty must set an error and leave the dialog open.
        dialog.findViewById(R.id.sendLink).performClick();
        assertEquals("Enter your email", field.getError().toString());
        assertTrue(dialog.isShowing());

        field.setText(email);
        dialog.findViewById(R.id.sendLink).performClick();
        // Success is shown only by the toast, and after it the dialog must be dismissed.
        TestSupport.waitFor(() -> "Password Reset link sent to your mail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    private static SignIn signInScreen(String society) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignIn.class).putExtra(Constants.society_drop_down, society);
        SignIn signIn = TestSupport.open(SignIn.class, intent).get();
        // The spinner fills asynchronously. The wait asks for more than one entry, so a spinner
        // holding a single entry does not count as loaded.
        TestSupport.waitFor(() -> ((Spinner) signIn.findViewById(R.id.dropdownsocietyLogin)).getAdapter().getCount() > 1);
        return signIn;
    }

    /** The device id the stand-in keeps for the user (UserModel carries none). */
    private static String deviceId(String uid, String society) {
        // Only spaces are encoded, as %20; any other character in the society name goes into the
        // URL as it is.
        String url = System.getProperty("mysociety.baseUrl") + "user?uid=" + uid + "&society_name=" + society.replace(" ", "%20");
        // try-with-resources closes the response and releases its connection.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            JsonObject user = JsonParser.parseString(r.body().string()).getAsJsonObject();
            // A record without device_id gives null, which never equals the token, so waitFor
            // keeps polling.
            return user.has("device_id") ? user.get("device_id").getAsString() : null;
        } catch (IOException e) {
            // The IOException is wrapped in an AssertionError, so the waitFor lambda needs no
            // checked exception and a network error fails the test.
            throw new AssertionError(e);
        }
    }
}
