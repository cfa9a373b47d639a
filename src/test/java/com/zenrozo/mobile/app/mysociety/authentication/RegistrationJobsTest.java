/*
 * Drives the Registration screen as a user would. registration opens the screen for a society and
 * runs the main looper; fill then picks the member type, types the form and taps Sign Up. Results
 * are read from the activity the screen started, its toasts and field errors, FirebaseAuth, and
 * the backend user fetched through TestSupport.api. The retry test swaps the static
 * ApiClient.retrofit, which every caller shares, for clients with other base URLs, and restores
 * the original in finally so later tests reach the original backend. @After runs TestSupport.end.
 */
package com.zenrozo.mobile.app.mysociety.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /** A4: an owner registers; the sign-in account and the backend user are created, then SignIn opens. */
    @Test
    public void ownerRegistersAndGoesToSignIn() throws Exception {
        String society = TestSupport.unique("Maple Heights"), email = TestSupport.unique("owner") + "@x.example";
        Registration screen = registration(society);
        fill(screen, "Owner", "E-12", email, "secret1", "secret1");
        // Registration completes asynchronously. peek leaves the intent queued, so
        // getNextStartedActivity below can still read it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        assertEquals(society, next.getStringExtra(Constants.society_drop_down));
        // getCurrentUser must be non-null here, so the check needs the new account to be the
        // signed-in user after registration.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserModel user = TestSupport.api().getMemberType(uid, society).execute().body();
        assertEquals(Constants.roleMember, user.getRole());
        assertEquals("Owner", user.getMember_type());
        assertEquals("E-12", user.getFlatNo());
        assertEquals(email, user.getEmail());
        // isSuccessful is false for a task that has not completed, so this check needs the sign-in
        // task to be done when the call returns.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
    }

    /** A4 when the backend refuses or can't be reached: the sign-in account goes too, so the same e-mail can retry. */
    @Test
    public void failedRegistrationCanBeRetried() {
        String society = TestSupport.unique("Ash Grove"), email = TestSupport.unique("retry") + "@x.example";
        Registration screen = registration(society);
        // real is kept so finally can restore it. Without that, a failure inside the loop would
        // leave later tests on a broken base URL.
        Retrofit real = ApiClient.getApiClient();
        try {
            // The first URL is the configured backend with an extra "none/" path; the second is
            // port 1 on the loopback address. Per the test's doc comment, these are a refusing
            // backend and an unreachable one.
            for (String url : new String[]{System.getProperty("mysociety.baseUrl") + "none/", "http://127.0.0.1:1/api/"}) {
                ApiClient.retrofit = real.newBuilder().baseUrl(url).build();
                // Clearing the toasts makes the wait below see only this attempt's toast.
                ShadowToast.reset();
                fill(screen, "Owner", "E-7", email, "secret1", "secret1");
                TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
                // Every attempt uses the same e-mail, so each failed one must leave that address
                // free for the next try.
                assertNull(shadowOf(screen).getNextStartedActivity());
            }
        } finally {
            ApiClient.retrofit = real;
        }
        // The third try uses the original client and the same e-mail, and it must succeed.
        fill(screen, "Owner", "E-7", email, "secret1", "secret1");
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
    }

    /** A4's member type -> role rule: staff and visitors get their role and the flat "NA", which they can't edit. */
    @Test
    public void memberTypeGivesRoleAndNoFlat() throws Exception {
        String society = TestSupport.unique("Cedar Point");
        // Each pair holds a spinner label and the role the backend should store for it.
        String[][] types = {{"Accountant", Constants.roleAccountant}, {"Security", Constants.roleSecurity}, {"Visitor", "visitor"}};
        for (String[] type : types) {
            String email = TestSupport.unique(type[1]) + "@x.example";
            Registration screen = registration(society);
            // The flat is null, so fill never types into the flat field, yet the backend must
            // still store "NA".
            fill(screen, type[0], null, email, "secret1", "secret1");
            // Checked after fill has chosen the type and idled the looper.
            assertFalse(screen.findViewById(R.id.flatNumber).isEnabled());
            TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            UserModel user = TestSupport.api().getMemberType(FirebaseAuth.getInstance().getCurrentUser().getUid(), society).execute().body();
            assertEquals(type[1], user.getRole());
            assertEquals("NA", user.getFlatNo());
        }
    }

    /** A4's form checks: no role, a short password, mismatched passwords are refused and no account is made. */
    @Test
    public void badFormIsRefused() {
        String society = TestSupport.unique("Birch Yard"), email = TestSupport.unique("t") + "@x.example";
        Registration screen = registration(society);
        fill(screen, "Select Role", "F-1", email, "secret1", "secret1");
        // Choosing the "Select Role" entry must raise a toast with that same text.
        assertEquals("Select Role", ShadowToast.getTextOfLatestToast());

        fill(screen, "Tenant", "F-1", email, "abc", "abc");
        // The expected error text is read from a string resource, so changing the wording there
        // does not break the test.
        assertEquals(screen.getString(R.string.regstr_6characters), ((EditText) screen.findViewById(R.id.signUppassword)).getError().toString());

        fill(screen, "Tenant", "F-1", email, "secret1", "secret2");
        assertEquals("Passwords do not match", ((EditText) screen.findViewById(R.id.confirmPassword)).getError().toString());
        // Idling the looper lets any posted start be recorded before the test asserts that none
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Sign-in must fail, which shows that none of the three refused tries created an account.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
    }

    private static Registration registration(String society) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registration.class).putExtra(Constants.society_drop_down, society);
        Registration screen = TestSupport.open(Registration.class, intent).get();
        // Running the main looper lets work posted during creation finish before fill touches the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Chooses the member type, types the form (the flat only where given) and taps Sign Up. */
    private static void fill(Registration screen, String memberType, String flat, String email, String password, String confirm) {
        Spinner types = screen.findViewById(R.id.memType);
        // Every item is compared, so if the label matches several items the last match is
        // selected. If no item matches, the selection is left unchanged.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (memberType.equals(types.getAdapter().getItem(i))) {
                types.setSelection(i);
            }
        }
        // The spinner delivers its selection through a posted message, so idling here lets the
        // screen react to the type before the fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        if (flat != null) {
            ((EditText) screen.findViewById(R.id.flatNumber)).setText(flat);
        }
        ((EditText) screen.findViewById(R.id.emailID)).setText(email);
        ((EditText) screen.findViewById(R.id.signUppassword)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPassword)).setText(confirm);
        // Asserted so that a disabled Sign Up button fails here rather than as a timeout later.
        assertTrue(screen.findViewById(R.id.signUp).isEnabled());
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // starts are recorded for the whole test: drop the earlier ones
        }
        screen.findViewById(R.id.signUp).performClick();
    }
}
