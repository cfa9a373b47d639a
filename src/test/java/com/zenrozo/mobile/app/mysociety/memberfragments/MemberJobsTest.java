/*
 * Robolectric tests of the member's side of the app inside MainActivity: each test subscribes a
 * fresh society, signs in a member of flat A-101, opens screens through the drawer and the bottom
 * bars, and checks both what they show and what the backend stored, read through
 * TestSupport.api(). Data made by other people, such as approvals, expenses, demands and
 * neighbours, is written straight to the backend by pay, verify, neighbour and
 * SecretaryJobsTest.expense, usually before the screen is opened. Static state shared across
 * tests, the Gallery.withoutPath flag, the storage swapped by brokenStorage and
 * ApiClient.retrofit, is put back in finally blocks. The last tests leave screens before their
 * requests answer, using open and back, and pull them to refresh through refresh.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.expense;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.model.Complaints;
import com.zenrozo.mobile.app.mysociety.model.DocStatus;
import com.zenrozo.mobile.app.mysociety.model.MemberMakePayments;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.model.RaiseDemand;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UpdateUserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /**
     * Subscribes a society with a unique name and a secretary address made unique by the clock,
     * and returns the name for the other helpers.
     */
    static String society() throws IOException {
        String society = TestSupport.unique("Member Society");
        TestSupport.subscribe(society, "sec" + System.nanoTime() + "@example.org");
        return society;
    }

    /** The society's member of flat A-101, signed in at MainActivity once the member status has arrived. */
    static MainActivity member(String society, boolean approved) throws IOException {
        // TestSupport.home registers and signs in the member, approving it only when asked;
        // approved false leaves the member waiting, as m1 needs.
        MainActivity home = TestSupport.home(MainActivity.class, society, "m" + System.nanoTime() + "@example.org",
                "Owner", "member", "A-101", approved);
        TestSupport.waitFor(() -> !home.getSharedPreferences("pref3", 0).getString("memberStatusMem", "").isEmpty());
        return home;
    }

    /**
     * Runs the drawer item as if tapped, then returns whatever fragment the container holds.
     */
    static Fragment choose(MainActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_item_member)).getMenu().performIdentifierAction(item, 0);
        // An always-true condition, so TestSupport.waitFor is used only for the pending work it
        // lets run before the container is read.
        TestSupport.waitFor(() -> true);
        return shown(home);
    }

    static Fragment shown(MainActivity home) {
        // Screens are swapped into R.id.fragTr, so its fragment is the one on show; null before
        // any has been added.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragTr);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a TextView under root reads {@code text}. */
    static boolean shows(View root, String text) {
        // A TextView, EditText included, matches only when its whole text equals the one sought.
        if (root instanceof TextView) {
            return text.equals(((TextView) root).getText().toString());
        }
        // Children are searched depth first, stopping at the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Row {@code position} of the list, once the list has it. */
    static View row(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        // A RecyclerView has no holder for a position it has not bound, so this waits for the data
        // to arrive and the row to be laid out.
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A payment of the signed-in member, as MakePaymentsFragment posts it; returns its record id. */
    static String pay(String society, String category, String amount) throws IOException {
        MemberMakePayments p = new MemberMakePayments();
        // Needs a signed-in Firebase user; the payment is filed for that user in flat A-101 as a
        // credit under review.
        p.uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        p.societyName = society;
        p.flat_no = "A-101";
        p.role = "member";
        p.category = category;
        p.purpose = category;
        p.amount = amount;
        p.type = "Cr";
        p.verification_status = "under_review";
        assertTrue(TestSupport.api().uploadMemberPaymentInfo(p).execute().isSuccessful());
        // The record is found by amount among all the society's payments and the first equal
        // amount string wins, so amounts must differ within a test, as 100, 200 and 300 do in m4.
        for (Transactions t : TestSupport.api().getAllMadePayments(society).execute().body()) {
            if (amount.equals(t.getAmount())) {
                return t.getId();
            }
        }
        // No record with this amount means the upload was not stored.
        throw new AssertionError("no record of " + amount);
    }

    /** The secretary's or accountant's verdict on a record, as the approve screens send it. */
    static void verify(String society, String id, String demandId, String status) throws IOException {
        DocStatus s = new DocStatus();
        s.id = id;
        // demandId ties the verdict to a raised demand; plain payments pass null.
        s.payRaiseDemandDocId = demandId;
        s.society_name = society;
        s.approvedBy = "Secretary";
        s.verificationStatus = status;
        assertTrue(TestSupport.api().updateDocStatus(s).execute().isSuccessful());
    }

    /**
     * An unapproved member is routed from the phone book item to RequestApprovalFragment; after
     * approval, a newly opened home fetches the approved status and opens the phone book itself,
     * titled Residents.
     */
    @Test
    public void m1UnapprovedMemberIsAskedToWaitUntilApproved() throws Exception {
        String society = society();
        MainActivity home = member(society, false);
        Fragment screen = choose(home, R.id.nav_phonebook);
        assertTrue(screen instanceof RequestApprovalFragment);
        assertTrue(shows(screen.getView(), "Awaiting approval"));

        // The member is approved on the backend while the first home is still open.
        TestSupport.approve(FirebaseAuth.getInstance().getCurrentUser().getUid(), society);
        // A second MainActivity is opened with the first one's intent, and the wait below shows it
        // fetches the status again.
        MainActivity again = TestSupport.open(MainActivity.class, home.getIntent()).get();
        TestSupport.waitFor(() -> "approved".equals(again.getSharedPreferences("pref3", 0).getString("memberStatusMem", "")));
        assertTrue(choose(again, R.id.nav_phonebook) instanceof PhoneBookFragment);
        assertEquals("Residents", again.toolbar.getTitle().toString());
    }

    /** Asha Rao, a doctor in B-202 with a phone number and the given photo, lives in the society. */
    private static void neighbour(String society, String picture) throws Exception {
        String neighbour = TestSupport.register(society, "n" + System.nanoTime() + "@example.org", "Tenant", "member", "B-202");
        UpdateUserInfo info = new UpdateUserInfo();
        info.uid = neighbour;
        info.societyName = society;
        info.fullName = "Asha Rao";
        info.prof = "Doctor";
        info.phoneNumber = "9876543210";
        // picture may be null, as m2 passes it, or a file URL, as m12 passes it.
        info.profile_picture = picture;
        assertTrue(TestSupport.api().updateUserInfo(info).execute().isSuccessful());
    }

    /**
     * The neighbour registered before sign-in is listed first and the member's own flat A-101
     * second; tapping the row's phone icon dials the neighbour's number.
     */
    @Test
    public void m2ResidentsListsNeighboursAndDialsThem() throws Exception {
        String society = society();
        neighbour(society, null);
        MainActivity home = member(society, true);

        View screen = choose(home, R.id.nav_phonebook).getView();
        View first = row(screen, R.id.phoneBookRecyclerView, 0);
        assertEquals("Asha Rao", text(first, R.id.fullName));
        assertEquals("B-202", text(first, R.id.flatP));
        assertEquals("Doctor", text(first, R.id.profession));
        // The click must start an ACTION_DIAL intent with a tel: URI, which opens the dialer
        // without placing the call.
        first.findViewById(R.id.imageView3).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
        assertEquals("A-101", text(row(screen, R.id.phoneBookRecyclerView, 1), R.id.flatP));
    }

    /**
     * One approved payment of 1500 and one expense of 400 give a balance of 1500 - 400 = 1100.00
     * INR from a starting balance of 0.00 INR; the list shows the 400 expense first, then the 1500
     * payment.
     */
    @Test
    public void m3SocietyAccountsShowBalancesAndApprovedRecordsAlsoFromAPush() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        verify(society, pay(society, "Maintenance", "1500"), null, "approved");
        expense(society, "Plumber", "400");

        View screen = choose(home, R.id.nav_member_transactions).getView();
        // The balance text ends in INR only once the figures have loaded.
        TestSupport.waitFor(() -> text(screen, R.id.textView2).endsWith("INR"));
        assertEquals("1100.00 INR", text(screen, R.id.textView2));
        assertEquals("0.00 INR", text(screen, R.id.strtssblnce));
        // Row amounts are shown with two leading spaces.
        assertEquals("  400 INR", text(row(screen, R.id.transactionsRecyclerView, 0), R.id.amntSec));
        assertEquals("  1500 INR", text(row(screen, R.id.transactionsRecyclerView, 1), R.id.amntSec));

        // The push's tap starts MainActivity with a "data" extra (MyFirebaseMessagingService).
        MainActivity tapped = TestSupport.open(MainActivity.class,
                new Intent(home, MainActivity.class).putExtra("data", "Payment approved")).get();
        TestSupport.waitFor(() -> true);
        assertTrue(shown(tapped) instanceof TransactionsFragment);
    }

    /**
     * One payment is left under review, one approved and one rejected; rows are checked in the
     * order Donation, Electricity, Maintenance, each paired by index with its icon: thumbs down
     * for rejected, thumbs up for approved, review for under review.
     */
    @Test
    public void m4MyTransactionsOfThisMonthShowTheirState() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        pay(society, "Maintenance", "100");
        verify(society, pay(society, "Electricity", "200"), null, "approved");
        verify(society, pay(society, "Donation", "300"), null, "rejected");

        View screen = choose(home, R.id.nav_my_transactions).getView();
        int[] states = {R.drawable.thumbsdown, R.drawable.thumbsup, R.drawable.review};
        String[] categories = {"Donation", "Electricity", "Maintenance"};
        for (int i = 0; i < 3; i++) {
            View r = row(screen, R.id.mytransactionsRecyclerView, i);
            assertEquals(categories[i], text(r, R.id.prposeshowMem));
            // getCreatedFromResId tells which drawable resource the row's icon was loaded from.
            assertEquals(states[i], shadowOf(((ImageView) r.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        }
    }

    /** Waits until the upload's progress dialog has closed (the picture is stored and its URL known). */
    static void uploaded() {
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The bar is looked up in the shown fragment's view, so its id depends on the screen: nav_view
     * on the accounts screen, nav_viewPayDemand once PayDemand is shown, and so on.
     */
    static void tab(MainActivity home, int bar, int item) {
        ((BottomNavigationView) shown(home).getView().findViewById(bar)).setSelectedItemId(item);
        TestSupport.waitFor(() -> true);
    }

    /**
     * setText fires the field's TextWatchers as typing would, which m8 relies on to enable or
     * disable Submit.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The next start of MainActivity (other starts, e.g. the gallery's, are passed over). */
    static Intent restarted(MainActivity home) {
        // A one-element array, since the lambda can only capture effectively final variables yet
        // must hand the intent out.
        Intent[] start = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each poll takes the next started activity off the queue, so other intents are
            // dropped for good; implicit ones such as the gallery's have no component, which is
            // checked for null first.
            start[0] = shadowOf(home).getNextStartedActivity();
            return start[0] != null && start[0].getComponent() != null
                    && MainActivity.class.getName().equals(start[0].getComponent().getClassName());
        });
        return start[0];
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * The amount is typed and a proof attached but no category picked, yet the stored record has
     * category Maintenance, type Cr and status under_review, with the picture kept under a file:
     * URL.
     */
    @Test
    public void m5PaymentWithProofIsUploadedAndAwaitsApproval() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        Uri picture = TestSupport.galleryPicture();
        View form = choose(home, R.id.nav_member_payments).getView();
        type(form, R.id.amount, "1500");
        form.findViewById(R.id.attachProof).performClick();
        TestSupport.pick(home, picture);
        uploaded();
        // The form shows the picked file's last path segment as the proof's name.
        assertEquals(picture.getLastPathSegment(), text(form, R.id.imagefile_name));
        form.findViewById(R.id.makePaymentMem).performClick();

        TestSupport.waitFor(() -> shown(home) instanceof TransactionsFragment);
        assertTrue(ShadowToast.showedToast("Payment Uploaded"));
        // get(0) is the member's only payment this month.
        Transactions stored = TestSupport.api().getCurrentMonthTransactions(uid(), society).execute().body().get(0);
        assertEquals("1500", stored.getAmount());
        assertEquals("Maintenance", stored.getCategory());
        assertEquals("Cr", stored.getType());
        assertEquals("under_review", stored.getVerificationStatus());
        assertTrue(stored.getImageURL().startsWith("file:"));
    }

    @Test
    public void m6DemandOfMyFlatIsPaidOfflineAndTurnsPaidOnceApproved() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        RaiseDemand demand = new RaiseDemand();
        demand.societyName = society;
        demand.purpose = "Lift repair";
        demand.amount = "2500";
        // The demand covers two flats; the member of A-101 must see it once, the adapter holding
        // exactly one item.
        demand.flatno = new ArrayList<>(Arrays.asList("A-101", "B-202"));
        assertTrue(TestSupport.api().payRaiseDemand(demand).execute().isSuccessful());
        Uri picture = TestSupport.galleryPicture();

        choose(home, R.id.nav_member_transactions);
        tab(home, R.id.nav_view, R.id.pay2Demand);
        assertTrue(shown(home) instanceof PayDemand);
        View mine = row(shown(home).getView(), R.id.payDemandRecyclerView, 0);
        assertEquals(1, ((RecyclerView) shown(home).getView().findViewById(R.id.payDemandRecyclerView)).getAdapter().getItemCount());
        assertEquals("Lift repair", text(mine, R.id.purposeDemandMember));
        assertEquals("2500 INR", text(mine, R.id.amntDemandMember));
        assertEquals("Pay", text(mine, R.id.payDemandMember));
        mine.findViewById(R.id.payDemandMember).performClick();
        // The pay dialog's offline choice leads to OfflinePaymentFragment, filled from the
        // demand's amount and purpose.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOffline).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof OfflinePaymentFragment);

        View offline = shown(home).getView();
        assertEquals("2500", text(offline, R.id.amountPayDemand));
        assertEquals("Lift repair", text(offline, R.id.purposePayDemand));
        offline.findViewById(R.id.attachProofNewPayDemand).performClick();
        TestSupport.pick(home, picture);
        uploaded();
        offline.findViewById(R.id.makePayDemandMem).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof PayDemand);
        // Right after the offline payment the row still reads Pay, as the payment is only under
        // review.
        assertEquals("Pay", text(row(shown(home).getView(), R.id.payDemandRecyclerView, 0), R.id.payDemandMember));

        Transactions paid = TestSupport.api().getCurrentMonthTransactions(uid(), society).execute().body().get(0);
        assertEquals("2500", paid.getAmount());
        assertEquals("under_review", paid.getVerificationStatus());
        assertTrue(paid.getImageURL().startsWith("file:"));
        // Approving with the payment's demand id is what turns the row to Paid.
        verify(society, paid.getId(), paid.getPayRaiseDemandDocId(), "approved");
        // On PayDemand the bar is nav_viewPayDemand; choosing its pay2Demand item again lets the
        // row be read after the approval.
        tab(home, R.id.nav_viewPayDemand, R.id.pay2Demand);
        assertEquals("Paid", text(row(shown(home).getView(), R.id.payDemandRecyclerView, 0), R.id.payDemandMember));
    }

    /**
     * Expenses of 300 and 100 make 400 INR; the pie gives electricity 300 / 400 = 75 %, a sweep of
     * 270 degrees, and plumber 25 %, 90 degrees; the approved 900 payment is the income.
     */
    @Test
    public void m7ReportsShowExpensesByCategoryWithThePieAndTheIncome() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        expense(society, "Electricity", "300");
        expense(society, "Plumber", "100");
        verify(society, pay(society, "Maintenance", "900"), null, "approved");

        choose(home, R.id.nav_member_transactions);
        tab(home, R.id.nav_view, R.id.reprtMem);
        View reports = shown(home).getView();
        TabLayout tabs = reports.findViewById(R.id.tab_layoutReMem);
        assertEquals("Expenses", tabs.getTabAt(0).getText().toString());
        assertEquals("Income", tabs.getTabAt(1).getText().toString());
        ViewPager pager = reports.findViewById(R.id.viewpagerReMem);
        // getItem is relied on to return the page already created, with its view, rather than a
        // new fragment; m17 checks that view sits in this pager.
        View expenses = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();

        // The current month is chosen in the month spinner, so this month's expenses are shown.
        TestSupport.pickMonth(expenses.findViewById(R.id.monthSpinnerExp), java.time.YearMonth.now());
        TestSupport.waitFor(() -> text(expenses, R.id.totalExpenses).equals("400 INR"));
        assertEquals("300 INR", text(expenses, R.id.electrcityExpenses));
        assertEquals("100 INR", text(expenses, R.id.plumberExpenses));
        // The pie of this month: two slices, electricity 75 % and plumber 25 %.
        View pie = expenses.findViewById(R.id.pie_view);
        Canvas[] canvas = new Canvas[1];
        // The pie is drawn onto a fresh 200 x 200 bitmap at each poll, since its data loads later;
        // the wait ends when exactly two arcs were drawn and the first sweeps 270 degrees.
        TestSupport.waitFor(() -> {
            canvas[0] = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
            pie.draw(canvas[0]);
            return shadowOf(canvas[0]).getArcPaintHistoryCount() == 2 && shadowOf(canvas[0]).getDrawnArc(0).sweepAngle == 270f;
        });
        // 100 of the 400 INR is a quarter of 360 degrees, 90.
        assertEquals(90f, shadowOf(canvas[0]).getDrawnArc(1).sweepAngle, 0.1f);

        pager.setCurrentItem(1);
        View income = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        // The only approved credit, 900, is the income list's first row.
        assertEquals("  900 INR", text(row(income, R.id.incomeRecyclerView, 0), R.id.amntSecIncome));
    }

    /**
     * A title of spaces keeps Submit disabled; a complaint without an image is filed, then one
     * with an image; the newest is listed first on screen and from the backend, where only it has
     * an image URL.
     */
    @Test
    public void m8ComplaintsAreListedAndFiledWithOrWithoutAnImage() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        Uri picture = TestSupport.galleryPicture();
        choose(home, R.id.nav_register_complaint);
        tab(home, R.id.nav_complaint_view, R.id.addComplaints);
        View form = shown(home).getView();
        type(form, R.id.memberComplaintTitle, "   ");
        type(form, R.id.memberComplaintBody, "The lobby pipe leaks");
        // Three spaces count as no title; a body alone does not enable Submit.
        assertFalse(form.findViewById(R.id.sbmitComplaint).isEnabled());
        type(form, R.id.memberComplaintTitle, "Water leak");
        form.findViewById(R.id.sbmitComplaint).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof ComplaintFragment);
        assertTrue(ShadowToast.showedToast("Complaints Registered"));
        View leak = row(shown(home).getView(), R.id.complaintsMemberRecyclerView, 0);
        assertEquals("Water leak", text(leak, R.id.complaintTitle));
        // The row prefixes the member's flat with "Flat No: ".
        assertEquals("Flat No: A-101", text(leak, R.id.fltCom));

        // The second form is reached through the same complaints bar.
        tab(home, R.id.nav_complaint_view, R.id.addComplaints);
        View second = shown(home).getView();
        type(second, R.id.memberComplaintTitle, "Broken light");
        type(second, R.id.memberComplaintBody, "The stairway light is out");
        second.findViewById(R.id.attachComplaintProof1).performClick();
        TestSupport.pick(home, picture);
        uploaded();
        second.findViewById(R.id.sbmitComplaint).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof ComplaintFragment);
        assertEquals("Broken light", text(row(shown(home).getView(), R.id.complaintsMemberRecyclerView, 0), R.id.complaintTitle));
        List<Complaints> stored = TestSupport.api().getComplaintsBySociety(society).execute().body();
        assertTrue(stored.get(0).getImgURL().startsWith("file:"));
        // The earlier complaint, filed without a picture, has no image URL.
        assertNull(stored.get(1).getImgURL());
    }

    /**
     * A notice stored before sign-in is listed; the add dialog shows the society's name, puts an
     * error on empty content, and after a real post the home starts again and the backend's first
     * notice is the new one.
     */
    @Test
    public void m9NoticeBoardListsNoticesAndPostsOne() throws Exception {
        String society = society();
        Notice notice = new Notice();
        notice.societyName = society;
        notice.title = "Water cut";
        notice.content = "No water on Sunday";
        assertTrue(TestSupport.api().uploadMemberNotice(notice).execute().isSuccessful());
        MainActivity home = member(society, true);

        View board = choose(home, R.id.nav_notice).getView();
        View first = row(board, R.id.noticeRecyclerView, 0);
        assertEquals("Water cut", text(first, R.id.ttlntceMember));
        assertEquals("No water on Sunday", text(first, R.id.contentNoticeMember));
        board.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(society, ((TextView) dialog.findViewById(R.id.societyNamesA)).getText().toString());
        dialog.findViewById(R.id.sbmitNoticeA).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.notice_contentA)).getError());
        ((EditText) dialog.findViewById(R.id.notice_contentA)).setText("Garden party at 6");
        dialog.findViewById(R.id.sbmitNoticeA).performClick();

        // Posting a notice ends with MainActivity starting again, so the wait also shows the post
        // has returned.
        restarted(home);
        assertEquals("Garden party at 6", TestSupport.api().getNoticeBySociety(society).execute().body().get(0).getContent());
    }

    @Test
    public void m10AccountInfoShowsTheProfileAndSavesItWithANewPhoto() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        UpdateUserInfo info = new UpdateUserInfo();
        info.uid = uid();
        info.societyName = society;
        info.fullName = "Ravi Kumar";
        info.prof = "Engineer";
        info.phoneNumber = "9000000001";
        // The profile is set on the backend before the form opens, so the form must show exactly
        // what was stored.
        assertTrue(TestSupport.api().updateUserInfo(info).execute().isSuccessful());
        Uri picture = TestSupport.galleryPicture();

        View form = choose(home, R.id.nav_account_info).getView();
        TestSupport.waitFor(() -> text(form, R.id.editTextPersonNameM).equals("Ravi Kumar"));
        assertEquals("9000000001", text(form, R.id.phonetextMember));
        assertEquals("Engineer", text(form, R.id.editText));
        assertEquals("Flat Number :A-101", text(form, R.id.flatTXT));
        assertEquals("Owner", text(form, R.id.memberTypeMember));
        type(form, R.id.editTextPersonNameM, "Ravi K");
        form.findViewById(R.id.addPhoto).performClick();
        TestSupport.pick(home, picture);
        uploaded();
        form.findViewById(R.id.submitUserInfo).performClick();

        // The save ends with MainActivity starting again; its intent is kept to open the new home
        // below.
        Intent restart = restarted(home);
        assertTrue(ShadowToast.showedToast("User Profile Updated"));
        String photo = TestSupport.api().getMemberType(uid(), society).execute().body().getProfile_picture();
        assertTrue(photo.startsWith("file:"));
        // The new home's drawer header must show the new name in navmember_emailaddress_id and a
        // photo that is no longer the default ic_account_circle.
        MainActivity again = TestSupport.open(MainActivity.class, restart).get();
        View header = ((NavigationView) again.findViewById(R.id.navigation_item_member)).getHeaderView(0);
        TestSupport.waitFor(() -> text(header, R.id.navmember_emailaddress_id).equals("Ravi K"));
        ImageView photoView = header.findViewById(R.id.profileImageUser);
        // The photo arrives after the header is drawn, so the wait needs a drawable that was not
        // created from the default resource.
        TestSupport.waitFor(() -> photoView.getDrawable() != null
                && shadowOf(photoView.getDrawable()).getCreatedFromResId() != R.drawable.ic_account_circle);
        assertEquals(View.VISIBLE, photoView.getVisibility());
    }

    @Test
    public void m11EmergencyContactsOpen() throws Exception {
        MainActivity home = member(society(), true);
        assertTrue(choose(home, R.id.nav_emergencyMem) instanceof EmerencyContactMem);
        assertTrue(shows(shown(home).getView(), "Emergency contacts"));
        assertEquals("Emergency Contacts", home.toolbar.getTitle().toString());
    }

    /**
     * The committee list shows the neighbour, given a file URL as picture, with the member type
     * Tenant in its profession field, and the member's own flat A-101 second.
     */
    @Test
    public void m12CommitteeListsTheSocietysMembers() throws Exception {
        String society = society();
        neighbour(society, "file:///nowhere.png");
        MainActivity home = member(society, true);

        View list = choose(home, R.id.nav_SocietyCommiteeMem).getView();
        assertEquals("Society Committee", home.toolbar.getTitle().toString());
        View asha = row(list, R.id.societyCommiteerecyclerViewAcc, 0);
        assertEquals("Asha Rao", text(asha, R.id.fullNameCommitee));
        assertEquals("Tenant", text(asha, R.id.professionCommitee));
        assertEquals("A-101", text(row(list, R.id.societyCommiteerecyclerViewAcc, 1), R.id.flatPCommitee));
    }

    /**
     * Four drawer items open screens that only show a heading; the toolbar takes its title from
     * the last one chosen.
     */
    @Test
    public void m13PlainScreensOpen() throws Exception {
        MainActivity home = member(society(), true);
        assertTrue(choose(home, R.id.nav_securegate) instanceof SecureGateMem);
        assertTrue(shows(shown(home).getView(), "Secure gate"));
        assertTrue(choose(home, R.id.nav_videoConf) instanceof VideoConferenceMem);
        assertTrue(shows(shown(home).getView(), "Video conference"));
        assertTrue(choose(home, R.id.nav_household) instanceof HouseHoldServicesMem);
        assertTrue(shows(shown(home).getView(), "Household services"));
        assertTrue(choose(home, R.id.nav_shoplocal) instanceof SocietyBazaarMem);
        assertTrue(shows(shown(home).getView(), "Shop local"));
        assertEquals("Society Bazaar", home.toolbar.getTitle().toString());
    }

    /**
     * The screens send pref1's societyName with their requests; commit writes it before the next
     * screen reads it.
     */
    static void switchSociety(MainActivity home, String society) {
        home.getSharedPreferences("pref1", 0).edit().putString("societyName", society).commit();
    }

    /**
     * With storage broken and the gallery giving no file path, the upload ends in an "Error: "
     * toast; with both restored, two uploads of the same picture get different URLs; loading the
     * profile of an unknown society toasts "Error: 404" and closes the progress dialog.
     */
    @Test
    public void m14AccountPhotoWithoutAPathUploadsUnderItsOwnNameAndFailuresAreShown() throws Exception {
        MainActivity home = member(society(), true);
        Uri picture = TestSupport.galleryPicture();
        // brokenStorage returns what it replaced, which restoreStorage puts back in finally so
        // later uploads work.
        String kept = TestSupport.brokenStorage();
        // A static flag, so it is cleared in finally to keep it from staying set for later tests.
        TestSupport.Gallery.withoutPath = true;
        try {
            choose(home, R.id.nav_account_info).getView().findViewById(R.id.addPhoto).performClick();
            TestSupport.pick(home, picture);
            uploaded();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        } finally {
            TestSupport.Gallery.withoutPath = false;
            TestSupport.restoreStorage(kept);
        }

        // A new account screen after the failure; its flat label ending in A-101 shows the profile
        // has loaded.
        AccountInfoFragment screen = (AccountInfoFragment) choose(home, R.id.nav_account_info);
        TestSupport.waitFor(() -> text(screen.getView(), R.id.flatTXT).endsWith("A-101"));
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            screen.getView().findViewById(R.id.addPhoto).performClick();
            TestSupport.pick(home, picture);
            uploaded();
            // screen.url holds the URL of the latest upload.
            urls[i] = screen.url;
        }
        assertNotNull(urls[0]);
        // Same picture, different URLs: each upload is stored under its own name.
        assertNotEquals(urls[0], urls[1]);

        switchSociety(home, "No such society");
        choose(home, R.id.nav_account_info);
        TestSupport.waitFor(() -> ShadowToast.showedToast("Error: 404"));
        // The progress dialog must close on the error as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The complaint image fails the same way as the account photo, two uploads get different URLs,
     * a title cleared while submitting is flagged with an error, and a complaint for an unknown
     * society toasts "Unable to register complaint"; none of these stores a complaint.
     */
    @Test
    public void m15ComplaintFormShowsFailuresKeepsEachImageAndPostsNothingWithoutATitle() throws Exception {
        String society = society();
        MainActivity home = member(society, true);
        Uri picture = TestSupport.galleryPicture();
        choose(home, R.id.nav_register_complaint);
        String kept = TestSupport.brokenStorage();
        TestSupport.Gallery.withoutPath = true;
        try {
            tab(home, R.id.nav_complaint_view, R.id.addComplaints);
            shown(home).getView().findViewById(R.id.attachComplaintProof1).performClick();
            TestSupport.pick(home, picture);
            uploaded();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        } finally {
            TestSupport.Gallery.withoutPath = false;
            TestSupport.restoreStorage(kept);
        }

        // Once AddComplaintsFragment is shown, its own bar is nav_addcomplaint_view.
        tab(home, R.id.nav_addcomplaint_view, R.id.addComplaints);
        AddComplaintsFragment form = (AddComplaintsFragment) shown(home);
        View view = form.getView();
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            view.findViewById(R.id.attachComplaintProof1).performClick();
            TestSupport.pick(home, picture);
            uploaded();
            urls[i] = form.url;
        }
        assertNotNull(urls[0]);
        assertNotEquals(urls[0], urls[1]);

        type(view, R.id.memberComplaintTitle, "Water leak");
        type(view, R.id.memberComplaintBody, "The lobby pipe leaks");
        view.findViewById(R.id.sbmitComplaint).performClick();
        type(view, R.id.memberComplaintTitle, ""); // cleared while the submit is under way
        // The title error appears once the submit checks the title, which is empty by then.
        TestSupport.waitFor(() -> ((EditText) view.findViewById(R.id.memberComplaintTitle)).getError() != null);

        // The next submit goes to a society the backend does not have.
        switchSociety(home, "No such society");
        type(view, R.id.memberComplaintTitle, "Water leak");
        view.findViewById(R.id.sbmitComplaint).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("Unable to register complaint"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither the cleared submit nor the unknown society's stored a complaint in the test's
        // society.
        assertTrue(TestSupport.api().getComplaintsBySociety(society).execute().body().isEmpty());
    }

    /** Goes back at once, then lets every pending answer arrive. */
    static void back(MainActivity home) {
        // The pop runs now, so the screen is gone before any of its calls answers.
        home.getSupportFragmentManager().popBackStackImmediate();
        // The dispatcher of the app's OkHttpClient counts calls in flight; the wait ends when none
        // runs and the main looper, where answers are handed over, is idle.
        Dispatcher calls = ((OkHttpClient) ApiClient.getApiClient().callFactory()).dispatcher();
        TestSupport.waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens the screen as the drawer does, without letting any answer arrive yet. */
    static void open(MainActivity home, Fragment screen) {
        FragmentManager manager = home.getSupportFragmentManager();
        // replace plus addToBackStack, as a drawer choice does, so back can pop it.
        manager.beginTransaction().replace(R.id.fragTr, screen).addToBackStack(null).commit();
        // The transaction runs synchronously, creating the view and starting its requests without
        // idling the main looper, so no answer is delivered yet.
        manager.executePendingTransactions();
    }

    /**
     * Screens left before their answers arrive must not fail or leave a dialog up; this covers the
     * three loading screens, a failing phone book call, a notice post, a complaint submit and a
     * refresh.
     */
    @Test
    public void m16ScreensLeftBeforeTheirAnswerArrivesStayQuiet() throws Exception {
        MainActivity home = member(society(), true);
        // Each screen is opened and popped, then its answers are let arrive after it is gone.
        for (Fragment screen : new Fragment[]{new NoticeBoardFragment(), new AccountInfoFragment(), new ComplaintFragment()}) {
            open(home, screen);
            back(home);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the complaints' loading dialog
        open(home, new ComplaintFragment());
        home.getSupportFragmentManager().popBackStackImmediate();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // gone with the view, before the cancelled call reports

        // ApiClient.retrofit is static and shared, so the online client is kept and put back in
        // finally.
        Retrofit online = ApiClient.retrofit;
        // Port 1 on the loopback address, so the phone book's call fails while its screen is gone;
        // answers are still posted to the main looper.
        ApiClient.retrofit = new Retrofit.Builder().client(TestSupport.appClient()).baseUrl("http://127.0.0.1:1/api/").addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        try {
            open(home, new PhoneBookFragment());
            back(home);
        } finally {
            ApiClient.retrofit = online;
        }

        // A notice is posted and the board left at once, before the post answers.
        View board = choose(home, R.id.nav_notice).getView();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        board.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.notice_contentA)).setText("Garden party at 6");
        dialog.findViewById(R.id.sbmitNoticeA).performClick();
        back(home);

        choose(home, R.id.nav_register_complaint);
        tab(home, R.id.nav_complaint_view, R.id.addComplaints);
        View form = shown(home).getView();
        type(form, R.id.memberComplaintTitle, "Water leak");
        type(form, R.id.memberComplaintBody, "The lobby pipe leaks");
        form.findViewById(R.id.sbmitComplaint).performClick();
        back(home);

        // An empty society name for the ComplaintFragment opened next.
        switchSociety(home, "");
        Fragment complaints = new ComplaintFragment();
        open(home, complaints);
        refresh(complaints.getView(), R.id.refreshComplaintMemlayout); // going back cancels only this second request
        back(home);
    }

    /** Pulls the screen down to refresh it. */
    static void refresh(View root, int layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener and offers no
        // public way to fire it, so it is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(layout))).onRefresh();
    }

    /**
     * Refreshing the complaints keeps the same fragment and back stack size; refreshing the phone
     * book keeps floor 2 selected; leaving reports for pay demand and popping back returns to
     * SocietyReportsMem with its first page inside its pager.
     */
    @Test
    public void m17RefreshKeepsTheScreenAndTheFloorAndReportsComeBackWithTheirPages() throws Exception {
        MainActivity home = member(society(), true);
        Fragment complaints = choose(home, R.id.nav_register_complaint);
        // Back stack size before the refresh, compared after it to show the refresh added no
        // entry.
        int entries = home.getSupportFragmentManager().getBackStackEntryCount();
        refresh(complaints.getView(), R.id.refreshComplaintMemlayout);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertSame(complaints, shown(home));
        assertEquals(entries, home.getSupportFragmentManager().getBackStackEntryCount());

        View phoneBook = choose(home, R.id.nav_phonebook).getView();
        Spinner floor = phoneBook.findViewById(R.id.floor);
        // Floor position 2 must survive the refresh.
        floor.setSelection(2);
        refresh(phoneBook, R.id.phoneBookMemReflayout);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, floor.getSelectedItemPosition());

        choose(home, R.id.nav_member_transactions);
        // Waits for the accounts screen to load before moving to its reports tab.
        TestSupport.waitFor(() -> text(shown(home).getView(), R.id.textView2).endsWith("INR"));
        tab(home, R.id.nav_view, R.id.reprtMem);
        // On the reports screen the bar is nav_Mem_reportsview.
        tab(home, R.id.nav_Mem_reportsview, R.id.pay2Demand);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // popBackStack runs later, hence the wait for SocietyReportsMem.
        home.getSupportFragmentManager().popBackStack();
        TestSupport.waitFor(() -> shown(home) instanceof SocietyReportsMem);
        ViewPager pager = shown(home).getView().findViewById(R.id.viewpagerReMem);
        // The first page's view must have this very pager as its parent.
        assertSame(pager, ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().getParent());
    }
}
