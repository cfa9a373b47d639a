/*
 * Opens each staff and visitor home through TestSupport.home for a society subscribed first, then
 * checks what the opened screen shows and which role SessionManager keeps. The tests share no
 * fields, and each builds its own society and users. The @After method runs TestSupport.end
 * between tests. The last test rebuilds each home from its own intent, destroys it at once and
 * then waits half a second, so a late answer reaches a destroyed screen; that test passes only by
 * not throwing.
 */
package com.zenrozo.mobile.app.mysociety.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.accountant.NoticeBoardAccountant;
import com.zenrozo.mobile.app.mysociety.memberfragments.NoticeBoardFragment;
import com.zenrozo.mobile.app.mysociety.securityFragments.SecureGateSecurity;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** T1 and the role routing the staff and visitor homes rest on. */
@RunWith(RobolectricTestRunner.class)
public class StaffHomesTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    @Test
    public void t1TenderVendorSignsInToItsHome() throws Exception {
        String society = TestSupport.unique("Vendor Park");
        // The society needs a subscribed secretary before any home is opened for it; the
        // tender-vendor home is then opened with the flat "NA".
        TestSupport.subscribe(society, TestSupport.unique("sec") + "@x.example");
        TendorVendorActivity home = TestSupport.home(TendorVendorActivity.class, society, TestSupport.unique("vendor") + "@x.example",
                "Tender-Vendor", "tenderVendor", "NA", true);
        // The title is taken from the first child of the content frame. The check therefore
        // depends on that child being a TextView, and a layout that wraps the title in another
        // view fails the cast before any text is compared.
        assertEquals("Tender Vendor", ((TextView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // A new SessionManager on the home reads the stored role. It must equal the role argument
        // that was passed to home above.
        assertEquals("tenderVendor", new SessionManager(home).getRole());
    }

    /** Each staff role reaches its own home, approved by the secretary or not, and that home opens its first screen. */
    @Test
    public void eachStaffRoleLandsOnItsOwnHomeAndFirstScreen() throws Exception {
        String society = TestSupport.unique("Role Towers");
        TestSupport.subscribe(society, TestSupport.unique("sec") + "@x.example");
        // Each row holds the home class, the member type, the role, the container id and the
        // fragment class expected in that container. The role is also the e-mail prefix. Rows are
        // read back by index with casts, so moving a column breaks the casts below.
        Object[][] roles = {
                {AccountantActivity.class, "Accountant", "accountant", R.id.fragAccountant, NoticeBoardAccountant.class},
                {SecurityActivity.class, "Security", "security", R.id.fragSecurity, SecureGateSecurity.class},
                {VisitorActivity.class, "Visitor", "visitor", R.id.fragVisitor, NoticeBoardFragment.class}};
        for (Object[] r : roles) {
            // The cast is unchecked because rows are Object arrays, and the compiler cannot
            // confirm the class type.
            @SuppressWarnings("unchecked")
            AppCompatActivity home = TestSupport.home((Class<AppCompatActivity>) r[0], society,
                    TestSupport.unique((String) r[2]) + "@x.example", (String) r[1], (String) r[2], "NA", false);
            // findFragmentById gives null for an empty container, and isInstance(null) is false.
            // An empty container therefore fails this check just as a wrong fragment does.
            assertTrue(((Class<?>) r[4]).isInstance(home.getSupportFragmentManager().findFragmentById((Integer) r[3])));
            assertEquals(r[2], new SessionManager(home).getRole());
        }
    }

    /** A home left before its header answer arrives (rotation, quick exit) ignores the answer instead of crashing. */
    @Test
    public void headerAnswerAfterLeavingAHomeIsIgnored() throws Exception {
        String society = TestSupport.unique("Quick Exit");
        String secretary = TestSupport.unique("sec") + "@x.example";
        TestSupport.subscribe(society, secretary);
        // The MainActivity and AssociationSecretary rows share the member type and the role. Only
        // the e-mail separates them.
        Object[][] roles = {{MainActivity.class, "Owner", "member"}, {AssociationSecretary.class, "Owner", "member"},
                {AccountantActivity.class, "Accountant", "accountant"}, {SecurityActivity.class, "Security", "security"},
                {VisitorActivity.class, "Visitor", "visitor"}};
        for (Object[] r : roles) {
            // Only the secretary row reuses the address the society was subscribed with. Every
            // other row gets its own address from unique, with the role as the prefix.
            String email = r[0] == AssociationSecretary.class ? secretary : TestSupport.unique((String) r[2]) + "@x.example";
            @SuppressWarnings("unchecked")
            Activity home = TestSupport.home((Class<Activity>) r[0], society, email, (String) r[1], (String) r[2], "A-1", true);
            // A second instance is built from the first home's intent and destroyed straight after
            // create. Any request it sends during create can therefore only answer after the
            // destroy.
            Robolectric.buildActivity(home.getClass(), home.getIntent()).create().destroy();
            // The deadline is captured once. The condition only compares the clock with it, so the
            // call waits out roughly 500 ms.
            long end = System.currentTimeMillis() + 500;
            TestSupport.waitFor(() -> System.currentTimeMillis() > end); // the answer reaches the destroyed home
        }
    }
}
