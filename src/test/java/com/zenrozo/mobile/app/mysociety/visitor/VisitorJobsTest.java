/*
 * Tests the visitor's home screen under Robolectric against a backend reached through TestSupport.
 * Each test first builds a society with one approved member at flat D-404 (society()), then signs
 * a visitor in and opens VisitorActivity (home()). The tests tap drawer items and header icons and
 * check which fragment fills the fragVisitor container, the toolbar title and the rows the lists
 * load. After each test, end() hands clean-up to TestSupport.end so that screens and calls of one
 * test do not spill into the next.
 */
package com.zenrozo.mobile.app.mysociety.visitor;

import static com.zenrozo.mobile.app.mysociety.TestSupport.row;
import static com.zenrozo.mobile.app.mysociety.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.VisitorActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.authentication.SelectSocietyScreen;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.NoticeBoardFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.VideoConferenceMem;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.model.RegisterComplaints;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.EmergencyContact;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SearchResultsFragments;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import retrofit2.Retrofit;

/** Job V1: the visitor's home, reached by signing in as a Visitor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VisitorJobsTest {

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets the name from its own
     * TestSupport.unique call.
     */
    private final String society = TestSupport.unique("Guest Lane");

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /**
     * Must run before home(): the visitor signs in to this society, and the later checks look for
     * the Owner member's flat D-404 in the phone book.
     */
    private void society() throws Exception {
        TestSupport.subscribe(society, TestSupport.unique("sec") + "@x.example");
        TestSupport.approve(TestSupport.register(society, TestSupport.unique("m") + "@x.example", "Owner", "member", "D-404"), society);
    }

    /**
     * The visitor is registered with flat "NA", which is the text account() waits for in "Flat
     * Number :NA".
     */
    private VisitorActivity home() throws Exception {
        return TestSupport.home(VisitorActivity.class, society, TestSupport.unique("guest") + "@x.example", "Visitor", "visitor", "NA", true);
    }

    /** Account info from the header's edit icon, once it shows the visitor's record. */
    private static AccountInfoVisitor account(VisitorActivity home) {
        home.findViewById(R.id.editprofileVisitor).performClick();
        // Commits the fragment change the click queued, so shown() can find the new fragment right
        // away.
        home.getSupportFragmentManager().executePendingTransactions();
        // The flat field shows "NA" only once the visitor's record has been filled in, so callers
        // act on a loaded screen rather than an empty one.
        TestSupport.waitFor(() -> "Flat Number :NA".contentEquals(((TextView) home.findViewById(R.id.flatTXTVisitor)).getText()));
        return (AccountInfoVisitor) shown(home);
    }

    /**
     * Every screen check reads the fragment that currently fills the fragVisitor container.
     */
    private static Fragment shown(VisitorActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragVisitor);
    }

    /**
     * Runs the drawer item as if it were tapped, through the NavigationView's menu, with no flags.
     */
    private static void open(VisitorActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_item_visitor)).getMenu().performIdentifierAction(item, 0);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void v1VisitorScreensStayInTheVisitorHome() throws Exception {
        // The notice and the complaint are stored through the API before the home opens, so the
        // lists can show them when they first load.
        society();
        Notice notice = new Notice();
        notice.societyName = society;
        notice.title = "Diwali meet";
        notice.content = "Online, 8 pm";
        assertTrue(TestSupport.api().uploadMemberNotice(notice).execute().isSuccessful());
        RegisterComplaints complaint = new RegisterComplaints();
        complaint.societyName = society;
        complaint.flat_no = "D-404";
        complaint.title = "Parking blocked";
        complaint.content = "Car at the gate";
        assertTrue(TestSupport.api().registerComplaint(complaint).execute().isSuccessful());
        VisitorActivity home = home();

        // The notice board opens first; its join-meeting button opens the meeting here.
        assertTrue(shown(home) instanceof NoticeBoardFragment);
        // Rows arrive asynchronously. The row is looked up again after the wait because the
        // lambda's result is not kept.
        TestSupport.waitFor(() -> row(home, R.id.noticeRecyclerView, R.id.ttlntceMember, "Diwali meet") != null);
        row(home, R.id.noticeRecyclerView, R.id.ttlntceMember, "Diwali meet").findViewById(R.id.joinMeetingMember).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof VideoConferenceMem);
        // The meeting screen is shown inside the visitor home, with its own toolbar title.
        assertEquals("Join Video Meet", home.toolbar.getTitle().toString());

        // The gate search takes the vehicle number, name and mobile number. The results screen
        // must echo the vehicle number.
        open(home, R.id.nav_securegateVisitor);
        ((EditText) home.findViewById(R.id.vehicleNoSecurity)).setText("KA05MN4321");
        ((EditText) home.findViewById(R.id.nameUserSecurity)).setText("Taylor");
        ((EditText) home.findViewById(R.id.mobileNoSecurity)).setText("9000000003");
        home.findViewById(R.id.searchVehicleSecurity).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof SearchResultsFragments);
        assertEquals("KA05MN4321", ((TextView) home.findViewById(R.id.vhcle)).getText().toString());

        open(home, R.id.nav_phonebookVisitor);
        // The member added in society() is listed under D-404.
        TestSupport.waitFor(() -> row(home, R.id.phoneBookRecyclerView, R.id.flatP, "D-404") != null);
        open(home, R.id.nav_register_complaintVisitor);
        // The complaint stored at the start of this test must appear in the list for this society.
        TestSupport.waitFor(() -> row(home, R.id.complaintsSecretaryRecyclerView, R.id.complaintTitle, "Parking blocked") != null);
        open(home, R.id.nav_emergencyVisitor);
        // Checked right after open(), with no wait.
        assertTrue(shown(home) instanceof EmergencyContact);
        assertEquals(home.getString(R.string.emergency_contact), home.toolbar.getTitle().toString());
    }

    @Test
    public void v1HeaderIconsEditTheProfileAndLogOut() throws Exception {
        society();
        VisitorActivity home = home();
        // The picture is obtained before the account screen opens, and the upload then uses it.
        Uri picture = TestSupport.galleryPicture();
        home.findViewById(R.id.editprofileVisitor).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof AccountInfoVisitor
                && "Flat Number :NA".contentEquals(((TextView) home.findViewById(R.id.flatTXTVisitor)).getText()));
        assertEquals("Account Info", home.toolbar.getTitle().toString());
        TestSupport.upload(home, R.id.addPhotoVisitor, picture);
        ((EditText) home.findViewById(R.id.editTextPersonNameVisitor)).setText("Meera Iyer");
        ((EditText) home.findViewById(R.id.phonetextVisitor)).setText("9988776655");
        ((EditText) home.findViewById(R.id.editTextVisitor)).setText("Guest");
        home.findViewById(R.id.submitVisitorUserInfo).performClick();
        // Saving is confirmed by the toast text Constants.userProfileUpdated.
        TestSupport.waitFor(() -> Constants.userProfileUpdated.equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the screen starts VisitorActivity again.
        assertNotNull(started(home, VisitorActivity.class));
        // Reads the record back from the API by the signed-in Firebase uid and the society. This
        // proves that the name and a picture were stored, not just shown.
        UserModel saved = TestSupport.api().getMemberType(FirebaseAuth.getInstance().getCurrentUser().getUid(), society).execute().body();
        assertEquals("Meera Iyer", saved.getFullName());
        assertNotNull(saved.getProfile_picture());

        // Logging out needs the confirm dialog's positive button. The test then expects
        // SelectSocietyScreen to start and the session to be logged out.
        home.findViewById(R.id.new_lgoutVisitor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertNotNull(started(home, SelectSocietyScreen.class));
        assertFalse(new SessionManager(home).isLoggedIn());
    }

    @Test
    public void v1EachPictureKeepsItsOwnObjectEvenWithoutAPathAndAFailedUploadIsShown() throws Exception {
        society();
        VisitorActivity home = home();
        Uri picture = TestSupport.galleryPicture();
        // The value returned by brokenStorage is handed back to restoreStorage in finally, so
        // storage is restored even if account() throws.
        String storage = TestSupport.brokenStorage();
        try {
            account(home);
        } finally {
            TestSupport.restoreStorage(storage);
        }
        // The screen was opened while storage was broken. The upload still has to show a toast
        // that starts with R.string.err, even though storage is restored by now.
        TestSupport.upload(home, R.id.addPhotoVisitor, picture);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.err)));

        // A fresh account screen, opened with working storage, is used for the two uploads
        // compared below.
        AccountInfoVisitor screen = account(home);
        TestSupport.upload(home, R.id.addPhotoVisitor, picture);
        String first = screen.url;
        TestSupport.uploadWithoutPath(home, R.id.addPhotoVisitor, picture); // the same file name again, and no path to take it from
        // The second upload reuses the same file name without a path. It must still give its own
        // url rather than the first one.
        assertNotEquals(first, screen.url);
    }

    @Test
    public void v1AccountInfoTurnedBeforeItsAnswerLetsItPass() throws Exception {
        society();
        String email = TestSupport.unique("guest") + "@x.example";
        // The visitor is registered by hand instead of through home(), so that the test gets the
        // ActivityController and can recreate the activity.
        TestSupport.approve(TestSupport.register(society, email, "Visitor", "visitor", "NA"), society);
        ActivityController<VisitorActivity> turn = TestSupport.open(VisitorActivity.class, TestSupport.signIn(society, email));
        Retrofit app = ApiClient.getApiClient();
        // The current Retrofit client is kept so that it can be put back. The latch returned by
        // holdAnswers holds the calls' answers until they are released.
        CountDownLatch held = SecretaryJobsTest.holdAnswers(app);
        try {
            turn.get().findViewById(R.id.editprofileVisitor).performClick();
            TestSupport.waitFor(() -> shown(turn.get()) instanceof AccountInfoVisitor);
            turn.recreate(); // the phone turns before the profile comes
            // The held answer is released only after the activity was recreated, so it arrives at
            // a screen that has been rebuilt.
            SecretaryJobsTest.answer(held);
        } finally {
            // Releasing the latch and restoring ApiClient.retrofit in finally keeps later tests
            // from hanging or using the changed client.
            held.countDown();
            ApiClient.retrofit = app;
        }
        // The rebuilt activity must still show the account screen after the late answer.
        assertTrue(shown(turn.get()) instanceof AccountInfoVisitor);
    }
}
