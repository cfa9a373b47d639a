/*
 * Drives SecurityActivity under Robolectric against the test server, on a screen qualified as
 * 1600dp tall. guard sets up a subscribed society with an approved Security user, signs in, and
 * returns the controller so a test can recreate the activity. shown reads the fragment in the
 * security container, open fires a drawer menu item, and account opens the header's edit screen
 * and waits until it shows the guard's flat. The tests walk the drawer's screens and save a
 * profile, check picture uploads, and turn the activity while the profile answer is held back.
 */
package com.zenrozo.mobile.app.mysociety.securityFragments;

import static com.zenrozo.mobile.app.mysociety.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.SecurityActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.NoticeBoardFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.VideoConferenceMem;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.model.RegisterComplaints;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.EmergencyContact;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SearchResultsNotFound;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import retrofit2.Retrofit;

/** Job G1: the security guard's home, reached by signing in as Security. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SecurityJobsTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    private static Fragment shown(SecurityActivity home) {
        // The security home swaps its screens inside fragSecurity, so the fragment found there is
        // the one on show.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragSecurity);
    }

    private static void open(SecurityActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_item_security)).getMenu().performIdentifierAction(item, 0);
        TestSupport.waitFor(() -> true);
    }

    /**
     * The subscription gives the society a secretary. The guard is registered with role security
     * and flat "NA", approved, and signed in. The ActivityController is returned rather than the
     * activity, for tests that must recreate it.
     */
    private static ActivityController<SecurityActivity> guard() throws Exception {
        String society = TestSupport.unique("Gate House");
        TestSupport.subscribe(society, TestSupport.unique("sec") + "@x.example");
        String email = TestSupport.unique("guard") + "@x.example";
        TestSupport.approve(TestSupport.register(society, email, "Security", "security", "NA"), society);
        return TestSupport.open(SecurityActivity.class, TestSupport.signIn(society, email));
    }

    /** Account info from the header's edit icon, once it shows the guard's record. */
    private static AccountInfoSecurity account(SecurityActivity home) {
        home.findViewById(R.id.editprofileSecurity).performClick();
        // Runs the fragment transaction at once, so the edit screen's views exist before waiting
        // on their text.
        home.getSupportFragmentManager().executePendingTransactions();
        // The guard was registered with flat "NA", so this text shows that the profile answer has
        // been shown.
        TestSupport.waitFor(() -> "Flat Number :NA".contentEquals(((TextView) home.findViewById(R.id.flatTXTSecurity)).getText()));
        return (AccountInfoSecurity) shown(home);
    }

    @Test
    public void g1SecurityScreensAndAccountInfoStayInTheSecurityHome() throws Exception {
        String society = TestSupport.unique("Gate House");
        TestSupport.subscribe(society, TestSupport.unique("sec") + "@x.example");
        TestSupport.approve(TestSupport.register(society, TestSupport.unique("m") + "@x.example", "Owner", "member", "C-303"), society);
        Notice notice = new Notice();
        notice.societyName = society;
        notice.title = "AGM on Zoom";
        notice.content = "Join at 7 pm";
        // The notice and the complaint are written directly through the API, and each call must
        // succeed, so the screens later have a row to find.
        assertTrue(TestSupport.api().uploadMemberNotice(notice).execute().isSuccessful());
        RegisterComplaints complaint = new RegisterComplaints();
        complaint.societyName = society;
        complaint.flat_no = "C-303";
        complaint.title = "Gate light broken";
        complaint.content = "Please fix";
        assertTrue(TestSupport.api().registerComplaint(complaint).execute().isSuccessful());
        SecurityActivity home = TestSupport.home(SecurityActivity.class, society, TestSupport.unique("guard") + "@x.example",
                "Security", "security", "NA", true);

        // The secure gate opens first; an unknown visitor gets the not-found check-in form here.
        assertTrue(shown(home) instanceof SecureGateSecurity);
        ((EditText) home.findViewById(R.id.vehicleNoSecurity)).setText("MH12XY9999");
        ((EditText) home.findViewById(R.id.nameUserSecurity)).setText("Alex");
        ((EditText) home.findViewById(R.id.mobileNoSecurity)).setText("9000000002");
        // No member has this vehicle, name and mobile, so the search lands on
        // SearchResultsNotFound, whose message names the visitor.
        home.findViewById(R.id.searchVehicleSecurity).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof SearchResultsNotFound);
        assertEquals("No Search Results for Alex found", ((TextView) home.findViewById(R.id.noSearch)).getText().toString());

        open(home, R.id.nav_noticeSecurity);
        assertTrue(shown(home) instanceof NoticeBoardFragment);
        TestSupport.waitFor(() -> row(home, R.id.noticeRecyclerView, R.id.ttlntceMember, "AGM on Zoom") != null);
        // Joining from the notice's row must open VideoConferenceMem inside the security home,
        // under its own toolbar title.
        row(home, R.id.noticeRecyclerView, R.id.ttlntceMember, "AGM on Zoom").findViewById(R.id.joinMeetingMember).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof VideoConferenceMem);
        assertEquals("Join Video Meet", home.toolbar.getTitle().toString());

        open(home, R.id.nav_phonebookSecurity);
        // The phone book must list the approved member's flat C-303, and the complaints list must
        // show the complaint filed above.
        TestSupport.waitFor(() -> row(home, R.id.phoneBookRecyclerView, R.id.flatP, "C-303") != null);
        open(home, R.id.nav_register_complaintSecurity);
        TestSupport.waitFor(() -> row(home, R.id.complaintsSecretaryRecyclerView, R.id.complaintTitle, "Gate light broken") != null);
        open(home, R.id.nav_emergencySecurity);
        assertTrue(shown(home) instanceof EmergencyContact);
        assertEquals(home.getString(R.string.emergency_contact), home.toolbar.getTitle().toString());

        // Account info from the header's edit icon: a new photo and details are saved.
        Uri picture = TestSupport.galleryPicture();
        home.findViewById(R.id.editprofileSecurity).performClick();
        // The null check comes first because the account views don't exist until the fragment is
        // shown.
        TestSupport.waitFor(() -> home.findViewById(R.id.flatTXTSecurity) != null
                && "Flat Number :NA".contentEquals(((TextView) home.findViewById(R.id.flatTXTSecurity)).getText()));
        assertEquals("Account Info", home.toolbar.getTitle().toString());
        // A gallery picture is uploaded before the text fields are edited and submitted.
        TestSupport.upload(home, R.id.addPhotoSecurity, picture);
        ((EditText) home.findViewById(R.id.editTextPersonNameSecurity)).setText("Ravi Kumar");
        ((EditText) home.findViewById(R.id.phonetextSecurity)).setText("9123456780");
        ((EditText) home.findViewById(R.id.editTextSecurity)).setText("Guard");
        home.findViewById(R.id.submitSecurityUserInfo).performClick();
        TestSupport.waitFor(() -> Constants.userProfileUpdated.equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the app starts SecurityActivity again. The record then read by the
        // signed-in user's Firebase uid must carry the new name and a picture.
        assertNotNull(TestSupport.started(home, SecurityActivity.class));
        UserModel saved = TestSupport.api().getMemberType(FirebaseAuth.getInstance().getCurrentUser().getUid(), society).execute().body();
        assertEquals("Ravi Kumar", saved.getFullName());
        assertNotNull(saved.getProfile_picture());
    }

    @Test
    public void g1EachPictureKeepsItsOwnObjectEvenWithoutAPathAndAFailedUploadIsShown() throws Exception {
        SecurityActivity home = guard().get();
        Uri picture = TestSupport.galleryPicture();
        // brokenStorage returns what restoreStorage needs to undo it. The finally restores storage
        // even if opening the screen fails.
        String storage = TestSupport.brokenStorage();
        try {
            // The screen is created while storage is broken, so its first upload, made after
            // storage is restored, is still expected to fail with a toast starting with the err
            // text.
            account(home);
        } finally {
            TestSupport.restoreStorage(storage);
        }
        TestSupport.upload(home, R.id.addPhotoSecurity, picture);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.err)));

        // A fresh account screen, created with working storage, is used for the second check.
        AccountInfoSecurity screen = account(home);
        TestSupport.upload(home, R.id.addPhotoSecurity, picture);
        String first = screen.url;
        // Uploading the same picture with no path must give a URL different from the first, so
        // each upload gets its own stored object.
        TestSupport.uploadWithoutPath(home, R.id.addPhotoSecurity, picture); // the same file name again, and no path to take it from
        assertNotEquals(first, screen.url);
    }

    @Test
    public void g1AccountInfoTurnedBeforeItsAnswerLetsItPass() throws Exception {
        ActivityController<SecurityActivity> turn = guard();
        Retrofit app = ApiClient.getApiClient();
        // holdAnswers keeps server answers back until they are released, and it changes the app's
        // client. The finally therefore counts the latch down and puts app back even if the test
        // fails earlier.
        CountDownLatch held = SecretaryJobsTest.holdAnswers(app);
        try {
            turn.get().findViewById(R.id.editprofileSecurity).performClick();
            TestSupport.waitFor(() -> shown(turn.get()) instanceof AccountInfoSecurity);
            turn.recreate(); // the phone turns before the profile comes
            SecretaryJobsTest.answer(held);
        } finally {
            held.countDown();
            ApiClient.retrofit = app;
        }
        // After recreate, turn.get() is the new activity, and the restored AccountInfoSecurity
        // must still be the fragment shown once the held answer arrives.
        assertTrue(shown(turn.get()) instanceof AccountInfoSecurity);
    }
}
