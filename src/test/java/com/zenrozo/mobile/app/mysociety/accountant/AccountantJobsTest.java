/*
 * Robolectric tests that sign in as an accountant and drive the accountant home's menu, buttons
 * and lists, then check what reached the backend through TestSupport.api(). Setup swaps
 * ApiClient.retrofit for a copy whose OkHttp client records each call, can hold every call on a
 * shared gate, and answers 500 for chosen last path segments. Each test builds its own society
 * through home(), which also keeps the society name, A-101's uid and the activity controller.
 * hold(), release() and turn() are used together: shut the gate, act, recreate the activity, then
 * let the held answers land on screens that are gone.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import static com.zenrozo.mobile.app.mysociety.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.adapter.ResidentsPayDemandAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.HouseHoldServicesMem;
import com.zenrozo.mobile.app.mysociety.memberfragments.PhoneBookFragment;
import com.zenrozo.mobile.app.mysociety.model.DocStatus;
import com.zenrozo.mobile.app.mysociety.model.MemberMakePayments;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.model.PayDemandMember;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;
import com.zenrozo.mobile.app.mysociety.model.SecretaryMakePayments;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.EmergencyContact;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.ExpensesFragment;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.IncomeFragment;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SearchResultsFragments;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecComplaints;
import com.zenrozo.mobile.app.mysociety.securityFragments.SecureGateSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/** Jobs C1-C7: the accountant's home, reached by signing in as an Accountant. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AccountantJobsTest {

    /**
     * Both are set by home() and read by demands(), pay(), approve() and spend(); memberUid is
     * A-101's uid, which pay() posts as.
     */
    private String society;
    private String memberUid;

    /** The calls the app sent ("GET users"), the paths answered with 500, and a gate that holds every call while shut. */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Matched against the last path segment only, and checked after the gate, so a held call to a
     * failing path still waits and is still recorded in sent.
     */
    private final List<String> down = new CopyOnWriteArrayList<>();
    /**
     * Volatile because OkHttp worker threads read it while the test thread replaces it; null lets
     * calls pass at once.
     */
    private volatile CompletableFuture<Void> gate;
    /**
     * The Retrofit as it was before this test, put back by restore().
     */
    private Retrofit app;
    /**
     * Set by home(); turn() recreates the activity through it.
     */
    private ActivityController<AccountantActivity> controller;

    @Before
    public void watchTheBackend() {
        TestSupport.api(); // the app pointed at the stand-in first
        // Captured after TestSupport.api() has run, so this is the client the app uses before any
        // interceptor is added here.
        app = ApiClient.getApiClient();
        // newBuilder() keeps the original base URL and converters and only swaps the OkHttp client
        // for one carrying the added interceptor.
        ApiClient.retrofit = app.newBuilder().client(TestSupport.appClient().newBuilder().addInterceptor(chain -> {
            List<String> path = chain.request().url().pathSegments();
            // Only the method and the last segment are kept, so a POST to a path ending in
            // payraisedemand is stored as "POST payraisedemand", the exact form count() compares
            // against.
            sent.add(chain.request().method() + " " + path.get(path.size() - 1));
            // Read once into a local, so a hold() on the test thread between the null check and
            // the join cannot swap the gate under this call.
            CompletableFuture<Void> held = gate;
            if (held != null) {
                // Blocks this OkHttp thread until release() completes the gate or the 15 s timeout
                // from hold() completes it; both complete with null, so join returns normally.
                held.join();
            }
            // Checked after recording and after the gate, so a failed call still counts in sent
            // and still waits while the gate is shut.
            if (down.contains(path.get(path.size() - 1))) {
                // The 500 is built here with an empty body and the original request attached, so
                // the call never reaches the server while the app still sees a normal error
                // response.
                return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500)
                        .message("down").body(ResponseBody.create(null, "")).build();
            }
            return chain.proceed(chain.request());
        }).build()).build();
    }

    /** Lets the held calls answer and ends the home, so that its screens let go of what they registered before the next test. */
    @After
    public void restore() {
        // Lets any call still blocked in the interceptor return before teardown, instead of
        // waiting out its 15 s timeout.
        release();
        TestSupport.end();
        // Puts back the Retrofit captured in setup, so ApiClient no longer carries this test's
        // interceptor, gate and lists.
        ApiClient.retrofit = app;
    }

    /** Shuts the gate, for 15 s at most. */
    private void hold() {
        // completeOnTimeout keeps a forgotten release() from holding calls past 15 s; each hold()
        // replaces the previous gate, so calls already waiting on an older gate still follow that
        // one.
        gate = new CompletableFuture<Void>().completeOnTimeout(null, 15, TimeUnit.SECONDS);
    }

    /**
     * The gate stays set once completed, so later calls join a finished future and pass straight
     * through until the next hold().
     */
    private void release() {
        if (gate != null) {
            gate.complete(null);
        }
    }

    /**
     * Exact match on the recorded form; in the select-all test, one failed and one successful
     * fetch give count("GET users") == 2.
     */
    private long count(String call) {
        return sent.stream().filter(call::equals).count();
    }

    /** Turns the home as a screen turn does and returns the new one; answers held until then reach the old screens. */
    private AccountantActivity turn() {
        // Recreating first and releasing afterwards means the held answers can only arrive once
        // the old fragments and activity have been torn down.
        controller.recreate();
        release();
        // The condition only becomes true after 1.5 s, a fixed wait that gives the released
        // answers time to arrive before the new activity is read.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // After recreate() the controller holds the new instance, not the one passed around
        // before.
        return controller.get();
    }

    /** Attaches the picture where the button asks for one; returns the upload's dialog. */
    private static Dialog attach(AccountantActivity home, int button, Uri picture) {
        // The click has to come first so the picker request exists for TestSupport.pick to answer;
        // the latest dialog is then taken as the upload's, so a dialog opened after it would be
        // taken instead.
        home.findViewById(button).performClick();
        TestSupport.pick(home, picture);
        return ShadowDialog.getLatestDialog();
    }

    /** A society with two approved residents (A-101 paying through the API) and its accountant's home. */
    private AccountantActivity home() throws Exception {
        // Unique names keep each test's society, users and records apart from those of other tests
        // on the same backend.
        society = TestSupport.unique("Accounts Court");
        TestSupport.subscribe(society, TestSupport.unique("sec") + "@x.example");
        memberUid = TestSupport.register(society, TestSupport.unique("a101") + "@x.example", "Owner", "member", "A-101");
        TestSupport.approve(memberUid, society);
        // B-202's uid is not kept; no test posts as that resident.
        TestSupport.approve(TestSupport.register(society, TestSupport.unique("b202") + "@x.example", "Tenant", "member", "B-202"), society);
        String email = TestSupport.unique("acc") + "@x.example";
        // The accountant is registered with flat "NA", which c6 later expects at the end of the
        // flat text.
        TestSupport.approve(TestSupport.register(society, email, "Accountant", "accountant", "NA"), society);
        // The controller is kept so turn() can recreate this same activity.
        controller = TestSupport.open(AccountantActivity.class, TestSupport.signIn(society, email));
        return controller.get();
    }

    /**
     * performIdentifierAction fires the item as a tap on the drawer entry would; the always-true
     * waitFor is the file's pause after an action that has no condition to wait on.
     */
    private static void open(AccountantActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_item_accountant)).getMenu().performIdentifierAction(item, 0);
        TestSupport.waitFor(() -> true);
    }

    /**
     * Whatever fragment currently fills the accountant's content container.
     */
    private static Fragment shown(AccountantActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragAccountant);
    }

    /** The row of a list whose text view shows the text, or null. */
    private static View row(AccountantActivity home, int list, int textId, String text) {
        // Only attached child views are scanned, so a row scrolled out of the list is not found; a
        // missing list skips the loop and gives null.
        RecyclerView rows = home.findViewById(list);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(textId);
            // contains, not equals, so "500 INR" would also match a row showing "1500 INR".
            if (t != null && t.getText().toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void tick(AccountantActivity home, String flat) {
        // The list fills after the residents load, so the row is awaited first and then looked up
        // again because waitFor does not return it.
        TestSupport.waitFor(() -> row(home, R.id.residentsPayRaiseDemand, R.id.flatNumbersPay, flat) != null);
        // Each click toggles the box, so ticking the same flat twice leaves it unticked.
        row(home, R.id.residentsPayRaiseDemand, R.id.flatNumbersPay, flat).findViewById(R.id.selectResidentsPayDemand).performClick();
        TestSupport.waitFor(() -> true);
    }

    private static void raise(AccountantActivity home) {
        // Cleared first so an earlier "Pay Demand Raised" toast cannot satisfy the wait below.
        ShadowToast.reset();
        home.findViewById(R.id.makeRaisePayDemand).performClick();
        TestSupport.waitFor(() -> "Pay Demand Raised".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The button toggles; label is the text expected after this toggle: "Unselect all" once all
     * are selected, "Select all residents" once they are cleared.
     */
    private static void selectAll(AccountantActivity home, String label) {
        home.findViewById(R.id.selectResidents).performClick();
        TestSupport.waitFor(() -> label.contentEquals(((TextView) home.findViewById(R.id.selectAllRes)).getText()));
    }

    private static void typeDemand(AccountantActivity home, String amount, String purpose) {
        // Waits until B-202's row is shown so both residents are listed before the fields are
        // filled.
        open(home, R.id.raisePayDemandAccountant);
        TestSupport.waitFor(() -> row(home, R.id.residentsPayRaiseDemand, R.id.flatNumbersPay, "B-202") != null);
        ((EditText) home.findViewById(R.id.amountAccPay)).setText(amount);
        ((EditText) home.findViewById(R.id.purposePayDemandAcc)).setText(purpose);
    }

    private List<PayDemandMember> demands(String flat) throws Exception {
        // Reads the demands for one flat straight from the backend, not from any screen.
        return TestSupport.api().getRaisedPayDemand(society, flat).execute().body();
    }

    @Test
    public void c1RaisesDemandToAllResidentsAndTheMemberSeesIt() throws Exception {
        AccountantActivity home = home();
        typeDemand(home, "750", "Lift repair");
        // Select-all fills the flats from a fetch, so the button is awaited before anything else
        // is checked.
        home.findViewById(R.id.selectResidents).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.makeRaisePayDemand).isEnabled());
        assertEquals("Unselect all", ((TextView) home.findViewById(R.id.selectAllRes)).getText().toString());
        RaisePayDemand screen = (RaisePayDemand) shown(home);
        // allFlatNos being set shows the fetch has answered, so the demand is not raised before
        // the flats are known.
        TestSupport.waitFor(() -> screen.allFlatNos != null);
        raise(home);
        // Raising is expected to start AccountantActivity again.
        assertNotNull(started(home, AccountantActivity.class));
        // Each resident gets exactly one demand, with the amount kept as the string "750" and
        // status "not_paid".
        for (String flat : new String[]{"A-101", "B-202"}) {
            List<PayDemandMember> seen = demands(flat);
            assertEquals(1, seen.size());
            assertEquals("Lift repair", seen.get(0).getPurpose());
            assertEquals("750", seen.get(0).getAmount());
            assertEquals("not_paid", seen.get(0).getPaymentStatus());
        }
    }

    /** The demand goes to exactly the flats ticked when it is raised. */
    @Test
    public void demandGoesToExactlyTheTickedFlats() throws Exception {
        AccountantActivity home = home();
        typeDemand(home, "300", "Painting");
        // A-101 once and B-202 twice leaves only A-101 ticked, so B-202 gets nothing.
        tick(home, "A-101");
        tick(home, "B-202");
        tick(home, "B-202");
        raise(home);
        assertEquals(1, demands("A-101").size());
        assertEquals(0, demands("B-202").size());

        // Round two ticks A-101, then select-all and clear wipe that tick, then B-202 is ticked;
        // A-101 stays at its one earlier demand and B-202 gets "Water tank".
        typeDemand(home, "120", "Water tank");
        tick(home, "A-101");
        home.findViewById(R.id.selectResidents).performClick();
        TestSupport.waitFor(() -> true);
        home.findViewById(R.id.selectResidents).performClick();
        TestSupport.waitFor(() -> true);
        tick(home, "B-202");
        raise(home);
        assertEquals(1, demands("A-101").size());
        assertEquals("Water tank", demands("B-202").get(0).getPurpose());
    }

    /**
     * The button follows fields typed after the ticks; each select-all fetches
     * the flats once, also after leaving the screen and coming back; no demand goes before the flats are there.
     */
    @Test
    public void payButtonFollowsTheFieldsAndEachSelectAllFetchesTheFlatsOnce() throws Exception {
        AccountantActivity home = home();
        open(home, R.id.raisePayDemandAccountant);
        // The tick comes before the fields are typed, so the button must react to the later text
        // changes.
        tick(home, "A-101");
        ((EditText) home.findViewById(R.id.amountAccPay)).setText("80");
        ((EditText) home.findViewById(R.id.purposePayDemandAcc)).setText("Gym");
        assertTrue(home.findViewById(R.id.makeRaisePayDemand).isEnabled());
        selectAll(home, "Unselect all");
        selectAll(home, "Select all residents");
        // Selecting all and then clearing leaves no flat ticked, so the button turns off.
        assertFalse(home.findViewById(R.id.makeRaisePayDemand).isEnabled());

        // Leaving for Demand History and coming back checks that select-all still fetches on a
        // freshly opened screen.
        home.findViewById(R.id.demandhistry).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof DemandHistory);
        typeDemand(home, "90", "Roof");
        // Cleared so the counts below cover only this second visit.
        sent.clear();
        // The residents fetch now gets a 500, while the label still toggles.
        down.add("users");
        selectAll(home, "Unselect all");
        TestSupport.waitFor(() -> count("GET users") > 0);
        ShadowToast.reset();
        // With the fetch failed there are no flats, so the click shows this toast and sends no
        // POST.
        home.findViewById(R.id.makeRaisePayDemand).performClick();
        assertEquals("Unable to Raise Pay Demand", ShadowToast.getTextOfLatestToast());
        down.clear();
        // Clearing sends no fetch and selecting again sends one, so "GET users" is seen twice in
        // all: the failed one and this one.
        selectAll(home, "Select all residents");
        selectAll(home, "Unselect all");
        RaisePayDemand screen = (RaisePayDemand) shown(home);
        TestSupport.waitFor(() -> screen.allFlatNos != null);
        raise(home);
        assertEquals("Roof", demands("B-202").get(0).getPurpose());
        assertEquals(2, count("GET users"));
        assertEquals(1, count("POST payraisedemand"));
    }

    /** A reused row shows only the resident bound to it now, ticked or not. */
    @Test
    public void aReusedResidentRowShowsOnlyItsOwnResident() {
        // Row 0 has every field; row 1 has only a flat, to show what a row prints for missing
        // fields.
        PhoneBook full = new PhoneBook();
        full.full_name = "Asha Rao";
        full.profession = "Doctor";
        full.phone_number = "9000000001";
        full.profile_picture = "http://127.0.0.1/asha.png";
        full.member_type = "Owner";
        full.flat_no = "A-101";
        PhoneBook unnamed = new PhoneBook();
        unnamed.flat_no = "B-202";
        Context context = RuntimeEnvironment.getApplication();
        ResidentsPayDemandAdapter adapter = new ResidentsPayDemandAdapter(context, Arrays.asList(full, unnamed));
        // Built directly on a plain FrameLayout, without any activity.
        ResidentsPayDemandAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        CheckBox box = row.itemView.findViewById(R.id.selectResidentsPayDemand);
        adapter.onBindViewHolder(row, 0);
        // The profession field shows the member type "Owner", not the profession.
        assertEquals("Owner", ((TextView) row.itemView.findViewById(R.id.professionPayDemand)).getText().toString());
        // Ticks row 0 through this holder before the holder is bound to row 1.
        box.performClick();

        adapter.onBindViewHolder(row, 1);
        // The same view bound to row 1 shows it unticked and uses the fallback strings for the
        // missing name and profession.
        assertFalse(box.isChecked());
        assertEquals(context.getString(R.string.accnt_not_updated), ((TextView) row.itemView.findViewById(R.id.fullNamePayDemand)).getText().toString());
        assertEquals(context.getString(R.string.prffs), ((TextView) row.itemView.findViewById(R.id.professionPayDemand)).getText().toString());
        // Binding row 0 again brings its tick back, so the tick belongs to the resident, not to
        // the reused view.
        adapter.onBindViewHolder(row, 0);
        assertTrue(box.isChecked());
    }

    /** Answers that arrive after the home has gone (turned) reach no screen; the demand is kept. */
    @Test
    public void answersArrivingAfterTheHomeHasGoneReachNoScreen() throws Exception {
        AccountantActivity home = home();
        typeDemand(home, "60", "Lights");
        tick(home, "A-101");
        // From here the POST and the loads of the three screens opened next all wait on the gate.
        hold();
        home.findViewById(R.id.makeRaisePayDemand).performClick();
        open(home, R.id.nav_AccountantApprovePayments);
        open(home, R.id.nav_noticeAccountant);
        open(home, R.id.nav_transactionsAccountant);
        // The held answers are released only after the recreate, so they arrive for screens that
        // no longer exist; the test passes if nothing fails when they land.
        turn();
        // The held POST still reaches the backend once released.
        assertEquals("Lights", demands("A-101").get(0).getPurpose());
    }

    private static View expenses(AccountantActivity home) {
        open(home, R.id.nav_transactionsAccountant);
        // Expenses are added from the transactions screen's button, not from the menu.
        home.findViewById(R.id.addExpensesAcc).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof AddExpensesFragment);
        return shown(home).getView();
    }

    /**
     * A storage prompt closed with no answer is let be; a failed
     * upload is told; an Other expense whose proof has no file path can be submitted, and it is posted even when the
     * home turns before the answer.
     */
    @Test
    public void otherExpenseWithAProofWithoutPathIsPostedEvenWhenTheHomeTurns() throws Exception {
        AccountantActivity home = home();
        Uri picture = TestSupport.galleryPicture();
        String storage = TestSupport.brokenStorage();
        try {
            expenses(home);
            // Denied first, so the attach click has to ask for the storage permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            home.findViewById(R.id.attachProof1).performClick();
            // Empty permission and result arrays are what arrive when the prompt is closed with no
            // answer; the request code is taken from the last request so the activity matches it.
            home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, new String[0], new int[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Dialog upload = attach(home, R.id.attachProof1, picture);
            // String.valueOf guards against no toast yet, which gives "null" and keeps waiting.
            TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
            assertFalse(upload.isShowing());
        } finally {
            // The storage is put back even when an assertion fails, so later uploads work.
            TestSupport.restoreStorage(storage);
        }
        View add = expenses(home);
        // The gallery now answers with a picture that has no file path; reset in finally so other
        // tests get normal picks.
        TestSupport.Gallery.withoutPath = true;
        try {
            Dialog upload = attach(home, R.id.attachProof1, picture);
            TestSupport.waitFor(() -> !upload.isShowing());
        } finally {
            TestSupport.Gallery.withoutPath = false;
        }
        // With no path, the name shown is the URI's last segment.
        assertEquals(picture.getLastPathSegment(), ((TextView) add.findViewById(R.id.imagefile_name1)).getText().toString());
        ((Spinner) add.findViewById(R.id.maintenanceDropSec)).setSelection(7); // Other
        // Purpose is only shown once Other is chosen, so it is awaited before typing.
        TestSupport.waitFor(() -> add.findViewById(R.id.purpose1).getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.purpose1)).setText("Garden party");
        ((EditText) add.findViewById(R.id.amount1)).setText("700");
        assertTrue(add.findViewById(R.id.addExpensesFrag).isEnabled());

        // The submit's POST is held and reaches the backend only after the turn.
        hold();
        add.findViewById(R.id.addExpensesFrag).performClick();
        turn();
        // get(0) is safe here because this society's only record is this expense.
        Transactions stored = TestSupport.api().getAllMadePayments(society).execute().body().get(0);
        assertEquals("Other", stored.getCategory());
        assertEquals("Garden party", stored.getPurpose());
    }

    /** A failed photo upload is told; pictures of one name stay apart, with or without a path. */
    @Test
    public void photosOfOneNameStayApartAndAFailedUploadIsTold() throws Exception {
        AccountantActivity home = home();
        Uri picture = TestSupport.galleryPicture();
        String storage = TestSupport.brokenStorage();
        try {
            home.findViewById(R.id.editprofileAccountant).performClick();
            TestSupport.waitFor(() -> shown(home) instanceof AccountInfoAccountant);
            Dialog upload = attach(home, R.id.addPhotoAccountant, picture);
            TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
            assertFalse(upload.isShowing());
        } finally {
            TestSupport.restoreStorage(storage);
        }
        // Kept so the wait below can tell the reopened profile screen apart from this one.
        Fragment failed = shown(home);
        home.findViewById(R.id.editprofileAccountant).performClick();
        TestSupport.waitFor(() -> shown(home) != failed && home.findViewById(R.id.emailTXTAccountant) != null);
        AccountInfoAccountant info = (AccountInfoAccountant) shown(home);
        TestSupport.Gallery.withoutPath = true;
        try {
            Dialog first = attach(home, R.id.addPhotoAccountant, picture);
            TestSupport.waitFor(() -> !first.isShowing());
            // Two uploads of the same picture, both without a path, must leave different URLs.
            String firstUrl = info.url;
            Dialog second = attach(home, R.id.addPhotoAccountant, picture);
            TestSupport.waitFor(() -> !second.isShowing());
            assertNotEquals(firstUrl, info.url);
        } finally {
            TestSupport.Gallery.withoutPath = false;
        }
    }

    /** The reports' pages leave with them; a load answered with an error is told. */
    @Test
    public void reportsPagesLeaveWithThemAndFailedLoadsAreTold() throws Exception {
        AccountantActivity home = home();
        open(home, R.id.nav_transactionsAccountant);
        home.findViewById(R.id.reprtAcc).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof SocietyReportsAcc && home.findViewById(R.id.monthSpinnerExp) != null);
        open(home, R.id.nav_noticeAccountant);
        // After moving to the notice board, the reports' Expenses and Income pages must no longer
        // be among the activity's fragments.
        for (Fragment screen : home.getSupportFragmentManager().getFragments()) {
            assertFalse(screen instanceof ExpensesFragment || screen instanceof IncomeFragment);
        }

        // Document loads now get a 500.
        down.add("docs");
        ShadowToast.reset();
        open(home, R.id.nav_AccountantApprovePayments);
        // The loading dialog is taken right after opening, before the failed answer can dismiss
        // it.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> "Error: 500".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
    }

    @Test
    public void c2DemandHistoryTabAndBack() throws Exception {
        AccountantActivity home = home();
        open(home, R.id.raisePayDemandAccountant);
        home.findViewById(R.id.demandhistry).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof DemandHistory);
        // Each tab switch also sets the toolbar title.
        assertEquals("Demand History", home.toolbar.getTitle().toString());
        assertNotNull(home.findViewById(R.id.demandHistryRecyclerView));
        home.findViewById(R.id.raisepayDem).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof RaisePayDemand);
        assertEquals("Raise Pay Demand", home.toolbar.getTitle().toString());
    }

    /** A member's payment as MakePaymentsFragment posts it. */
    private String pay(String amount) throws Exception {
        // Built field by field as a member's maintenance payment: a credit still under review.
        MemberMakePayments p = new MemberMakePayments();
        p.uid = memberUid;
        p.flat_no = "A-101";
        p.societyName = society;
        p.role = "member";
        p.amount = amount;
        p.category = Constants.maintenance;
        p.purpose = Constants.maintenance;
        p.imgURL = "http://127.0.0.1/proof.png";
        p.type = "Cr";
        p.verification_status = Constants.under_review;
        assertTrue(TestSupport.api().uploadMemberPaymentInfo(p).execute().isSuccessful());
        List<Transactions> all = TestSupport.api().getAllMadePayments(society).execute().body();
        // Returns the id of the first stored payment, so the caller must call this before posting
        // other records to the society.
        return all.get(0).getId();
    }

    private void approve(String id) throws Exception {
        DocStatus approve = new DocStatus();
        approve.id = id;
        // Marked approved by the accountant, which is what the balance and income checks need.
        approve.verificationStatus = Constants.approved;
        approve.society_name = society;
        approve.approvedBy = Constants.approvedByAcc;
        assertTrue(TestSupport.api().updateDocStatus(approve).execute().isSuccessful());
    }

    /** An expense as AddExpensesFragment posts it. */
    private void spend(String amount, String category) throws Exception {
        // Posted as an approved debit, so it counts at once without any approval step.
        SecretaryMakePayments expense = new SecretaryMakePayments();
        expense.societyName = society;
        expense.role = Constants.roleAccountant;
        expense.flat_no = "NA";
        expense.amount = amount;
        expense.category = category;
        expense.purpose = category;
        expense.imgURL = "http://127.0.0.1/bill.png";
        expense.type = "Dr";
        expense.verification_status = Constants.approved;
        assertTrue(TestSupport.api().uploadSecretaryPaymentInfo(expense).execute().isSuccessful());
    }

    @Test
    public void c3SocietyTransactionsShowBalancesAndApprovedRecords() throws Exception {
        AccountantActivity home = home();
        // pay() runs before spend(), so the id it returns is the payment's.
        approve(pay("500"));
        spend("200", "Electricity");

        open(home, R.id.nav_transactionsAccountant);
        // A 500 credit minus a 200 debit gives a balance of 300.00 INR, against a starting balance
        // of 0.00 INR.
        TestSupport.waitFor(() -> "300.00 INR".contentEquals(((TextView) home.findViewById(R.id.textView2Acc)).getText()));
        assertEquals("0.00 INR", ((TextView) home.findViewById(R.id.strtssblnceAcc)).getText().toString());
        TestSupport.waitFor(() -> row(home, R.id.accountantsTransRecyclerView, R.id.amntSec, "500 INR") != null);
        assertNotNull(row(home, R.id.accountantsTransRecyclerView, R.id.amntSec, "200 INR"));
        // The last toast must be the load message for transactions.
        assertEquals(Constants.transactions_load, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c4ReportsShowExpensesAndIncomeTabs() throws Exception {
        AccountantActivity home = home();
        spend("400", "Plumber");
        approve(pay("900"));
        open(home, R.id.nav_transactionsAccountant);
        home.findViewById(R.id.reprtAcc).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof SocietyReportsAcc);
        assertEquals("Society Reports", home.toolbar.getTitle().toString());
        // The current month is chosen because both records were just posted.
        TestSupport.pickMonth(home.findViewById(R.id.monthSpinnerExp), java.time.YearMonth.now());
        TestSupport.waitFor(() -> "400 INR".contentEquals(((TextView) home.findViewById(R.id.plumberExpenses)).getText()));
        // Only the 400 plumber expense exists, so it is also the whole total.
        assertEquals("400 INR", ((TextView) home.findViewById(R.id.totalExpenses)).getText().toString());
        ((ViewPager) home.findViewById(R.id.viewpagerReAcc)).setCurrentItem(1);
        TestSupport.waitFor(() -> row(home, R.id.incomeRecyclerView, R.id.amntSecIncome, "900 INR") != null);
    }

    @Test
    public void c5NoticeBoardListsTheSocietysNotices() throws Exception {
        AccountantActivity home = home();
        Notice notice = new Notice();
        notice.societyName = society;
        notice.title = "Water cut";
        notice.content = "No water on Sunday";
        assertTrue(TestSupport.api().uploadMemberNotice(notice).execute().isSuccessful());
        open(home, R.id.nav_noticeAccountant);
        // Checked at once, with no wait, after the menu action.
        assertTrue(shown(home) instanceof NoticeBoardAccountant);
        TestSupport.waitFor(() -> row(home, R.id.noticeRecyclerViewAccountant, R.id.ttlntceAcc, "Water cut") != null);
        assertEquals("No water on Sunday", ((TextView) row(home, R.id.noticeRecyclerViewAccountant, R.id.ttlntceAcc, "Water cut")
                .findViewById(R.id.contentNoticeAcc)).getText().toString());
        // The join button on a notice row leads to the video meet screen.
        row(home, R.id.noticeRecyclerViewAccountant, R.id.ttlntceAcc, "Water cut").findViewById(R.id.joinMeetingAcc).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof VideoMeet);
        assertEquals("Join Video Meet", home.toolbar.getTitle().toString());
    }

    @Test
    public void c6AccountInfoSavesNamePhoneAndPhoto() throws Exception {
        AccountantActivity home = home();
        Uri picture = TestSupport.galleryPicture();
        home.findViewById(R.id.editprofileAccountant).performClick();
        // Waits until the profile has loaded, shown by the flat text ending in the accountant's
        // "NA".
        TestSupport.waitFor(() -> home.findViewById(R.id.emailTXTAccountant) != null
                && ((TextView) home.findViewById(R.id.flatTXTAccountant)).getText().toString().endsWith("NA"));
        assertEquals("Account Info", home.toolbar.getTitle().toString());
        TestSupport.upload(home, R.id.addPhotoAccountant, picture);
        ((EditText) home.findViewById(R.id.editTextPersonNameAccountant)).setText("Asha Rao");
        ((EditText) home.findViewById(R.id.phonetextAccountant)).setText("9876543210");
        ((EditText) home.findViewById(R.id.editTextAccountant)).setText("Accountant");
        ShadowToast.reset();
        home.findViewById(R.id.submitUserInfoAccountant).performClick();
        // Saving is awaited by its toast before the backend is read.
        TestSupport.waitFor(() -> Constants.userProfileUpdated.equals(ShadowToast.getTextOfLatestToast()));
        // The saved profile is read back by the signed-in user's Firebase uid.
        UserModel saved = TestSupport.api().getMemberType(FirebaseAuth.getInstance().getCurrentUser().getUid(), society).execute().body();
        assertEquals("Asha Rao", saved.getFullName());
        assertNotNull(saved.getProfile_picture());

        // The household button opens the shared household screen inside this home.
        home.findViewById(R.id.householdPageAccountant).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof HouseHoldServicesMem);
        assertEquals("Household Services", home.toolbar.getTitle().toString());
    }

    @Test
    public void c7ApprovesAPaymentAndOpensTheSharedScreensInThisHome() throws Exception {
        AccountantActivity home = home();
        pay("650");
        open(home, R.id.nav_AccountantApprovePayments);
        // The menu item's action view works as a badge counting payments under review; with one
        // payment it reads "1".
        TextView badge = (TextView) ((NavigationView) home.findViewById(R.id.navigation_item_accountant)).getMenu()
                .findItem(R.id.nav_AccountantApprovePayments).getActionView();
        TestSupport.waitFor(() -> "1".contentEquals(badge.getText()));
        TestSupport.waitFor(() -> row(home, R.id.approvePaymentsRecyclerView, R.id.amntApprve, "650 INR") != null);
        Fragment before = shown(home);
        row(home, R.id.approvePaymentsRecyclerView, R.id.amntApprve, "650 INR").findViewById(R.id.approvePayments).performClick();
        TestSupport.waitFor(() -> Constants.paymentApproved.equals(ShadowToast.getTextOfLatestToast()));
        // Approving replaces the screen with a new ApprovePaymentsFragment, so an instance other
        // than before is awaited.
        TestSupport.waitFor(() -> shown(home) instanceof ApprovePaymentsFragment && shown(home) != before);
        assertEquals(Constants.approved, TestSupport.api().getAllMadePayments(society).execute().body().get(0).getVerificationStatus());

        // items and screens are parallel arrays; the same index gives a menu entry and the
        // fragment class it must show.
        int[] items = {R.id.nav_maintenance_bookAcc, R.id.nav_phonebookAccountant, R.id.nav_register_complaintAccountant,
                R.id.nav_societyCommitee, R.id.societyBazaarAcc, R.id.tenderBoardAcc, R.id.joinVideoMeet, R.id.nav_emergencyAccountant};
        Class<?>[] screens = {MaintenanceBookFragment.class, PhoneBookFragment.class, SecComplaints.class,
                SocietyCommiteeFragment.class, SocietyBazaarAcc.class, TenderBoardFragment.class, VideoConferenceAccnt.class, EmergencyContact.class};
        for (int i = 0; i < items.length; i++) {
            open(home, items[i]);
            assertEquals(screens[i], shown(home).getClass());
            // The toolbar title must match the title of the menu entry just opened.
            assertEquals(((NavigationView) home.findViewById(R.id.navigation_item_accountant)).getMenu().findItem(items[i]).getTitle().toString(),
                    home.toolbar.getTitle().toString());
        }
        open(home, R.id.nav_societyCommitee);
        // The committee list shows the society's residents, B-202 among them.
        TestSupport.waitFor(() -> row(home, R.id.societyCommiteerecyclerViewAcc, R.id.flatPCommitee, "B-202") != null);

        open(home, R.id.nav_securegateAccountant);
        assertTrue(shown(home) instanceof SecureGateSecurity);
        ((EditText) home.findViewById(R.id.vehicleNoSecurity)).setText("KA01AB1234");
        ((EditText) home.findViewById(R.id.nameUserSecurity)).setText("Taylor Jordan");
        ((EditText) home.findViewById(R.id.mobileNoSecurity)).setText("9000000001");
        // Searching a vehicle moves to the search results screen.
        home.findViewById(R.id.searchVehicleSecurity).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof SearchResultsFragments);
    }
}
