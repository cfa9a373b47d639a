package com.zenrozo.mobile.app.mysociety.accountant;

import static com.zenrozo.mobile.app.mysociety.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.HouseHoldServicesMem;
import com.zenrozo.mobile.app.mysociety.memberfragments.PhoneBookFragment;
import com.zenrozo.mobile.app.mysociety.model.DocStatus;
import com.zenrozo.mobile.app.mysociety.model.MemberMakePayments;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.model.PayDemandMember;
import com.zenrozo.mobile.app.mysociety.model.SecretaryMakePayments;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.EmergencyContact;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SearchResultsFragments;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecComplaints;
import com.zenrozo.mobile.app.mysociety.securityFragments.SecureGateSecurity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs C1-C7: the accountant's home, reached by signing in as an Accountant. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AccountantJobsTest {

    private String society;
    private String memberUid;

    /** A society with two approved residents (A-101 paying through the API) and its accountant's home. */
    private AccountantActivity home() throws Exception {
        society = TestSupport.unique("Accounts Court");
        TestSupport.subscribe(society, TestSupport.unique("sec") + "@x.example");
        memberUid = TestSupport.register(society, TestSupport.unique("a101") + "@x.example", "Owner", "member", "A-101");
        TestSupport.approve(memberUid, society);
        TestSupport.approve(TestSupport.register(society, TestSupport.unique("b202") + "@x.example", "Tenant", "member", "B-202"), society);
        return TestSupport.home(AccountantActivity.class, society, TestSupport.unique("acc") + "@x.example",
                "Accountant", "accountant", "NA", true);
    }

    private static void open(AccountantActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_item_accountant)).getMenu().performIdentifierAction(item, 0);
        TestSupport.waitFor(() -> true);
    }

    private static Fragment shown(AccountantActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragAccountant);
    }

    /** The row of a list whose text view shows the text, or null. */
    private static View row(AccountantActivity home, int list, int textId, String text) {
        RecyclerView rows = home.findViewById(list);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void tick(AccountantActivity home, String flat) {
        TestSupport.waitFor(() -> row(home, R.id.residentsPayRaiseDemand, R.id.flatNumbersPay, flat) != null);
        row(home, R.id.residentsPayRaiseDemand, R.id.flatNumbersPay, flat).findViewById(R.id.selectResidentsPayDemand).performClick();
        TestSupport.waitFor(() -> true);
    }

    private static void raise(AccountantActivity home) {
        ShadowToast.reset();
        home.findViewById(R.id.makeRaisePayDemand).performClick();
        TestSupport.waitFor(() -> "Pay Demand Raised".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void typeDemand(AccountantActivity home, String amount, String purpose) {
        open(home, R.id.raisePayDemandAccountant);
        TestSupport.waitFor(() -> row(home, R.id.residentsPayRaiseDemand, R.id.flatNumbersPay, "B-202") != null);
        ((EditText) home.findViewById(R.id.amountAccPay)).setText(amount);
        ((EditText) home.findViewById(R.id.purposePayDemandAcc)).setText(purpose);
    }

    private List<PayDemandMember> demands(String flat) throws Exception {
        return TestSupport.api().getRaisedPayDemand(society, flat).execute().body();
    }

    @Test
    public void c1RaisesDemandToAllResidentsAndTheMemberSeesIt() throws Exception {
        AccountantActivity home = home();
        typeDemand(home, "750", "Lift repair");
        home.findViewById(R.id.selectResidents).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.makeRaisePayDemand).isEnabled());
        assertEquals("Unselect all", ((TextView) home.findViewById(R.id.selectAllRes)).getText().toString());
        raise(home);
        assertNotNull(started(home, AccountantActivity.class));
        for (String flat : new String[]{"A-101", "B-202"}) {
            List<PayDemandMember> seen = demands(flat);
            assertEquals(1, seen.size());
            assertEquals("Lift repair", seen.get(0).getPurpose());
            assertEquals("750", seen.get(0).getAmount());
            assertEquals("not_paid", seen.get(0).getPaymentStatus());
        }
    }

    /** Item 9: the demand goes to exactly the flats ticked when it is raised. */
    @Test
    public void demandGoesToExactlyTheTickedFlats() throws Exception {
        AccountantActivity home = home();
        typeDemand(home, "300", "Painting");
        tick(home, "A-101");
        tick(home, "B-202");
        tick(home, "B-202");
        raise(home);
        assertEquals(1, demands("A-101").size());
        assertEquals(0, demands("B-202").size());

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

    @Test
    public void c2DemandHistoryTabAndBack() throws Exception {
        AccountantActivity home = home();
        open(home, R.id.raisePayDemandAccountant);
        home.findViewById(R.id.demandhistry).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof DemandHistory);
        assertEquals("Demand History", home.toolbar.getTitle().toString());
        assertNotNull(home.findViewById(R.id.demandHistryRecyclerView));
        home.findViewById(R.id.raisepayDem).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof RaisePayDemand);
        assertEquals("Raise Pay Demand", home.toolbar.getTitle().toString());
    }

    /** A member's payment as MakePaymentsFragment posts it. */
    private String pay(String amount) throws Exception {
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
        return all.get(0).getId();
    }

    private void approve(String id) throws Exception {
        DocStatus approve = new DocStatus();
        approve.id = id;
        approve.verificationStatus = Constants.approved;
        approve.society_name = society;
        approve.approvedBy = Constants.approvedByAcc;
        assertTrue(TestSupport.api().updateDocStatus(approve).execute().isSuccessful());
    }

    /** An expense as AddExpensesFragment posts it. */
    private void spend(String amount, String category) throws Exception {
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
        approve(pay("500"));
        spend("200", "Electricity");

        open(home, R.id.nav_transactionsAccountant);
        TestSupport.waitFor(() -> "300.00 INR".contentEquals(((TextView) home.findViewById(R.id.textView2Acc)).getText()));
        assertEquals("0.00 INR", ((TextView) home.findViewById(R.id.strtssblnceAcc)).getText().toString());
        TestSupport.waitFor(() -> row(home, R.id.accountantsTransRecyclerView, R.id.amntSec, "500 INR") != null);
        assertNotNull(row(home, R.id.accountantsTransRecyclerView, R.id.amntSec, "200 INR"));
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
        TestSupport.pickMonth(home.findViewById(R.id.monthSpinnerExp), java.time.YearMonth.now());
        TestSupport.waitFor(() -> "400 INR".contentEquals(((TextView) home.findViewById(R.id.plumberExpenses)).getText()));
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
        assertTrue(shown(home) instanceof NoticeBoardAccountant);
        TestSupport.waitFor(() -> row(home, R.id.noticeRecyclerViewAccountant, R.id.ttlntceAcc, "Water cut") != null);
        assertEquals("No water on Sunday", ((TextView) row(home, R.id.noticeRecyclerViewAccountant, R.id.ttlntceAcc, "Water cut")
                .findViewById(R.id.contentNoticeAcc)).getText().toString());
        row(home, R.id.noticeRecyclerViewAccountant, R.id.ttlntceAcc, "Water cut").findViewById(R.id.joinMeetingAcc).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof VideoMeet);
        assertEquals("Join Video Meet", home.toolbar.getTitle().toString());
    }

    @Test
    public void c6AccountInfoSavesNamePhoneAndPhoto() throws Exception {
        AccountantActivity home = home();
        Uri picture = TestSupport.galleryPicture();
        home.findViewById(R.id.editprofileAccountant).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.emailTXTAccountant) != null
                && ((TextView) home.findViewById(R.id.flatTXTAccountant)).getText().toString().endsWith("NA"));
        assertEquals("Account Info", home.toolbar.getTitle().toString());
        home.findViewById(R.id.addPhotoAccountant).performClick();
        TestSupport.pick(home, picture);
        Dialog upload = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !upload.isShowing());
        ((EditText) home.findViewById(R.id.editTextPersonNameAccountant)).setText("Asha Rao");
        ((EditText) home.findViewById(R.id.phonetextAccountant)).setText("9876543210");
        ((EditText) home.findViewById(R.id.editTextAccountant)).setText("Accountant");
        ShadowToast.reset();
        home.findViewById(R.id.submitUserInfoAccountant).performClick();
        TestSupport.waitFor(() -> Constants.userProfileUpdated.equals(ShadowToast.getTextOfLatestToast()));
        UserModel saved = TestSupport.api().getMemberType(FirebaseAuth.getInstance().getCurrentUser().getUid(), society).execute().body();
        assertEquals("Asha Rao", saved.getFullName());
        assertNotNull(saved.getProfile_picture());

        home.findViewById(R.id.householdPageAccountant).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof HouseHoldServicesMem);
        assertEquals("Household Services", home.toolbar.getTitle().toString());
    }

    @Test
    public void c7ApprovesAPaymentAndOpensTheSharedScreensInThisHome() throws Exception {
        AccountantActivity home = home();
        pay("650");
        open(home, R.id.nav_AccountantApprovePayments);
        TextView badge = (TextView) ((NavigationView) home.findViewById(R.id.navigation_item_accountant)).getMenu()
                .findItem(R.id.nav_AccountantApprovePayments).getActionView();
        TestSupport.waitFor(() -> "1".contentEquals(badge.getText()));
        TestSupport.waitFor(() -> row(home, R.id.approvePaymentsRecyclerView, R.id.amntApprve, "650 INR") != null);
        Fragment before = shown(home);
        row(home, R.id.approvePaymentsRecyclerView, R.id.amntApprve, "650 INR").findViewById(R.id.approvePayments).performClick();
        TestSupport.waitFor(() -> Constants.paymentApproved.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> shown(home) instanceof ApprovePaymentsFragment && shown(home) != before);
        assertEquals(Constants.approved, TestSupport.api().getAllMadePayments(society).execute().body().get(0).getVerificationStatus());

        int[] items = {R.id.nav_maintenance_bookAcc, R.id.nav_phonebookAccountant, R.id.nav_register_complaintAccountant,
                R.id.nav_societyCommitee, R.id.societyBazaarAcc, R.id.tenderBoardAcc, R.id.joinVideoMeet, R.id.nav_emergencyAccountant};
        Class<?>[] screens = {MaintenanceBookFragment.class, PhoneBookFragment.class, SecComplaints.class,
                SocietyCommiteeFragment.class, SocietyBazaarAcc.class, TenderBoardFragment.class, VideoConferenceAccnt.class, EmergencyContact.class};
        for (int i = 0; i < items.length; i++) {
            open(home, items[i]);
            assertEquals(screens[i], shown(home).getClass());
            assertEquals(((NavigationView) home.findViewById(R.id.navigation_item_accountant)).getMenu().findItem(items[i]).getTitle().toString(),
                    home.toolbar.getTitle().toString());
        }
        open(home, R.id.nav_societyCommitee);
        TestSupport.waitFor(() -> row(home, R.id.societyCommiteerecyclerViewAcc, R.id.flatPCommitee, "B-202") != null);

        open(home, R.id.nav_securegateAccountant);
        assertTrue(shown(home) instanceof SecureGateSecurity);
        ((EditText) home.findViewById(R.id.vehicleNoSecurity)).setText("KA01AB1234");
        ((EditText) home.findViewById(R.id.nameUserSecurity)).setText("Taylor Jordan");
        ((EditText) home.findViewById(R.id.mobileNoSecurity)).setText("9000000001");
        home.findViewById(R.id.searchVehicleSecurity).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof SearchResultsFragments);
    }
}
