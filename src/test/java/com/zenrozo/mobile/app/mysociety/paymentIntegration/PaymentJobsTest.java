/*
 * Robolectric tests follow a payment from Registration's pay button into Payment, fill Payment's
 * three fields and press its pay button, then check the VIEW intent Payment starts for a result
 * and the toast it shows once a reply is fed back. installGooglePay puts a package named by
 * Payment.GOOGLE_PAY_PACKAGE_NAME into the shadow package manager, since without it Payment only
 * toasts and starts nothing. fill makes one full attempt each time it is called, so one Payment
 * can be driven through several attempts in a row.
 */
package com.zenrozo.mobile.app.mysociety.paymentIntegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.authentication.Registration;
import com.zenrozo.mobile.app.mysociety.constants.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /** A7: Registration's pay button opens Payment, which hands the upi://pay link to Google Pay and toasts its result. */
    @Test
    public void payingHandsUpiLinkToGooglePay() {
        // The package has to be in place before the click. Without it Payment takes its no-app
        // branch, as the second test shows.
        installGooglePay();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registration.class).putExtra(Constants.society_drop_down, "Any");
        Registration registration = TestSupport.open(Registration.class, intent).get();
        registration.findViewById(R.id.payfor).performClick();
        // getNextStartedActivity takes the intent Registration started off the queue, so
        // TestSupport.open can run Payment with it as the platform would.
        Intent pay = shadowOf(registration).getNextStartedActivity();
        assertEquals(Payment.class.getName(), pay.getComponent().getClassName());

        Payment payment = TestSupport.open(Payment.class, pay).get();
        fill(payment, "Sunrise Towers", "sunrise@okbank", "2500");
        // Payment starts the payment app for a result. The recorded request is kept so
        // receiveResult can later answer that exact intent.
        ShadowActivity.IntentForResult gpay = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, gpay.intent.getAction());
        assertEquals(Payment.GOOGLE_PAY_PACKAGE_NAME, gpay.intent.getPackage());
        Uri link = gpay.intent.getData();
        // Uri keeps scheme and authority apart, so they are joined to compare the whole prefix.
        // The query then has to carry payee (pa), note (tn), amount (am) and currency (cu).
        assertEquals("upi://pay", link.getScheme() + "://" + link.getAuthority());
        assertEquals("sunrise@okbank", link.getQueryParameter("pa"));
        assertEquals("Sunrise Towers", link.getQueryParameter("tn"));
        assertEquals("2500", link.getQueryParameter("am"));
        assertEquals("INR", link.getQueryParameter("cu"));

        // The reply is delivered to Payment as if it came from the started app. A "Status" of
        // SUCCESS in its extras is what turns into the success toast.
        shadowOf(payment).receiveResult(gpay.intent, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS"));
        assertEquals("Transaction Successful", ShadowToast.getTextOfLatestToast());
    }

    /** A7's checks: no Google Pay, a missing field, a failed or cancelled payment. */
    @Test
    public void missingAppFieldOrFailedPaymentIsSaid() {
        // Payment is opened with no intent and no package installed, so the first attempt hits the
        // no-app branch.
        Payment payment = TestSupport.open(Payment.class, null).get();
        fill(payment, "Sunrise Towers", "sunrise@okbank", "2500");
        assertEquals("Please Install Google Pay", ShadowToast.getTextOfLatestToast());
        // A null here means Payment started no activity at all.
        assertNull(shadowOf(payment).getNextStartedActivity());

        installGooglePay();
        // The same Payment is reused, and fill overwrites all three fields. An empty amount puts
        // an error on the amount field and starts nothing.
        fill(payment, "Sunrise Towers", "sunrise@okbank", "");
        assertNotNull(((EditText) payment.findViewById(R.id.amountEditText)).getError());
        assertNull(shadowOf(payment).getNextStartedActivity());

        fill(payment, "Sunrise Towers", "sunrise@okbank", "10");
        ShadowActivity.IntentForResult gpay = shadowOf(payment).getNextStartedActivityForResult();
        shadowOf(payment).receiveResult(gpay.intent, Activity.RESULT_OK, new Intent().putExtra("Status", "FAILURE"));
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts keeps the next check from passing on the "Transaction Failed" toast
        // left by the previous attempt.
        ShadowToast.reset();
        fill(payment, "Sunrise Towers", "sunrise@okbank", "10");
        gpay = shadowOf(payment).getNextStartedActivityForResult();
        shadowOf(payment).receiveResult(gpay.intent, Activity.RESULT_CANCELED, new Intent()); // cancelled: no Status
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
    }

    /** Plays Google Pay being installed on the device. */
    private static void installGooglePay() {
        // Both the package and its ApplicationInfo carry the name, so lookups by that package name
        // in the shadow package manager can find it.
        PackageInfo gpay = new PackageInfo();
        gpay.packageName = Payment.GOOGLE_PAY_PACKAGE_NAME;
        gpay.applicationInfo = new ApplicationInfo();
        gpay.applicationInfo.packageName = Payment.GOOGLE_PAY_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gpay);
    }

    /**
     * Sets all three fields, then clicks the pay button. Each call is therefore one complete
     * payment attempt against whatever package state the test has set up.
     */
    private static void fill(Payment payment, String society, String upiId, String amount) {
        ((EditText) payment.findViewById(R.id.sctyname)).setText(society);
        ((EditText) payment.findViewById(R.id.upiid)).setText(upiId);
        ((EditText) payment.findViewById(R.id.amountEditText)).setText(amount);
        payment.findViewById(R.id.googlePayButton).performClick();
    }
}
