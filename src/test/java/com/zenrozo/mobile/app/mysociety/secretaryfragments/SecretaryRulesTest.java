/*
 * Checks, under Robolectric against the test server, the month and year query strings that the
 * maintenance book and the reports send, the arcs the reports pie draws, and the counts on the
 * drawer badges. Before each test the app's Retrofit is rebuilt with an interceptor that records
 * each request URL in sent. After each test the original client is put back. last reads that
 * record to find the newest request to a path. slices captures a pie by drawing it on a Canvas
 * whose drawArc only records each sweep and colour, and slice builds the expected entry in the
 * same form.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import static com.zenrozo.mobile.app.mysociety.TestSupport.waitFor;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.badge;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.expense;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.mail;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.open;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.pay;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.row;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.rows;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.secretary;
import static com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryJobsTest.toast;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.accountant.ApprovePaymentsFragment;
import com.zenrozo.mobile.app.mysociety.accountant.MaintenanceBookFragment;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;

/** The rules the secretary's jobs rest on: the month strings sent, the report shares in the pie, the badge counts. */
@RunWith(RobolectricTestRunner.class)
public class SecretaryRulesTest {

    /**
     * The interceptor adds to this list from OkHttp's threads while the test thread reads and
     * clears it, and a copy-on-write list lets both happen without locking.
     */
    private final List<HttpUrl> sent = new CopyOnWriteArrayList<>();
    /**
     * The client that was in place before recording began, kept so restore can put it back.
     */
    private Retrofit app;

    /** Sees the requests the app sends to the stand-in, through the app's own Retrofit. */
    @Before
    public void recordRequests() {
        TestSupport.api(); // the app pointed at the stand-in first
        app = ApiClient.getApiClient();
        // The interceptor goes on a fresh builder of TestSupport's app client, and the whole
        // Retrofit is rebuilt on it. Every later call the app makes through ApiClient.retrofit is
        // recorded, then proceeds unchanged.
        ApiClient.retrofit = app.newBuilder().client(TestSupport.appClient().newBuilder().addInterceptor(chain -> {
            sent.add(chain.request().url());
            return chain.proceed(chain.request());
        }).build()).build();
    }

    @After
    public void restore() {
        TestSupport.end();
        // Putting the original client back keeps the recording interceptor out of later tests.
        ApiClient.retrofit = app;
    }

    /**
     * Returns the newest recorded URL whose path ends with "/" + path, after waiting until at
     * least one exists. The loop keeps overwriting found, so with several matches the last one
     * sent wins. Tests clear sent before an action so that an older request can't satisfy the
     * wait.
     */
    private HttpUrl last(String path) {
        waitFor(() -> sent.stream().anyMatch(u -> u.encodedPath().endsWith("/" + path)));
        HttpUrl found = null;
        for (HttpUrl u : sent) {
            if (u.encodedPath().endsWith("/" + path)) {
                found = u;
            }
        }
        return found;
    }

