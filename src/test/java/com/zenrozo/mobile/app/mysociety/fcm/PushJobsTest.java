/*
 * Robolectric tests of push handling in MyFirebaseMessagingService: a message with a notification
 * part posts a notification whose tap brings MainActivity to the member's transactions, a
 * data-only message posts nothing, and a new token is saved and handed to
 * FcmTokenRegistrationService. That service stops at once while no society name is stored under
 * Constants.sharedPref and, once one is, sends the token to the backend, which the test reads back
 * over plain HTTP through deviceId. Each service callback is called directly on a service built by
 * Robolectric.
 */
package com.zenrozo.mobile.app.mysociety.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.TransactionsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The Application shared by a test's services and screens, used to read preferences, posted
     * notifications and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /** A8: a push message shows a notification; tapping it brings the member's home to the transactions. */
    @Test
    public void pushMessageOpensMembersTransactions() throws Exception {
        String society = TestSupport.unique("Blue Ridge"), email = TestSupport.unique("m") + "@x.example";
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        // The member is registered and approved before signing in, so the home opens as an
        // approved member's.
        TestSupport.approve(TestSupport.register(society, email, "Owner", Constants.roleMember, "G-9"), society);
        ActivityController<MainActivity> home = TestSupport.open(MainActivity.class, TestSupport.signIn(society, email));
        // The home stores the member's status in "pref3"; a non-empty value shows it has finished
        // loading the member.
        TestSupport.waitFor(() -> !app.getSharedPreferences("pref3", 0).getString("memberStatusMem", "").isEmpty());

        // The "gcm.n." keys are the form in which RemoteMessage carries a notification part,
        // "gcm.n.e" set to "1" marking it present, unlike the data-only message of the next test.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Payment approved");
        data.putString("gcm.n.body", "Your maintenance payment was approved");
        // The callback is called directly, as Firebase would call it when a message arrives.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        // get(0) takes the first posted notification; if none was posted the test ends here with
        // an exception.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Payment approved", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your maintenance payment was approved", shadowOf(shown).getContentText().toString());
        // The notification's PendingIntent is unwrapped to the Intent a tap would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap reaches the home already open as a new intent, not as a second activity.
        home.newIntent(tap);
        TestSupport.waitFor(() -> home.get().getSupportFragmentManager().findFragmentById(R.id.fragTr) instanceof TransactionsFragment);
    }

    /** A8: a data-only message (no notification part) shows nothing, and the service goes on. */
    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle data = new Bundle();
        // Only a data entry and no "gcm.n." keys, so the message has no notification part.
        data.putString("status", "approved");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** A8: a new token is kept and sent by FcmTokenRegistrationService once a user is signed in to a society. */
    @Test
    public void newTokenIsKeptAndSent() throws Exception {
        String society = TestSupport.unique("Green Acres"), email = TestSupport.unique("m") + "@x.example";
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        // The user is registered but nobody signs in, so no society name is stored yet.
        String uid = TestSupport.register(society, email, "Tenant", Constants.roleMember, "H-2");
        String token = TestSupport.unique("token");
        // The new token must both be saved, readable through getSavedToken, and start the
        // registration service.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        assertEquals(token, MyFirebaseMessagingService.getSavedToken(app));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FcmTokenRegistrationService.class.getName(), start.getComponent().getClassName());

        // No society kept yet (nobody signed in through SignIn): the service only stops.
        ServiceController<FcmTokenRegistrationService> service = Robolectric.buildService(FcmTokenRegistrationService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // commit writes synchronously, so the second service run below already reads the society
        // name.
        app.getSharedPreferences(Constants.sharedPref, 0).edit().putString(Constants.society_Name, society).commit();
        // A second service instance started with the same intent, now with a society stored.
        Robolectric.buildService(FcmTokenRegistrationService.class, start).create().startCommand(0, 1);
        // The token is sent asynchronously, so the backend is polled until the user's device_id
        // equals it.
        TestSupport.waitFor(() -> token.equals(deviceId(uid, society)));
    }

    /** The device id the stand-in keeps for the user (UserModel carries none). */
    private static String deviceId(String uid, String society) {
        // Only spaces in the society name are encoded, as %20; any other character goes into the
        // URL as it is.
        String url = System.getProperty("mysociety.baseUrl") + "user?uid=" + uid + "&society_name=" + society.replace(" ", "%20");
        // try-with-resources closes the response and its body after every poll.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            JsonObject user = JsonParser.parseString(r.body().string()).getAsJsonObject();
            // A user record without device_id yields null, which never equals the token, so the
            // wait goes on.
            return user.has("device_id") ? user.get("device_id").getAsString() : null;
        } catch (IOException e) {
            // A failed request becomes an AssertionError, ending the test instead of being polled
            // again.
            throw new AssertionError(e);
        }
    }
}
