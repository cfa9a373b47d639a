package com.zenrozo.mobile.app.mysociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.authentication.SignIn;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.SubscribeFeatures;
import com.zenrozo.mobile.app.mysociety.model.UserDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Shared by the job tests: the backend stand-in in this JVM, waiting for answers, and a user's way in. */
public final class TestSupport {

    static {
        System.setProperty("mysociety.baseUrl", "http://127.0.0.1:" + BackendStandIn.start(0) + "/api/");
    }

    private TestSupport() {
    }

    public static ApiInterface api() {
        return ApiClient.getApiClient().create(ApiInterface.class);
    }

    /** Runs the main looper until the condition holds: the stand-in answers on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A name no other test uses: the stand-in keeps one store for the whole run. */
    public static String unique(String prefix) {
        return prefix + " " + System.nanoTime();
    }

    /** Subscribes a society with its secretary's e-mail, as SubscribeSociety2 posts it. */
    public static void subscribe(String society, String secretaryEmail) throws IOException {
        SubscribeFeatures features = new SubscribeFeatures();
        features.societyName = society;
        features.secretary_email = secretaryEmail;
        features.requested_features = new ArrayList<>();
        assertTrue(api().selectFeatures(features).execute().isSuccessful());
    }

    /** Creates the sign-in account and the backend user, as Registration does; returns the uid. */
    public static String register(String society, String email, String memberType, String role, String flat) throws IOException {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserDetails user = new UserDetails();
        user.uid = uid;
        user.email = email;
        user.societyName = society;
        user.memberType = memberType;
        user.role = role;
        user.flat_no = flat;
        assertTrue(api().sendUserDetails(user).execute().isSuccessful());
        return uid;
    }

    public static void approve(String uid, String society) throws IOException {
        assertTrue(api().updateMemberStatus(uid, society, Constants.approved).execute().isSuccessful());
    }

    /** Signs in through the SignIn screen and returns the intent of the home it starts. */
    public static Intent signIn(String society, String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignIn.class)
                .putExtra(Constants.society_drop_down, society);
        Activity signIn = Robolectric.buildActivity(SignIn.class, intent).setup().get();
        waitFor(() -> ((android.widget.Spinner) signIn.findViewById(R.id.dropdownsocietyLogin)).getAdapter().getCount() > 1);
        ((EditText) signIn.findViewById(R.id.emailIDLogin)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.signInLogin).performClick();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return shadowOf(signIn).getNextStartedActivity();
    }

    /** Registers, approves where asked, signs in and opens the home of that role. */
    public static <T extends Activity> T home(Class<T> home, String society, String email, String memberType,
                                              String role, String flat, boolean approved) throws IOException {
        String uid = register(society, email, memberType, role, flat);
        if (approved) {
            approve(uid, society);
        }
        Intent intent = signIn(society, email);
        assertEquals(home.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(home, intent).setup().get();
    }
}
