/*
 * Robolectric tests of the member side of MainActivity: the approval gate on the drawer items, the
 * payment form and the offline payment of a demand, the storage permission flow, failed uploads
 * and 503 answers, the storage of proofs with the same name, late answers reaching screens whose
 * home is gone, and the monthly balance. Helpers imported from MemberJobsTest create the society
 * and member through the backend, pick drawer items and type into fields. The local helpers open
 * the offline payment screen, attach a proof, wait for dialogs and swap ApiClient.retrofit for a
 * backend that rejects one path. Any test that swaps the backend, the gallery or the storage puts
 * it back in a finally block, and TestSupport.end runs after each test.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.choose;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.member;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.pay;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.row;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.shown;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.society;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.text;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.type;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.uid;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.uploaded;
import static com.zenrozo.mobile.app.mysociety.memberfragments.MemberJobsTest.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.accountant.SocietyCommiteeFragment;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest {

    /**
     * ITEMS and SCREENS are parallel arrays of 13 entries each: ITEMS[i] is a drawer item, and
     * SCREENS[i] is the class an approved member must get for it. Adding an item to one array
     * without the other shifts every later pair.
     */
    private static final int[] ITEMS = {R.id.nav_notice, R.id.nav_phonebook, R.id.nav_member_transactions,
            R.id.nav_my_transactions, R.id.nav_member_payments, R.id.nav_register_complaint, R.id.nav_SocietyCommiteeMem,
            R.id.nav_household, R.id.nav_shoplocal, R.id.nav_securegate, R.id.nav_videoConf, R.id.nav_emergencyMem,
            R.id.nav_account_info};
    /**
     * The approval test compares the exact class with getClass, so a subclass of one of these
     * screens would not match.
     */
    private static final Class<?>[] SCREENS = {NoticeBoardFragment.class, PhoneBookFragment.class,
            TransactionsFragment.class, MyTransactions.class, MakePaymentsFragment.class, ComplaintFragment.class,
            SocietyCommiteeFragment.class, HouseHoldServicesMem.class, SocietyBazaarMem.class, SecureGateMem.class,
            VideoConferenceMem.class, EmerencyContactMem.class, AccountInfoFragment.class};

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /** The member's home opened again (as after signing in again), once the status it asks for has arrived. */
    private static MainActivity reopen(MainActivity home, String status) {
        // The new home gets the old home's intent, so it opens for the same member. The status
        // arrives from the backend later, so the wait polls memberStatusMem in the pref3 file
        // until it equals the requested value. A missing key reads as "", which never matches a
        // status such as "approved".
        MainActivity again = TestSupport.open(MainActivity.class, home.getIntent()).get();
        TestSupport.waitFor(() -> status.equals(again.getSharedPreferences("pref3", 0).getString("memberStatusMem", "")));
        return again;
    }

    /** The offline payment of a demand of that amount, opened as PayDemandAdapter opens it. */
    private static View offline(MainActivity home, String amount) {
        // OfflinePaymentFragment takes the demand from amountNew and purposeNew in pref1. commit
        // writes them at once, before the fragment is created, and commitNow puts the fragment in
        // fragTr right away, so shown(home) returns it. An empty amount is how the missing-amount
        // case is tested.
        home.getSharedPreferences("pref1", 0).edit().putString("amountNew", amount).putString("purposeNew", "Lift repair").commit();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragTr, new OfflinePaymentFragment()).commitNow();
        return shown(home).getView();
    }

    /** Attaches the picture as proof through the form's attach button, once its upload is over. */
    private static void proof(MainActivity home, View form, int attach, Uri picture) {
        // The attach tap comes first, then the picture is delivered as the gallery result, then
        // uploaded() waits for the upload to end. Callers tap pay only after this, so the file
        // name and any upload toast are already settled.
        form.findViewById(attach).performClick();
        TestSupport.pick(home, picture);
        uploaded();
    }

    /** Waits until the latest dialog (a screen's loading or sending dialog) has closed. */
    private static void closed() {
        // Only the latest dialog is checked. Callers use this right after a tap that opens a
        // loading or sending dialog, so the next step starts only after that call has finished.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The app's backend, answering 503 to the requests whose path ends so; returns the backend as it was. */
    private static Retrofit rejecting(String path) {
        // The current backend is kept so the caller can restore it in finally. The copy gets
        // TestSupport's client plus an interceptor. The interceptor matches on the end of the
        // encoded path, so "/doc" catches any path ending in those characters. A matching request
        // gets a 503 "Unavailable" with an empty body and never reaches the server; every other
        // request proceeds unchanged.
        Retrofit app = ApiClient.getApiClient();
        ApiClient.retrofit = app.newBuilder().client(TestSupport.appClient().newBuilder().addInterceptor(chain ->
                chain.request().url().encodedPath().endsWith(path) ? new okhttp3.Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(503).message("Unavailable").body(ResponseBody.create(null, "")).build()
                        : chain.proceed(chain.request())).build()).build();
        return app;
    }

    /** Lets a second pass for the answers under way (the stand-in answers at once). */
    private static void settle() {
        // The wait condition looks only at the clock. It gives a fixed second for the pending
        // answers to be delivered before the caller goes on.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Another home of the member, settled, with the drawer item's screen shown but no answer for it yet. */
    private static ActivityController<MainActivity> opened(MainActivity member, int item) {
        // Settling first lets the new home finish its own start-up calls. The item is then chosen
        // through the drawer menu as a tap would choose it. executePendingTransactions attaches
        // the screen before returning. There is no settle afterwards, so the screen's requests are
        // still waiting for their answers.
        ActivityController<MainActivity> home = TestSupport.open(MainActivity.class, member.getIntent());
        settle();
        ((NavigationView) home.get().findViewById(R.id.navigation_item_member)).getMenu().performIdentifierAction(item, 0);
        home.get().getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /** Closes the home (as the system does, e.g. on a rotation) before the answers its screen waits for arrive; then they arrive. */
    private static void close(ActivityController<MainActivity> home) {
        // Pending transactions run first, so the screen is attached and its calls have started
        // before the home goes. pause, stop and destroy follow the lifecycle order the controller
        // expects. The settle afterwards delivers the answers to the destroyed screen, and the
        // test passes as long as nothing throws.
        home.get().getSupportFragmentManager().executePendingTransactions();
        home.pause().stop().destroy();
        settle();
    }

    @Test
    public void approvalGateOpensTheScreensOnlyForAnApprovedMember() throws Exception {
        String society = society();
        // The false argument gives a member who is not yet approved. Every item must show
        // RequestApprovalFragment while the toolbar still takes the chosen item's title.
        MainActivity waiting = member(society, false);
        Menu menu = ((NavigationView) waiting.findViewById(R.id.navigation_item_member)).getMenu();
        for (int item : ITEMS) {
            assertTrue(choose(waiting, item) instanceof RequestApprovalFragment);
            assertEquals(menu.findItem(item).getTitle().toString(), waiting.toolbar.getTitle().toString());
        }

        String uid = uid();
        // Approval goes through the backend, so the open home only learns of it after reopening,
        // once the status is stored.
        TestSupport.approve(uid, society);
        MainActivity approved = reopen(waiting, "approved");
        for (int i = 0; i < ITEMS.length; i++) {
            assertEquals(SCREENS[i], choose(approved, ITEMS[i]).getClass());
        }

        // Any other status opens nothing.
        assertTrue(TestSupport.api().updateMemberStatus(uid, society, "rejected").execute().isSuccessful());
        MainActivity rejected = reopen(approved, "rejected");
        Fragment before = shown(rejected);
        for (int item : ITEMS) {
            assertSame(before, choose(rejected, item));
        }
    }

    @Test
    public void paymentFormNeedsAnAmountAPurposeAndAProof() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        Uri picture = TestSupport.galleryPicture();
        View form = choose(home, R.id.nav_member_payments).getView();
        Button pay = form.findViewById(R.id.makePaymentMem);
        // An amount alone keeps pay disabled. The upload enables it, and clearing the amount
        // disables it again, so the button tracks both fields at each change.
        type(form, R.id.amount, "700");
        assertFalse(pay.isEnabled());
        form.findViewById(R.id.attachProof).performClick();
        TestSupport.pick(home, picture);
        uploaded();
        assertTrue(pay.isEnabled());
        type(form, R.id.amount, "");
        assertFalse(pay.isEnabled());

        // "Other" asks for the purpose in words.
        ((Spinner) form.findViewById(R.id.maintenanceDrop)).setSelection(7);
        TestSupport.waitFor(() -> form.findViewById(R.id.purpose).getVisibility() == View.VISIBLE);
        type(form, R.id.amount, "700");
        assertFalse(pay.isEnabled());
        type(form, R.id.purpose, "Garden party");
        assertTrue(pay.isEnabled());
        pay.performClick();
        TestSupport.waitFor(() -> shown(home) instanceof TransactionsFragment);
        // A successful payment switches the home to TransactionsFragment. The only record this
        // month is at index 0, with the amount kept as the string "700".
        Transactions stored = TestSupport.api().getCurrentMonthTransactions(uid(), society).execute().body().get(0);
        assertEquals("Other", stored.getCategory());
        assertEquals("Garden party", stored.getPurpose());
        assertEquals("700", stored.getAmount());
    }

    @Test
    public void storagePermissionIsAskedFirstAndItsGrantOpensTheGallery() throws Exception {
        MainActivity home = member(society(), true);
        Uri picture = TestSupport.galleryPicture();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denying both storage permissions makes the attach tap ask for them instead of opening
        // the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        View form = choose(home, R.id.nav_member_payments).getView();
        form.findViewById(R.id.attachProof).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(storage), Arrays.asList(asked.requestedPermissions));
        // A dismissed request opens nothing, and the next tap asks again.
        ShadowActivity.IntentForResult dialog = shadowOf(home).getNextStartedActivityForResult();
        // Recorded starts are skipped until one carries the permission request's code; answering
        // it with RESULT_CANCELED stands for a dismissed request.
        while (dialog.requestCode != asked.requestCode) {
            dialog = shadowOf(home).getNextStartedActivityForResult();
        }
        shadowOf(home).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.attachProof).performClick();
        asked = shadowOf(home).getLastRequestedPermission();
        // Every remaining start is drained, so the next start read after the grant is the gallery.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // earlier starts (the permission dialog, SignIn's) are passed over
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant is passed straight to onRequestPermissionsResult with the code of the second
        // request, and both results are granted.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        // The gallery is opened as a wrapper whose EXTRA_INTENT holds an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        uploaded();
        assertEquals(picture.getLastPathSegment(), text(form, R.id.imagefile_name));
    }

    @Test
    public void paymentsNeedAnUploadedProofAndTheDemandsAmount() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        Uri picture = TestSupport.galleryPicture();
        // Both withoutPath and the broken storage are undone in finally, so later tests see a
        // normal gallery and normal storage.
        String storage = TestSupport.brokenStorage();
        TestSupport.Gallery.withoutPath = true;
        try {
            // A gallery without file paths: the proof is named by its Uri. Its upload fails, and says so.
            View form = choose(home, R.id.nav_member_payments).getView();
            type(form, R.id.amount, "700");
            proof(home, form, R.id.attachProof, picture);
            assertEquals(picture.getLastPathSegment(), text(form, R.id.imagefile_name));
            // The failed upload shows a toast starting "Error: ". The later pay tap then answers
            // "Image not attached" instead of sending.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
            form.findViewById(R.id.makePaymentMem).performClick();
            TestSupport.waitFor(() -> ShadowToast.showedToast("Image not attached"));
            closed();

            View noAmount = offline(home, "");
            proof(home, noAmount, R.id.attachProofNewPayDemand, picture);
            assertEquals(picture.getLastPathSegment(), text(noAmount, R.id.imagefile_nameNewPay));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
            noAmount.findViewById(R.id.makePayDemandMem).performClick();
            // With an empty demand amount, the pay tap marks the amount field with an error.
            TestSupport.waitFor(() -> ((TextView) noAmount.findViewById(R.id.amountPayDemand)).getError() != null);

            // The reset is needed because the earlier "Image not attached" toast would otherwise
            // satisfy the next wait at once.
            ShadowToast.reset();
            offline(home, "2500").findViewById(R.id.makePayDemandMem).performClick();
            TestSupport.waitFor(() -> ShadowToast.showedToast("Image not attached"));
            closed();
            // None of the three attempts stored a transaction.
            assertTrue(TestSupport.api().getCurrentMonthTransactions(uid(), society).execute().body().isEmpty());
        } finally {
            TestSupport.Gallery.withoutPath = false;
            TestSupport.restoreStorage(storage);
        }
    }

    @Test
    public void rejectedPaymentsStayOnTheirForms() throws Exception {
        MainActivity home = member(society(), true);
        Uri picture = TestSupport.galleryPicture();
        // Requests ending in "/doc" get a 503. The form must stay shown with its amount kept, and
        // the error code must appear in the toast.
        Retrofit app = rejecting("/doc");
        try {
            View form = choose(home, R.id.nav_member_payments).getView();
            type(form, R.id.amount, "700");
            proof(home, form, R.id.attachProof, picture);
            form.findViewById(R.id.makePaymentMem).performClick();
            TestSupport.waitFor(() -> ShadowToast.showedToast("Error: 503"));
            assertTrue(shown(home) instanceof MakePaymentsFragment);
            assertEquals("700", text(form, R.id.amount));

            View offline = offline(home, "2500");
            proof(home, offline, R.id.attachProofNewPayDemand, picture);
            // Without the reset, the form's "Error: 503" toast would end the next wait before the
            // offline payment answered.
            ShadowToast.reset();
            offline.findViewById(R.id.makePayDemandMem).performClick();
            TestSupport.waitFor(() -> ShadowToast.showedToast("Error: 503"));
            assertTrue(shown(home) instanceof OfflinePaymentFragment);
        } finally {
            ApiClient.retrofit = app;
        }
    }

    @Test
    public void proofsOfTheSameNameAreStoredApart() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        Uri picture = TestSupport.galleryPicture();
        // Each pass stores one form payment and one offline payment, both with the same picture
        // and so the same file name.
        for (int i = 0; i < 2; i++) {
            View form = choose(home, R.id.nav_member_payments).getView();
            type(form, R.id.amount, "700");
            proof(home, form, R.id.attachProof, picture);
            form.findViewById(R.id.makePaymentMem).performClick();
            TestSupport.waitFor(() -> shown(home) instanceof TransactionsFragment);
            closed();
            View offline = offline(home, "2500");
            proof(home, offline, R.id.attachProofNewPayDemand, picture);
            offline.findViewById(R.id.makePayDemandMem).performClick();
            TestSupport.waitFor(() -> shown(home) instanceof PayDemand);
            closed();
        }
        // Newest first: offline, form, offline, form.
        List<Transactions> stored = TestSupport.api().getCurrentMonthTransactions(uid(), society).execute().body();
        // Reading newest first, indexes 0 and 2 are the two offline proofs and indexes 1 and 3 are
        // the two form proofs. Each pair must have been given different URLs.
        assertNotEquals(stored.get(0).getImageURL(), stored.get(2).getImageURL());
        assertNotEquals(stored.get(1).getImageURL(), stored.get(3).getImageURL());
    }

    @Test
    public void screensOfAClosedHomeIgnoreTheirLateAnswers() throws Exception {
        // Each screen's answers (a rejected balance among them) reach it once its home is gone, and pass.
        MainActivity member = member(society(), true);
        Uri picture = TestSupport.galleryPicture();
        // Every step opens a fresh home, chooses a screen, then destroys the home before the
        // answers arrive.
        close(opened(member, R.id.nav_my_transactions));
        // Only the member transactions screen opened while this is in place gets a rejected answer
        // for paths ending in "/societyexpenditure".
        Retrofit app = rejecting("/societyexpenditure");
        try {
            close(opened(member, R.id.nav_member_transactions));
        } finally {
            ApiClient.retrofit = app;
        }

        ActivityController<MainActivity> home = opened(member, R.id.nav_member_transactions);
        // Waiting for the loading dialog to close means the bottom navigation change happens after
        // the first answers have arrived.
        closed();
        ((BottomNavigationView) shown(home.get()).getView().findViewById(R.id.nav_view)).setSelectedItemId(R.id.pay2Demand);
        close(home);

        home = opened(member, R.id.nav_member_payments);
        // A condition that is true at once still runs one pass, so the form is laid out before
        // typing.
        TestSupport.waitFor(() -> true); // laid out
        View form = shown(home.get()).getView();
        type(form, R.id.amount, "700");
        proof(home.get(), form, R.id.attachProof, picture);
        // The home is closed right after the pay tap, so the payment's answer reaches a screen
        // that is gone.
        form.findViewById(R.id.makePaymentMem).performClick();
        close(home);

        home = opened(member, R.id.nav_member_transactions);
        View offline = offline(home.get(), "2500");
        proof(home.get(), offline, R.id.attachProofNewPayDemand, picture);
        offline.findViewById(R.id.makePayDemandMem).performClick();
        close(home);
    }

    @Test
    public void balanceCountsOnlyTheApprovedRecordsOfTheMonth() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        // One maintenance payment of 1000 is approved, electricity 250 is left unverified,
        // donation 75 is rejected, and an expense of 300 is recorded.
        verify(society, pay(society, "Maintenance", "1000"), null, "approved");
        pay(society, "Electricity", "250");
        verify(society, pay(society, "Donation", "75"), null, "rejected");
        SecretaryJobsTest.expense(society, "Security", "300");

        View screen = choose(home, R.id.nav_member_transactions).getView();
        TestSupport.waitFor(() -> text(screen, R.id.textView2).endsWith("INR"));
        // Only approved records count: 1000 minus the 300 expense gives 700.00 INR. The 250 and
        // the 75 add nothing.
        assertEquals("700.00 INR", text(screen, R.id.textView2));
        assertEquals("0.00 INR", text(screen, R.id.strtssblnce));
        // The newest row comes first: the expense, then the donation and the electricity payment,
        // whose cards are GONE, and the approved 1000 last. Row amounts carry two leading spaces
        // and no decimals, unlike the balance.
        assertEquals("  300 INR", text(row(screen, R.id.transactionsRecyclerView, 0), R.id.amntSec));
        assertEquals(View.GONE, row(screen, R.id.transactionsRecyclerView, 1).findViewById(R.id.cardViewTSec).getVisibility());
        assertEquals(View.GONE, row(screen, R.id.transactionsRecyclerView, 2).findViewById(R.id.cardViewTSec).getVisibility());
        assertEquals("  1000 INR", text(row(screen, R.id.transactionsRecyclerView, 3), R.id.amntSec));
    }
}
