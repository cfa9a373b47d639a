/*
 * Robolectric tests sign a society's secretary into AssociationSecretary and drive each drawer
 * screen through its real views, while the app and the test both reach a backend through api().
 * What the other roles would have posted (members, payments under review, expenses, status
 * changes) is first stored by direct, synchronous API calls, and only then is the home opened.
 * Helpers such as open, shown, rows and toast poll through waitFor until asynchronous answers have
 * reached the views. Each test builds its own society with TestSupport.unique and its emails with
 * mail, so records from other tests don't show up. The last test replaces ApiClient.retrofit with
 * a client whose calls block on a latch, and it puts the original back in a finally block.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import static com.zenrozo.mobile.app.mysociety.TestSupport.api;
import static com.zenrozo.mobile.app.mysociety.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.accountant.AddExpensesFragment;
import com.zenrozo.mobile.app.mysociety.accountant.ApprovePaymentsFragment;
import com.zenrozo.mobile.app.mysociety.accountant.MaintenanceBookFragment;
import com.zenrozo.mobile.app.mysociety.accountant.TenderBoardFragment;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.DocStatus;
import com.zenrozo.mobile.app.mysociety.model.MemberMakePayments;
import com.zenrozo.mobile.app.mysociety.model.RegisterComplaints;
import com.zenrozo.mobile.app.mysociety.model.SecretaryMakePayments;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UpdateUserInfo;
import com.zenrozo.mobile.app.mysociety.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Retrofit;

/** Jobs S1-S13 of the secretary's home, reached as the society's secretary signs in. */
@RunWith(RobolectricTestRunner.class)
public class SecretaryJobsTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    // ---- the way in, and what the other roles store (as their screens post it) ----

    static String mail(String who) {
        // The nanoTime suffix makes every address distinct, even when one test calls this twice
        // with the same prefix.
        return who + System.nanoTime() + "@example.org";
    }

    /**
     * Subscribes a fresh email as the society's secretary and opens the home with flat S-1. Later
     * tests count on S-1 in lists and counts: the unpaid flats in s7, the phone book and committee
     * in s9, and the flat label in s11.
     */
    static AssociationSecretary secretary(String society) throws IOException {
        String email = mail("sec");
        TestSupport.subscribe(society, email);
        return TestSupport.home(AssociationSecretary.class, society, email, "Owner", "member", "S-1", false);
    }

    /** A member's payment under review, as MakePaymentsFragment posts it. */
    static void pay(String society, String uid, String flat, String amount) throws IOException {
        // The fields match what a member's screen posts. The under_review status is what makes the
        // payment count in s1's badge and appear in s3's approval list, while an account view
        // leaves it out until it is approved.
        MemberMakePayments p = new MemberMakePayments();
        p.uid = uid;
        p.societyName = society;
        p.flat_no = flat;
        p.role = "member";
        p.amount = amount;
        p.category = Constants.maintenance;
        p.purpose = Constants.maintenance;
        p.imgURL = "file:///proof.png";
        p.type = "Cr";
        p.verification_status = Constants.under_review;
        // execute() runs the call synchronously, so the payment is stored before the secretary's
        // home asks for it.
        assertTrue(api().uploadMemberPaymentInfo(p).execute().isSuccessful());
    }

    /** An expense, as AddExpensesFragment posts it. */
    public static void expense(String society, String category, String amount) throws IOException {
        // An expense goes in already approved, as type "Dr" and under flat S-1, so it counts
        // against the balance and shows in the accounts list with no review step.
        SecretaryMakePayments e = new SecretaryMakePayments();
        e.societyName = society;
        e.role = "admin";
        e.flat_no = "S-1";
        e.amount = amount;
        e.category = category;
        e.purpose = category;
        e.imgURL = "file:///bill.png";
        e.type = "Dr";
        e.verification_status = "approved";
        assertTrue(api().uploadSecretaryPaymentInfo(e).execute().isSuccessful());
    }

    /**
     * Scans every payment of the society and returns the first one whose flat matches. If a flat
     * has several payments, only the first in the list comes back, and none at all ends the test
     * with an AssertionError.
     */
    static Transactions record(String society, String flat) throws IOException {
        for (Transactions t : api().getAllMadePayments(society).execute().body()) {
            if (flat.equals(t.getFlat_no())) {
                return t;
            }
        }
        throw new AssertionError("no record of " + flat);
    }

    // ---- what the secretary does and sees ----

    static NavigationView drawer(AssociationSecretary home) {
        return home.findViewById(R.id.navigation_item);
    }

    static <T extends Fragment> T open(AssociationSecretary home, int item, Class<T> screen) {
        // performIdentifierAction runs the item's action the way a tap on the drawer would. The
        // fragment swap happens later, so shown waits for it.
        drawer(home).getMenu().performIdentifierAction(item, 0);
        return shown(home, screen);
    }

    static <T extends Fragment> T shown(AssociationSecretary home, Class<T> screen) {
        // The fragment transaction commits asynchronously, so this polls the container until it
        // holds the wanted class. That makes the cast on the next line succeed.
        waitFor(() -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragmentSecretary)));
        return screen.cast(home.getSupportFragmentManager().findFragmentById(R.id.fragmentSecretary));
    }

    static String title(AssociationSecretary home) {
        return ((Toolbar) home.findViewById(R.id.toolbar_id)).getTitle().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /** The shown rows of a list (rows whose card is gone are left out), once it has at least n of them. */
    static List<View> rows(View screen, int list, int card, int n) {
        // The list is cleared and rebuilt on every poll, so the caller gets the rows from the last
        // check. Only the RecyclerView's attached child views are looked at, not every adapter
        // item, and a card id of 0 takes every row.
        List<View> shown = new ArrayList<>();
        waitFor(() -> {
            shown.clear();
            RecyclerView rv = screen.findViewById(list);
            for (int i = 0; rv != null && rv.getAdapter() != null && i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (card == 0 || row.findViewById(card).getVisibility() == View.VISIBLE) {
                    shown.add(row);
                }
            }
            // The check waits for an adapter with at least one item unless n is 0. With n 0 an
            // empty adapter passes, and so does one whose cards are all gone. s3 uses this by
            // asking for 0 rows and then comparing the size itself.
            return rv != null && rv.getAdapter() != null && shown.size() >= n && (rv.getAdapter().getItemCount() > 0 || n == 0);
        });
        return shown;
    }

    static View window(AssociationSecretary home) {
        // Rows inside pager pages or dialogs are not under a fragment's own view, so some tests
        // search the whole decor view instead.
        return home.getWindow().getDecorView();
    }

    /** Waits until the picture's upload (its progress dialog) is done. */
    static void uploaded() {
        // The latest dialog is captured once, before waiting. The wait follows that dialog only,
        // even if another one appears later.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /**
     * Matches the TextView's text exactly, so callers have to pass the adapter's full formatting,
     * such as "500 INR" or "Flat :A-101".
     */
    static View row(List<View> rows, int id, String text) {
        for (View r : rows) {
            if (text.equals(text(r, id))) {
                return r;
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    static String badge(AssociationSecretary home, int item) {
        // The drawer item's action view is a TextView holding a count. It stays empty until the
        // count's answer arrives, which is what s1 waits on.
        return ((TextView) MenuItemCompat.getActionView(drawer(home).getMenu().findItem(item))).getText().toString();
    }

    static void toast(String expected) {
        // showedToast looks at every toast shown so far, not only the latest one. An earlier toast
        // with the same text also satisfies it.
        waitFor(() -> ShadowToast.showedToast(expected));
    }

    // ---- S1 to S12 ----

    @Test
    public void s1DrawerBadgesCountPaymentsUnderReviewAndMemberRequests() throws Exception {
        // Two members are registered and one payment is put under review. The expected badges are
        // therefore 1 pending payment and 2 member requests.
        String society = TestSupport.unique("Badge Court");
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        TestSupport.register(society, mail("b"), "Tenant", "member", "A-102");
        pay(society, a, "A-101", "500");
        AssociationSecretary home = secretary(society);

        // Both badges fill asynchronously, so the test waits until neither is empty before
        // comparing the counts.
        waitFor(() -> !badge(home, R.id.nav_approve_payment).isEmpty() && !badge(home, R.id.nav_member_request).isEmpty());
        assertEquals("1", badge(home, R.id.nav_approve_payment));
        assertEquals("2", badge(home, R.id.nav_member_request));
    }

    @Test
    public void s2ApprovingAndRejectingMemberRequestsSetsTheirGate() throws Exception {
        String society = TestSupport.unique("Request Court");
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        String b = TestSupport.register(society, mail("b"), "Tenant", "member", "A-102");
        AssociationSecretary home = secretary(society);

        open(home, R.id.nav_member_request, ApproveMemberRequest.class);
        assertEquals(home.getString(R.string.join_society), title(home));
        // The request list is searched in the whole window, and two rows are needed before either
        // one is clicked.
        List<View> rows = rows(window(home), R.id.memberRequestRecyclerView, 0, 2);
        row(rows, R.id.flatMemberR, "Flat :A-101").findViewById(R.id.approveRequest).performClick();
        toast("Member Approved");
        // After approval the list is loaded again, and the test waits for one remaining row before
        // rejecting it.
        waitFor(() -> rows(window(home), R.id.memberRequestRecyclerView, 0, 1).size() == 1);

        row(rows(window(home), R.id.memberRequestRecyclerView, 0, 1), R.id.flatMemberR, "Flat :A-102")
                .findViewById(R.id.rejectRequest).performClick();
        toast("Member Rejected");
        waitFor(() -> rows(window(home), R.id.memberRequestRecyclerView, 0, 0).isEmpty());
        // The screen has to stay on ApproveMemberRequest once its list is empty. The statuses are
        // then read back from the backend.
        shown(home, ApproveMemberRequest.class);
        assertEquals(Constants.approved, api().getMemberStatus(a, society).execute().body().getStatus());
        assertEquals("rejected", api().getMemberStatus(b, society).execute().body().getStatus());
    }

    @Test
    public void s3ApprovingAndRejectingPaymentsStaysInTheSecretaryHome() throws Exception {
        String society = TestSupport.unique("Payment Court");
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        String b = TestSupport.register(society, mail("b"), "Owner", "member", "A-102");
        pay(society, a, "A-101", "500");
        pay(society, b, "A-102", "700");
        AssociationSecretary home = secretary(society);

        open(home, R.id.nav_approve_payment, ApprovePaymentsFragment.class);
        // The card id filters out rows whose card is gone. Amounts are shown as "<amount> INR" and
        // flats as "Flat No: <flat>".
        List<View> rows = rows(window(home), R.id.approvePaymentsRecyclerView, R.id.cardViewTApprve, 2);
        assertEquals("Flat No: A-101", text(row(rows, R.id.amntApprve, "500 INR"), R.id.flatNoApprve));
        row(rows, R.id.amntApprve, "500 INR").findViewById(R.id.approvePayments).performClick();
        toast(Constants.paymentApproved);
        // rows with n 0 only waits for an adapter. The outer wait then holds out for exactly the
        // one remaining visible row.
        waitFor(() -> rows(window(home), R.id.approvePaymentsRecyclerView, R.id.cardViewTApprve, 0).size() == 1);

        row(rows(window(home), R.id.approvePaymentsRecyclerView, R.id.cardViewTApprve, 1), R.id.amntApprve, "700 INR")
                .findViewById(R.id.rejectPayments).performClick();
        toast(Constants.paymentRejected);
        waitFor(() -> rows(window(home), R.id.approvePaymentsRecyclerView, R.id.cardViewTApprve, 0).isEmpty());
        shown(home, ApprovePaymentsFragment.class);
        // Each decision has to be stored on the backend as well as removed from the list.
        assertEquals(Constants.approved, record(society, "A-101").getVerificationStatus());
        assertEquals(Constants.rejected, record(society, "A-102").getVerificationStatus());
    }

    @Test
    public void s4AddingAnExpenseWithAProofStaysInTheSecretaryHome() throws Exception {
        String society = TestSupport.unique("Expense Court");
        AssociationSecretary home = secretary(society);
        View screen = open(home, R.id.nav_make_payments, AddExpensesFragment.class).getView();
        ((Spinner) screen.findViewById(R.id.maintenanceDropSec)).setSelection(1); // Electricity
        type(screen, R.id.amount1, "1200");

        // No storage access yet: the attach button asks for it; once granted, the gallery opens.
        screen.findViewById(R.id.attachProof1).performClick();
        // The attach click records a permission request. The test answers it with that request's
        // own code and permission names, and grants two permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        Uri picture = TestSupport.galleryPicture();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Delivers the picture as the gallery's result. The upload it starts shows a progress
        // dialog, which uploaded waits out.
        TestSupport.pick(home, picture);
        uploaded();
        assertTrue(screen.findViewById(R.id.addExpensesFrag).isEnabled());
        screen.findViewById(R.id.addExpensesFrag).performClick();

        toast("Payment Uploaded");
        // After the expense is saved, the home switches to the accounts screen and its title.
        shown(home, SecretaryTransactionsFrag.class);
        assertEquals(home.getString(R.string.scty), title(home));
        // The secretary's expense is filed under flat S-1, the flat given in secretary().
        Transactions stored = record(society, "S-1");
        assertEquals("Electricity", stored.getCategory());
        assertEquals("1200", stored.getAmount());
        assertEquals("Dr", stored.getType());
        assertNotNull(stored.getImageURL());
    }

    @Test
    public void s5SocietyAccountsShowBalanceNewPaymentsAndApprovedRecords() throws Exception {
        String society = TestSupport.unique("Accounts Court");
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        pay(society, a, "A-101", "900");
        pay(society, a, "A-101", "50");
        DocStatus approve = new DocStatus();
        // The index picks the payment through the order the backend returns the list in.
        approve.id = api().getAllMadePayments(society).execute().body().get(1).getId(); // the 900
        approve.verificationStatus = Constants.approved;
        approve.society_name = society;
        api().updateDocStatus(approve).execute();
        expense(society, "Plumber", "300");
        AssociationSecretary home = secretary(society);

        View screen = open(home, R.id.nav_transactions, SecretaryTransactionsFrag.class).getView();
        // The balance is 900 approved income minus the 300 expense, which gives 600. The 50 still
        // under review adds nothing, and new payments shows only the approved 900.
        waitFor(() -> text(screen, R.id.netblnce).equals("600 INR"));
        assertEquals("900 INR", text(screen, R.id.newpayments));
        List<View> rows = rows(screen, R.id.SectransactionsRecyclerView, R.id.cardViewTSec, 2);
        assertEquals(2, rows.size()); // the 50 under review is not shown
        // The accounts list pads amounts with two leading spaces, so the match has to include
        // them.
        assertEquals("A-101", text(row(rows, R.id.amntSec, "  900 INR"), R.id.flatPSecc));
        assertEquals("S-1", text(row(rows, R.id.amntSec, "  300 INR"), R.id.flatPSecc));
    }

    @Test
    public void s6ReportsShowAChosenMonthsExpensesByCategoryThePieAndTheIncome() throws Exception {
        String society = TestSupport.unique("Report Court");
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        pay(society, a, "A-101", "800");
        DocStatus approve = new DocStatus();
        approve.id = record(society, "A-101").getId();
        approve.verificationStatus = Constants.approved;
        approve.society_name = society;
        api().updateDocStatus(approve).execute();
        expense(society, "Electricity", "300");
        expense(society, "Plumber", "100");
        // The setup leaves an approved income of 800 and expenses of 300 and 100 in two
        // categories.
        AssociationSecretary home = secretary(society);

        // Reports are reached from the add-expense screen's bottom bar, inside the secretary home.
        View add = open(home, R.id.nav_make_payments, AddExpensesFragment.class).getView();
        ((BottomNavigationView) add.findViewById(R.id.nav_sec_Addtransactionview)).setSelectedItemId(R.id.reprtAcc);
        // Picking the reports item in the add-expense screen's bottom bar brings up SocietyReports
        // in the same home.
        View reports = shown(home, SocietyReports.class).getView();
        assertEquals(home.getString(R.string.society_reports), title(home));

        waitFor(() -> home.findViewById(R.id.monthSpinnerExp) != null);
        // The expenses were stored just now, so the current month is the one that holds them. The
        // month spinner appears only after the reports page has drawn.
        TestSupport.pickMonth(home.findViewById(R.id.monthSpinnerExp), java.time.YearMonth.now());
        // The total is 300 plus 100, which gives 400. Each category also gets its own line, and
        // the pie gets one slice per category.
        waitFor(() -> text(window(home), R.id.totalExpenses).equals("400 INR"));
        assertEquals("300 INR", text(window(home), R.id.electrcityExpenses));
        assertEquals("100 INR", text(window(home), R.id.plumberExpenses));
        waitFor(() -> SecretaryRulesTest.slices(home.findViewById(R.id.pie_view)).size() == 2);

        ((ViewPager) reports.findViewById(R.id.viewpagerRe)).setCurrentItem(1);
        // Page 1 of the pager is the income page. It lists the approved 800 payment alone.
        List<View> income = rows(window(home), R.id.incomeRecyclerView, R.id.cardViewTSecIncome, 1);
        assertEquals(1, income.size()); // the expenses are not income
        assertEquals("  800 INR", text(income.get(0), R.id.amntSecIncome));

        open(home, R.id.nav_emergency, EmergencyContact.class); // the pages leave with the reports
        // Once another drawer item is open, no expense or income page fragment may be left in the
        // fragment manager.
        assertTrue(home.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ExpensesFragment || f instanceof IncomeFragment));
    }

    @Test
    public void s7MaintenanceBookShowsPaidAndUnpaidFlatsAndSendsReminders() throws Exception {
        String society = TestSupport.unique("Maintenance Court");
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        TestSupport.register(society, mail("b"), "Owner", "member", "A-102");
        pay(society, a, "A-101", "1500");
        DocStatus approve = new DocStatus();
        approve.id = record(society, "A-101").getId();
        approve.verificationStatus = Constants.approved;
        approve.society_name = society;
        // After approval A-101 counts as paid. A-102 and the secretary's S-1 count as unpaid, and
        // the first counts are shown zero-padded.
        api().updateDocStatus(approve).execute();
        AssociationSecretary home = secretary(society);

        View screen = open(home, R.id.nav_maintenance_book, MaintenanceBookFragment.class).getView();
        waitFor(() -> text(screen, R.id.paidflats).equals("PAID FLATS\n01"));
        assertEquals("UNPAID FLATS\n02", text(screen, R.id.unpaidflats)); // A-102 and the secretary's S-1
        // The list holds every flat, paid or not, which makes three rows.
        assertEquals(3, rows(screen, R.id.usersRecyclerView, 0, 3).size());

        // The toast count is taken before the clicks, so each button can be checked to add exactly
        // two toasts.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btnreminder).performClick(); // "Notified" at once, and again on the answer
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2 && "Notified".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.button2).performClick(); // "Thank You Notification Sent", then "Notified"
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 4 && "Notified".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.imgDate).performClick();
        // The date icon opens a DatePickerDialog. Setting a date and pressing its positive button
        // recounts the flats for that date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 2, 10);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // For the chosen date all three flats count as unpaid, and these counts are shown without
        // padding.
        waitFor(() -> text(screen, R.id.unpaidflats).equals("UNPAID FLATS\n3"));
        assertEquals("PAID FLATS\n0", text(screen, R.id.paidflats));
    }

    @Test
    public void s8UploadingANoticeReturnsToTheBoardShowingIt() throws Exception {
        String society = TestSupport.unique("Notice Court");
        AssociationSecretary home = secretary(society);

        // The notice board is the home's first screen, so no drawer tap is needed. With no notices
        // stored it toasts "No Notices".
        View board = shown(home, NoticeBoardFragmentSecretary.class).getView(); // the home's first screen
        toast("No Notices");
        board.findViewById(R.id.fabSec).performClick();
        View form = shown(home, UploadNoticeFragment.class).getView();
        // Submit stays disabled until both title and content have text.
        assertTrue(!form.findViewById(R.id.uploadNoticeSubmit).isEnabled());
        type(form, R.id.uploadNoticeTitle, "Water cut");
        type(form, R.id.uploadNoticeContent, "No water on Sunday 10-12.");
        assertTrue(form.findViewById(R.id.uploadNoticeSubmit).isEnabled());
        form.findViewById(R.id.uploadNoticeSubmit).performClick();

        toast(home.getString(R.string.ntceuploaded));
        // After the upload the home goes back to the board, and its list shows the new notice's
        // title and content.
        View shownBoard = shown(home, NoticeBoardFragmentSecretary.class).getView();
        View notice = rows(shownBoard, R.id.noticeRecyclerViewSec, 0, 1).get(0);
        assertEquals("Water cut", text(notice, R.id.ttlntce));
        assertEquals("No water on Sunday 10-12.", text(notice, R.id.contentNotice));
    }

    @Test
    public void s9PhoneBookComplaintsAndCommitteeListTheSociety() throws Exception {
        String society = TestSupport.unique("Phone Court");
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        // The member's profile is filled in directly, so the phone book shows a name, profession
        // and phone number.
        UpdateUserInfo info = new UpdateUserInfo();
        info.uid = a;
        info.societyName = society;
        info.fullName = "Asha Rao";
        info.phoneNumber = "9800000001";
        info.prof = "Doctor";
        api().updateUserInfo(info).execute();
        RegisterComplaints complaint = new RegisterComplaints();
        complaint.societyName = society;
        complaint.flat_no = "A-101";
        complaint.title = "Lift broken";
        complaint.content = "Since Monday.";
        api().registerComplaint(complaint).execute();
        AssociationSecretary home = secretary(society);

        View phoneBook = open(home, R.id.nav_sec_phonebook, PhoneBookSecFragment.class).getView();
        assertEquals(home.getString(R.string.residents), title(home));
        // The phone book lists the member and the secretary, so two rows are needed.
        View asha = row(rows(phoneBook, R.id.phoneBookSecRecyclerView, 0, 2), R.id.fullName, "Asha Rao");
        assertEquals("Doctor", text(asha, R.id.profession));
        // Clicking the call icon starts a dial intent built from the stored phone number.
        asha.findViewById(R.id.imageView3).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // Other activities may have been started earlier in the test. The loop skips them to reach
        // the first dial intent.
        while (!Intent.ACTION_DIAL.equals(dial.getAction())) {
            dial = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("tel:9800000001", dial.getDataString());

        View complaints = open(home, R.id.nav_complaints, SecComplaints.class).getView();
        View lift = rows(complaints, R.id.complaintsSecretaryRecyclerView, 0, 1).get(0);
        assertEquals("Lift broken", text(lift, R.id.complaintTitle));
        assertEquals("Flat No: A-101", text(lift, R.id.fltCom));

        View committee = open(home, R.id.nav_SecSocietyCommitee, SocietyCommiteeAdmin.class).getView();
        // The committee lists two members, and one of them has to be the secretary's flat S-1.
        List<View> members = rows(committee, R.id.societyCommiteerecyclerView, 0, 2);
        assertEquals(2, members.size());
        row(members, R.id.flatPCommitee, "S-1");
    }

    @Test
    public void s10SecureGateChecksInAKnownNameAndFlagsTheNotFoundForm() throws Exception {
        AssociationSecretary home = secretary(TestSupport.unique("Gate Court"));
        View gate = open(home, R.id.nav_securegateSec, SecureGateSec.class).getView();
        type(gate, R.id.vehicleNo, "KA01AB1234");
        type(gate, R.id.nameUser, "Vikram");
        type(gate, R.id.mobileNo, "9800000002");
        // The first search, with these three values, lands on the found-results screen, and
        // check-in toasts the name and vehicle on two lines.
        gate.findViewById(R.id.searchVehicle).performClick();
        View found = shown(home, SearchResultsFragments.class).getView();
        assertEquals("Vikram", text(found, R.id.nmes));
        found.findViewById(R.id.checkIn).performClick();
        toast("Vikram\nKA01AB1234");

        gate = open(home, R.id.nav_securegateSec, SecureGateSec.class).getView();
        type(gate, R.id.vehicleNo, "KA01AB1234");
        type(gate, R.id.nameUser, "Priya");
        type(gate, R.id.mobileNo, "9800000002");
        // The second search changes only the name, and it lands on the not-found form instead.
        gate.findViewById(R.id.searchVehicle).performClick();
        View form = shown(home, SearchResultsNotFound.class).getView();
        assertEquals("No Search Results for Priya found", text(form, R.id.noSearch));
        // Each check-in click with a field left empty puts an error on the first missing field, in
        // order: visiting flat, coming from, purpose. The test fills them one by one.
        form.findViewById(R.id.checkInNoResult).performClick();
        assertEquals("Enter Visiting Flat No", ((EditText) form.findViewById(R.id.visitngFlat)).getError().toString());
        type(form, R.id.visitngFlat, "A-101");
        form.findViewById(R.id.checkInNoResult).performClick();
        assertEquals("Enter Coming from", ((EditText) form.findViewById(R.id.comingfrom)).getError().toString());
        type(form, R.id.comingfrom, "Pune");
        form.findViewById(R.id.checkInNoResult).performClick();
        assertEquals("Enter Purpose to Visit", ((EditText) form.findViewById(R.id.purposeVisit)).getError().toString());
        type(form, R.id.purposeVisit, "Delivery");
        form.findViewById(R.id.checkInNoResult).performClick();
        // Once all fields are set, check-in toasts the five values joined by newlines.
        toast("Priya\nKA01AB1234\nA-101\nPune\nDelivery");
    }

    @Test
    public void s11AccountInfoSavesTheProfileWithAPhoto() throws Exception {
        String society = TestSupport.unique("Profile Court");
        AssociationSecretary home = secretary(society);
        Uri picture = TestSupport.galleryPicture();
        View screen = open(home, R.id.nav_account_infoSec, AccountInfoSecFragments.class).getView();
        // The flat label is filled from a backend answer, so the test waits for it before typing.
        waitFor(() -> text(screen, R.id.flatTXTSEC).equals("Flat Number :S-1"));
        type(screen, R.id.editTextPersonNameS, "Meera Iyer");
        type(screen, R.id.phonetextSec, "9800000003");
        type(screen, R.id.editTextSec, "Engineer");
        TestSupport.upload(home, R.id.addPhotoSec, picture);
        screen.findViewById(R.id.submitUserInfoSec).performClick();

        toast(home.getString(R.string.user_profile_updated));
        // After saving, the screen starts AssociationSecretary again. peekNextStartedActivity
        // checks this without taking the intent off the queue.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && AssociationSecretary.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        // The profile is read back under the signed-in user's uid, and the saved picture has to be
        // a file: URL.
        UserModel saved = api().getMemberType(FirebaseAuth.getInstance().getCurrentUser().getUid(), society).execute().body();
        assertEquals("Meera Iyer", saved.getFullName());
        assertEquals("Engineer", saved.getProfession());
        assertTrue(String.valueOf(saved.getProfile_picture()).startsWith("file:"));
    }

    @Test
    public void s11EachPictureKeepsItsOwnObjectEvenWithoutAPathAndAFailedUploadIsShown() throws Exception {
        AssociationSecretary home = secretary(TestSupport.unique("Picture Court"));
        Uri picture = TestSupport.galleryPicture();
        // Storage is broken only while the screen opens. The finally block restores it even if
        // opening fails.
        String storage = TestSupport.brokenStorage();
        View failing;
        try {
            failing = open(home, R.id.nav_account_infoSec, AccountInfoSecFragments.class).getView();
        } finally {
            TestSupport.restoreStorage(storage);
        }
        waitFor(() -> text(failing, R.id.flatTXTSEC).equals("Flat Number :S-1"));
        TestSupport.upload(home, R.id.addPhotoSec, picture);
        // Uploading from the screen opened with broken storage has to show a toast that begins
        // with the err string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.err)));

        // Leaving for another item and coming back opens the account screen again, and this time
        // storage works.
        open(home, R.id.nav_emergency, EmergencyContact.class);
        AccountInfoSecFragments screen = open(home, R.id.nav_account_infoSec, AccountInfoSecFragments.class);
        waitFor(() -> text(screen.getView(), R.id.flatTXTSEC).equals("Flat Number :S-1"));
        TestSupport.upload(home, R.id.addPhotoSec, picture);
        // url holds the picture's address after the first upload. A second upload of the same
        // file, this time with no path, has to produce a different one.
        String first = screen.url;
        TestSupport.uploadWithoutPath(home, R.id.addPhotoSec, picture); // the same file name again, and no path to take it from
        assertNotEquals(first, screen.url);
    }

    @Test
    public void s12ThePlainScreensOpen() throws Exception {
        // Each plain screen has to open from the drawer and set its title, and ShopLocalSec's
        // button has to lead on to ShopLocalSec2.
        AssociationSecretary home = secretary(TestSupport.unique("Plain Court"));
        open(home, R.id.nav_householdSec, HouseHoldServicesSec.class);
        assertEquals(home.getString(R.string.household_services), title(home));
        View shop = open(home, R.id.nav_shoplocalSec, ShopLocalSec.class).getView();
        assertEquals(home.getString(R.string.society_bazaar), title(home));
        shop.findViewById(R.id.shopLocal).performClick();
        shown(home, ShopLocalSec2.class);
        open(home, R.id.tenderBoardAdmin, TenderBoardFragment.class);
        assertEquals(home.getString(R.string.tender_board), title(home));
        open(home, R.id.nav_videoConfSec, VideoConferenceSec.class);
        assertEquals(home.getString(R.string.join_video_meet), title(home));
        open(home, R.id.nav_emergency, EmergencyContact.class);
        assertEquals(home.getString(R.string.emergency_contact), title(home));
    }

    @Test
    public void s13ScreensTurnedBeforeTheirAnswersArriveLetThemPass() throws Exception {
        String society = TestSupport.unique("Turn Court");
        String email = mail("sec");
        // The secretary is subscribed and registered directly here. The home is then opened
        // through an ActivityController, so the test can recreate it later.
        TestSupport.subscribe(society, email);
        TestSupport.register(society, email, "Owner", "member", "S-1");
        ActivityController<AssociationSecretary> turn = TestSupport.open(AssociationSecretary.class,
                TestSupport.signIn(society, email));
        AssociationSecretary home = turn.get();
        // The original Retrofit is kept so the finally block can put it back, whatever happens in
        // between.
        Retrofit app = ApiClient.getApiClient();
        // From here on, every call the screens make blocks until the latch opens.
        CountDownLatch held = holdAnswers(app);
        try {
            open(home, R.id.nav_emergency, EmergencyContact.class);
            open(home, R.id.nav_notice_boardSec, NoticeBoardFragmentSecretary.class).getView().findViewById(R.id.fabSec).performClick();
            View form = shown(home, UploadNoticeFragment.class).getView();
            type(form, R.id.uploadNoticeTitle, "Lift service");
            type(form, R.id.uploadNoticeContent, "Monday 9-11.");
            form.findViewById(R.id.uploadNoticeSubmit).performClick();
            View accounts = open(home, R.id.nav_transactions, SecretaryTransactionsFrag.class).getView();
            ((BottomNavigationView) accounts.findViewById(R.id.nav_sec_transactionview)).setSelectedItemId(R.id.reprtSec);
            // The accounts screen's reports item opens the reports pages. The test waits until
            // both the month spinner and the income list exist, so their calls have started.
            waitFor(() -> home.findViewById(R.id.monthSpinnerExp) != null && home.findViewById(R.id.incomeRecyclerView) != null);
            open(home, R.id.nav_complaints, SecComplaints.class);
            open(home, R.id.nav_SecSocietyCommitee, SocietyCommiteeAdmin.class);
            open(home, R.id.nav_sec_phonebook, PhoneBookSecFragment.class);
            open(home, R.id.nav_account_infoSec, AccountInfoSecFragments.class);
            turn.recreate(); // the phone turns: every screen above is gone when its answer comes
            // The late answers now reach screens that no longer exist. The test passes if the
            // recreated home still shows the account screen.
            answer(held);
        } finally {
            // The latch is opened again in case the try block failed before answer ran, so no
            // blocked call is left waiting. Opening it twice changes nothing.
            held.countDown();
            // Puts the original Retrofit back so later tests use the normal client.
            ApiClient.retrofit = app;
        }
        shown(turn.get(), AccountInfoSecFragments.class);
    }

    /** Holds the app's answers until the latch opens (asking for the users list then fails); the caller puts app back. */
    public static CountDownLatch holdAnswers(Retrofit app) {
        CountDownLatch held = new CountDownLatch(1);
        // The new client is built from TestSupport.appClient() with one interceptor added, so
        // every request first waits on the latch.
        ApiClient.retrofit = app.newBuilder().client(TestSupport.appClient().newBuilder().addInterceptor(chain -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // If the wait is interrupted, the call fails with an IOException instead of going
                // through.
                throw new IOException(e);
            }
            // Once released, any request whose path ends in /users fails as if offline. All other
            // requests go on to the backend.
            if (chain.request().url().encodedPath().endsWith("/users")) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build()).build();
        return held;
    }

    /** Opens the latch and lets the held answers arrive. */
    public static void answer(CountDownLatch held) {
        held.countDown();
        // Polls until two seconds of wall time have passed, which gives the released calls time to
        // answer and reach their callbacks.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