    /** The pie's slices as a person sees them: "sweep degrees@colour". */
    static List<String> slices(View pie) {
        List<String> out = new ArrayList<>();
        // The 10x10 bitmap only gives the Canvas a target. drawArc is overridden to record rather
        // than paint, so each arc becomes "rounded sweep@hex colour"; for example, a sweep of
        // 243.4 is recorded as 243.
        pie.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                out.add(Math.round(sweep) + "@" + Integer.toHexString(paint.getColor()));
            }
        });
        return out;
    }

    private static String slice(AssociationSecretary home, int degrees, int color) {
        // Resolves the colour resource through the activity, so the expected text matches what
        // Paint.getColor gives for the drawn arc.
        return degrees + "@" + Integer.toHexString(home.getColor(color));
    }

    /** Society accounts, then Reports on its bottom bar. */
    private static void reports(AssociationSecretary home) {
        // The transactions screen's bottom bar is the way into SocietyReports. Waiting for the
        // month spinner ensures the reports views exist before callers look for the pie or pick
        // months.
        View accounts = open(home, R.id.nav_transactions, SecretaryTransactionsFrag.class).getView();
        ((BottomNavigationView) accounts.findViewById(R.id.nav_sec_transactionview)).setSelectedItemId(R.id.reprtSec);
        SecretaryJobsTest.shown(home, SocietyReports.class);
        waitFor(() -> home.findViewById(R.id.monthSpinnerExp) != null);
    }

    @Test
    public void maintenanceBookSendsThePickedMonthZeroPaddedForTheBookAndTheReminders() throws Exception {
        String society = TestSupport.unique("Month Court");
        TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        AssociationSecretary home = secretary(society);
        View screen = open(home, R.id.nav_maintenance_book, MaintenanceBookFragment.class).getView();
        // The book opens on the current month, zero-padded (July gives "07"). The reminder sent
        // before any date is picked carries the same value.
        String now = String.format("%02d", java.time.LocalDate.now().getMonthValue());
        assertEquals(now, last("societymaintenance").queryParameter("month"));
        screen.findViewById(R.id.btnreminder).performClick();
        assertEquals(now, last("maintenancenotification").queryParameter("month"));

        screen.findViewById(R.id.imgDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March, which is expected back as "03" with
        // year "2025".
        picker.updateDate(2025, 2, 31);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The unpaid count reading 2 marks the book as reloaded for the picked date, so the next
        // societymaintenance URL is the one for March 2025.
        waitFor(() -> ((android.widget.TextView) screen.findViewById(R.id.unpaidflats)).getText().toString().equals("UNPAID FLATS\n2"));
        HttpUrl book = last("societymaintenance");
        assertEquals("03", book.queryParameter("month"));
        assertEquals("2025", book.queryParameter("year"));

        // Clearing makes last wait for the reminder sent after the pick, not the one sent for the
        // current month.
        sent.clear();
        screen.findViewById(R.id.btnreminder).performClick();
        HttpUrl reminder = last("maintenancenotification");
        assertEquals("03", reminder.queryParameter("month"));
        assertEquals("2025", reminder.queryParameter("year"));
        // One repeated flat_numbers parameter per flat, in this order.
        assertEquals(Arrays.asList("A-101", "S-1"), reminder.queryParameterValues("flat_numbers"));
        // The thank-you request from this button must carry the same picked month and year as the
        // book and the reminder.
        screen.findViewById(R.id.button2).performClick();
        HttpUrl thanks = last("thankyounotification");
        assertEquals("03", thanks.queryParameter("month"));
        assertEquals("2025", thanks.queryParameter("year"));
    }

    @Test
    public void reportsMapEveryMonthNameToItsTwoDigitMonth() throws Exception {
        AssociationSecretary home = secretary(TestSupport.unique("Calendar Court"));
        reports(home);
        // Both opening requests must have arrived before sent is cleared, or a late one could be
        // read as the first pick's request.
        waitFor(() -> sent.stream().filter(u -> u.encodedPath().endsWith("/report")).count() == 2); // the pie's and January's
        Spinner months = home.findViewById(R.id.monthSpinnerExp);
        // Counting down from December makes each pick differ from the month selected just before
        // it, ending on January after February.
        for (int month = 12; month >= 1; month--) {
            java.time.YearMonth picked = java.time.YearMonth.of(java.time.Year.now().getValue(), month);
            sent.clear();
            TestSupport.pickMonth(months, picked);
            HttpUrl report = last("report");
            // Each month number is zero-padded (3 gives "03"), and the year is the current one.
            // The YearMonth text labels any failure.
            assertEquals(picked.toString(), String.format("%02d", month), report.queryParameter("month"));
            assertEquals(picked.toString(), String.valueOf(picked.getYear()), report.queryParameter("year"));
        }
    }

    @Test
    public void thePieShowsEachCategorysShareOfTheMonthInItsColour() throws Exception {
        String society = TestSupport.unique("Pie Court");
        // A society with no expenses draws a single full 360-degree arc in black.
        AssociationSecretary empty = secretary(TestSupport.unique("Empty Pie Court"));
        reports(empty);
        waitFor(() -> empty.findViewById(R.id.pie_view) != null && slices(empty.findViewById(R.id.pie_view)).size() == 1);
        assertEquals(Arrays.asList(slice(empty, 360, R.color.black)), slices(empty.findViewById(R.id.pie_view)));

        // Shares of the 400 total: 100/400 of 360 is 90 for Security and for Donation, and 200/400
        // is 180 for Other. Each share comes in its own colour, in this order.
        expense(society, "Security", "100");
        expense(society, "Donation", "100");
        expense(society, "Other", "200");
        AssociationSecretary home = secretary(society);
        reports(home);
        waitFor(() -> home.findViewById(R.id.pie_view) != null && slices(home.findViewById(R.id.pie_view)).size() == 3);
        assertEquals(Arrays.asList(slice(home, 90, R.color.deepPink), slice(home, 90, R.color.violet), slice(home, 180, R.color.navyblue)),
                slices(home.findViewById(R.id.pie_view)));

        // A mix no branch lists: one slice per category with a share, in the branches' colours.
        String mixed = TestSupport.unique("Mixed Pie Court");
        // The total is 3550. Electricity is 2400/3550 × 360 ≈ 243.4, drawn as 243; Plumber is
        // 650/3550 × 360 ≈ 65.9, drawn as 66; Security is 500/3550 × 360 ≈ 50.7, drawn as 51. The
        // rounded sweeps still add up to 360.
        expense(mixed, "Electricity", "2400");
        expense(mixed, "Plumber", "650");
        expense(mixed, "Security", "500");
        AssociationSecretary mix = secretary(mixed);
        reports(mix);
        waitFor(() -> slices(mix.findViewById(R.id.pie_view)).size() == 3);
        assertEquals(Arrays.asList(slice(mix, 243, R.color.blue), slice(mix, 66, R.color.red), slice(mix, 51, R.color.deepPink)),
                slices(mix.findViewById(R.id.pie_view)));
    }

    @Test
    public void badgesCountOnlyThisSocietysPendingItemsAndFollowTheDecisions() throws Exception {
        String society = TestSupport.unique("Count Court");
        String other = TestSupport.unique("Other Court");
        // a is left pending and b is approved, so only a counts as a member request. c and its
        // payment belong to another society and must not count.
        String a = TestSupport.register(society, mail("a"), "Owner", "member", "A-101");
        TestSupport.approve(TestSupport.register(society, mail("b"), "Owner", "member", "A-102"), society);
        String c = TestSupport.register(other, mail("c"), "Owner", "member", "C-1");
        // Two pending payments here and one in the other society give the payment badge 2. The
        // expense adds to neither badge.
        pay(society, a, "A-101", "500");
        pay(society, a, "A-101", "600");
        pay(other, c, "C-1", "700");
        expense(society, "Plumber", "80");
        AssociationSecretary home = secretary(society);
        waitFor(() -> !badge(home, R.id.nav_approve_payment).isEmpty() && !badge(home, R.id.nav_member_request).isEmpty());
        assertEquals("2", badge(home, R.id.nav_approve_payment));
        assertEquals("1", badge(home, R.id.nav_member_request));

        View approve = open(home, R.id.nav_approve_payment, ApprovePaymentsFragment.class).getView();
        // Approving the 500 INR row of the two leaves the 600 payment pending, so the payment
        // badge must fall to 1.
        row(rows(approve, R.id.approvePaymentsRecyclerView, R.id.cardViewTApprve, 2), R.id.amntApprve, "500 INR")
                .findViewById(R.id.approvePayments).performClick();
        toast(Constants.paymentApproved);
        View requests = open(home, R.id.nav_member_request, ApproveMemberRequest.class).getView();
        waitFor(() -> badge(home, R.id.nav_approve_payment).equals("1"));
        rows(requests, R.id.memberRequestRecyclerView, 0, 1).get(0).findViewById(R.id.approveRequest).performClick();
        toast("Member Approved");
        // The member badge falling to 0 is awaited after moving to the notice board, and the
        // payment badge must still read 1.
        open(home, R.id.nav_notice_boardSec, NoticeBoardFragmentSecretary.class);
        waitFor(() -> badge(home, R.id.nav_member_request).equals("0"));
        assertEquals("1", badge(home, R.id.nav_approve_payment));
    }
}
