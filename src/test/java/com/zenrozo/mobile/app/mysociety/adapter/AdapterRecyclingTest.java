/*
 * Binds one view holder of each list adapter to a first row and then to a second, as a recycled
 * holder is rebound. It then asserts that nothing set for the first row is still shown. Holders
 * are created against a bare FrameLayout and bound by calling onBindViewHolder directly, with no
 * RecyclerView involved. Transactions rows come from record, and other models are filled field by
 * field. The only state the tests share is the static picture path, written once before all tests,
 * which gives image rows a real file to load.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import static com.zenrozo.mobile.app.mysociety.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UnApprovedUsers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** A holder bound to one row and then reused for another shows only the second row. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRecyclingTest {

    private static String picture;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used only as the parent passed to onCreateViewHolder; no view is ever added to it.
     */
    private final FrameLayout parent = new FrameLayout(context);

    @BeforeClass
    public static void picture() throws Exception {
        File file = File.createTempFile("proof", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap is written as PNG, which ignores the quality value of 100.
            // This gives the image loading a decodable file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getPath();
    }

    /** A record as GET transactions returns it. */
    private static Transactions record(String status, String imageURL) {
        // Every field gets a fixed value, and only the status and the image vary. Any difference
        // between two bound rows therefore comes from those two fields.
        Transactions t = new Transactions();
        t.verificationStatus = status;
        t.imageURL = imageURL;
        t.date = "2024-05-01 10:00";
        t.approvedOn = "2024-05-02 11:00";
        t.month = "5";
        t.year = "2024";
        t.amount = "1500";
        t.flat_no = "A1";
        t.type = "Cr";
        t.role = "member";
        return t;
    }

    /** Waits for the picture bound first and returns it. */
    private static Drawable shown(ImageView view) {
        // The picture loads asynchronously, so the first row's drawable is awaited before the
        // rebind. Without this wait, a null drawable after the second bind could just mean the
        // first load had not finished.
        waitFor(() -> view.getDrawable() != null);
        return view.getDrawable();
    }

    @Test
    public void memberRequestNoLongerUnapprovedDoesNotShowThePreviousMember() {
        // Asha is unapproved and Ravi is approved. After Ravi is bound into Asha's holder,
        // assertNotEquals accepts GONE or INVISIBLE, but not VISIBLE.
        UnApprovedUsers asha = new UnApprovedUsers();
        asha.member_status = Constants.unApproved;
        asha.full_name = "Asha";
        UnApprovedUsers ravi = new UnApprovedUsers();
        ravi.member_status = Constants.approved;
        ApproveMemRequestAdapter adapter = new ApproveMemRequestAdapter(context, Arrays.asList(asha, ravi));
        ApproveMemRequestAdapter.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertNotEquals("Asha's row, with its approve and reject, is still shown", View.VISIBLE, holder.itemView.getVisibility());
    }

    @Test
    public void cardHiddenForOneRowShowsAgainForAShownRow() {
        // In each of the three pairs, the first row is the one expected to hide the card, and the
        // second bind must make the card VISIBLE again.
        ApprovePaymentsAdapter payments = new ApprovePaymentsAdapter(context,
                new ArrayList<>(Arrays.asList(record(Constants.approved, null), record(Constants.under_review, null))));
        ApprovePaymentsAdapter.MyViewHolder payment = payments.onCreateViewHolder(parent, 0);
        payments.onBindViewHolder(payment, 0);
        payments.onBindViewHolder(payment, 1);
        assertEquals(View.VISIBLE, payment.cardView.getVisibility());
        // The noReview text must also be empty after the under-review row is bound, so text left
        // from the first row does not carry over.
        assertEquals("", payment.noReview.getText().toString());

        TransactionsAdapter mine = new TransactionsAdapter(context,
                new ArrayList<>(Arrays.asList(record("on_hold", null), record(Constants.approved, null))));
        TransactionsAdapter.MyViewHolder own = mine.onCreateViewHolder(parent, 0);
        mine.onBindViewHolder(own, 0);
        mine.onBindViewHolder(own, 1);
        assertEquals(View.VISIBLE, own.cardView.getVisibility());

        SecretaryTransactionAdapter society = new SecretaryTransactionAdapter(context,
                new ArrayList<>(Arrays.asList(record(Constants.under_review, null), record(Constants.approved, null))));
        SecretaryTransactionAdapter.MyViewHolder record = society.onCreateViewHolder(parent, 0);
        society.onBindViewHolder(record, 0);
        society.onBindViewHolder(record, 1);
        assertEquals(View.VISIBLE, record.cardView.getVisibility());
    }

    @Test
    public void recordWithoutImageDoesNotShowThePreviousAttachment() {
        // One list, with the picture on the first row and none on the second, is given to three
        // adapters. Each adapter names its attachment view differently.
        ArrayList<Transactions> records = new ArrayList<>(Arrays.asList(record(Constants.approved, picture), record(Constants.approved, null)));
        TransactionsAdapter mine = new TransactionsAdapter(context, records);
        TransactionsAdapter.MyViewHolder own = mine.onCreateViewHolder(parent, 0);
        mine.onBindViewHolder(own, 0);
        shown(own.attchmageView);
        mine.onBindViewHolder(own, 1);
        // After the rebind the drawable must be null, not just different. The adapter has to clear
        // the view when imageURL is null.
        assertNull(own.attchmageView.getDrawable());

        SecretaryTransactionAdapter society = new SecretaryTransactionAdapter(context, records);
        SecretaryTransactionAdapter.MyViewHolder record = society.onCreateViewHolder(parent, 0);
        society.onBindViewHolder(record, 0);
        shown(record.attchImageView);
        society.onBindViewHolder(record, 1);
        assertNull(record.attchImageView.getDrawable());

        IncomeAdapter income = new IncomeAdapter(context, records);
        IncomeAdapter.MyViewHolder payment = income.onCreateViewHolder(parent, 0);
        income.onBindViewHolder(payment, 0);
        shown(payment.attchImageView);
        income.onBindViewHolder(payment, 1);
        assertNull(payment.attchImageView.getDrawable());
    }

    @Test
    public void contactRowsDoNotKeepThePreviousResidentsFlatPictureOrGreyCall() {
        // full has every field set. unset has only a flat number, so its other fields stay null.
        PhoneBook full = new PhoneBook();
        full.full_name = "Asha";
        full.profession = "Doctor";
        full.phone_number = "9876543210";
        full.member_type = "Owner";
        full.flat_no = "A1";
        full.profile_picture = picture;
        PhoneBook unset = new PhoneBook();
        unset.flat_no = "B2";
        // The order unset, full, unset moves the holder from an empty row to a full one and back,
        // which catches leftovers in both directions.
        SocietyCommiteeAdapter committee = new SocietyCommiteeAdapter(context, Arrays.asList(unset, full, unset));
        SocietyCommiteeAdapter.MyViewHolder member = committee.onCreateViewHolder(parent, 0);
        committee.onBindViewHolder(member, 0);
        committee.onBindViewHolder(member, 1);
        // After full is bound, flatN must be GONE and callPhone must have no colour filter, so
        // whatever the unset row set on them has been undone.
        assertEquals(View.GONE, member.flatN.getVisibility());
        assertNull(member.callPhone.getColorFilter());
        Drawable asha = shown(member.imageViewCommitee);
        committee.onBindViewHolder(member, 2);
        // shown waits for a non-null drawable, so the unset row must show a picture of its own.
        // assertNotSame then requires it to be a different object from Asha's.
        assertNotSame(asha, shown(member.imageViewCommitee));

        // This adapter also takes a filter string. With "All", both rows are bound, and only the
        // call icon's filter is checked.
        PhoneBookAdapter book = new PhoneBookAdapter(context, "All", Arrays.asList(unset, full));
        PhoneBookAdapter.MyViewHolder resident = book.onCreateViewHolder(parent, 0);
        book.onBindViewHolder(resident, 0);
        book.onBindViewHolder(resident, 1);
        assertNull(resident.callPhone.getColorFilter());
    }
}
