/*
 * Tests the two-step society subscription under Robolectric against the test server.
 * SubscribeSociety gates its Next button on every field having text and a city being chosen.
 * SubscribeSociety2 lists priced features whose ticks change the total, and sends them once the
 * terms are accepted. features fills the form with Pune and fixed values, follows the started
 * intent into SubscribeSociety2, and waits for the basic plan's 999 INR; tick, total and subscribe
 * then act on that screen. stored reads the saved society back from the server's getsocitiesinfo
 * list, and names takes its requested_features in order.
 */
package com.zenrozo.mobile.app.mysociety.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.authentication.SelectSocietyScreen;
import com.zenrozo.mobile.app.mysociety.authentication.SignIn;
import com.zenrozo.mobile.app.mysociety.constants.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class SubscribeJobsTest {

    // The stand-in's price list: Basic 999, Maintenance Book 299, Pay Demands 199, Phone Book 99, Security Desk 399.
    private static final int[] FIELDS = {R.id.society_nameSubscribe, R.id.societyaddressLine1, R.id.societyaddressLine2,
            R.id.secretaryAdminEmail, R.id.secretaryAdminPhone, R.id.totalFlatsSociety, R.id.pincode};

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /** A3: the form, two features ticked, terms accepted: the subscription is stored, SignIn opens, the launcher lists it. */
    @Test
    public void subscribingSendsFeaturesAndTotal() {
        String society = TestSupport.unique("Silver Oaks");
        SubscribeSociety2 features = features(society);
        // Row 1 is Maintenance Book at 299 and row 3 is Phone Book at 99, so the total is 999 +
        // 299 + 99 = 1397.
        tick(features, 1);
        RecyclerView list = features.findViewById(R.id.features_recyclerview);
        assertEquals("299 INR", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.featurePrice)).getText().toString());
        tick(features, 3);
        assertEquals("1397 INR", total(features));
        subscribe(features);

        // The started intent must open SignIn and carry the new society's name under
        // Constants.society_drop_down.
        Intent next = shadowOf(features).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        assertEquals(society, next.getStringExtra(Constants.society_drop_down));
        assertEquals("Subscription Added", ShadowToast.getTextOfLatestToast());
        JsonObject stored = stored(society);
        assertEquals(Arrays.asList("Basic", "Maintenance Book", "Phone Book"), names(stored));
        assertEquals("1397", stored.get("total_cost").getAsString());
        // The city comes from the Pune picked in features, not from a typed field.
        assertEquals("Pune", stored.get("city").getAsString());

        SelectSocietyScreen launcher = TestSupport.open(SelectSocietyScreen.class, null).get();
        Spinner societies = launcher.findViewById(R.id.dropdownsocietySelect);
        // Waiting for more than one entry shows the society list has loaded into the launcher's
        // spinner. The loop then copies every entry to look for the new society.
        TestSupport.waitFor(() -> societies.getAdapter().getCount() > 1);
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < societies.getAdapter().getCount(); i++) {
            listed.add(societies.getAdapter().getItem(i));
        }
        assertTrue(listed.contains(society));
    }

    /** The feature list rule: basic plan once, each ticked feature once, whatever was ticked and unticked. */
    @Test
    public void untickingAndRebindingKeepFeaturesOnce() {
        String society = TestSupport.unique("Golden Sands");
        SubscribeSociety2 features = features(society);
        // Ticking rows 1, 2 and then 1 again leaves only Pay Demands: 999 + 199 = 1198. Adding
        // Security Desk and then Maintenance Book again gives 1198 + 399 + 299 = 1896.
        tick(features, 1);
        tick(features, 2);
        tick(features, 1);
        assertEquals("1198 INR", total(features));
        tick(features, 4);
        tick(features, 1);
        RecyclerView list = features.findViewById(R.id.features_recyclerview);
        // Binding row 0 again must not add the basic plan a second time. The total staying at 1896
        // and the stored list holding Basic once show that it doesn't.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getAdapter().notifyItemChanged(0); // the first row bound again, as when scrolled back to
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1896 INR", total(features));
        subscribe(features);

        JsonObject stored = stored(society);
        // Features are stored in the order they were last ticked, after Basic. Maintenance Book,
        // unticked and then ticked again, comes last.
        assertEquals(Arrays.asList("Basic", "Pay Demands", "Security Desk", "Maintenance Book"), names(stored));
        assertEquals("1896", stored.get("total_cost").getAsString());
    }

    /** A3 when the server refuses or can't be reached: the dialog closes, the failure is said, nothing opens. */
    @Test
    public void failedSubscriptionIsSaid() {
        SubscribeSociety2 features = features(TestSupport.unique("Dune Park"));
        features.findViewById(R.id.acceptterms).performClick();
        Retrofit real = ApiClient.getApiClient();
        try {
            // The first base URL adds none/ to the server's path. The second is port 1 on the
            // loopback address, so one attempt gets an answer from the server and the other cannot
            // connect.
            for (String url : new String[]{System.getProperty("mysociety.baseUrl") + "none/", "http://127.0.0.1:1/api/"}) {
                ApiClient.retrofit = real.newBuilder().baseUrl(url).build();
                // Resetting toasts makes the wait below see the toast from this attempt, not one
                // left over from the previous attempt.
                ShadowToast.reset();
                features.findViewById(R.id.nextSubscribeSociety).performClick();
                TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
                // The latest dialog must be closed, the toast must not be the success text, and no
                // activity may have started.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertNotEquals("Subscription Added", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(features).getNextStartedActivity());
            }
        } finally {
            ApiClient.retrofit = real;
        }
    }

    /** On a small screen the rows scrolled in reuse holders: each shows its own tick, and only the basic plan is fixed. */
    @Test
    @Config(qualifiers = "h320dp")
    public void scrolledRowsShowTheirOwnTicks() {
        SubscribeSociety2 features = features(TestSupport.unique("Palm Row"));
        RecyclerView list = features.findViewById(R.id.features_recyclerview);
        tick(features, 1);
        // On the short screen, rows 2 onward come into view as the list scrolls. Each of them must
        // be enabled and unticked, even though row 1 was ticked.
        for (int row = 2; row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            CheckBox box = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.check);
            assertTrue("row " + row, box.isEnabled() && !box.isChecked());
        }
        tick(features, 4);
        // With rows 1 and 4 ticked, the total is 999 + 299 + 399 = 1697.
        assertEquals("1697 INR", total(features));
        // Scrolling back up to row 0: rows 0 and 1 must show ticks, and only row 0, the basic
        // plan, is disabled.
        for (int row = 3; row >= 0; row--) {
            list.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            CheckBox box = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.check);
            assertEquals("row " + row, row <= 1, box.isChecked());
            assertEquals("row " + row, row != 0, box.isEnabled());
        }
    }

    /** A3's form checks: Next waits for every field, Subscribe for the accepted terms. */
    @Test
    public void formAndTermsGateTheButtons() {
        SubscribeSociety form = TestSupport.open(SubscribeSociety.class, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : FIELDS) {
            ((EditText) form.findViewById(id)).setText("x");
        }
        // All seven fields have text, but the city spinner is still at its first entry, so Next
        // stays off.
        assertFalse("no city chosen", form.findViewById(R.id.nextSubscribe).isEnabled());
        ((Spinner) form.findViewById(R.id.citysubscribe)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a city chosen last", form.findViewById(R.id.nextSubscribe).isEnabled());
        ((Spinner) form.findViewById(R.id.citysubscribe)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 counts as no city chosen, so Next turns off again.
        assertFalse("back to Select City", form.findViewById(R.id.nextSubscribe).isEnabled());
        ((Spinner) form.findViewById(R.id.citysubscribe)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.pincode)).setText("560001");
        assertTrue(form.findViewById(R.id.nextSubscribe).isEnabled());
        ((EditText) form.findViewById(R.id.totalFlatsSociety)).setText("");
        // Emptying the flat total turns Next off, even with a city chosen.
        assertFalse(form.findViewById(R.id.nextSubscribe).isEnabled());

        SubscribeSociety2 features = features(TestSupport.unique("Coral Bay"));
        assertFalse(features.findViewById(R.id.nextSubscribeSociety).isEnabled());
        features.findViewById(R.id.acceptterms).performClick();
        assertTrue(features.findViewById(R.id.nextSubscribeSociety).isEnabled());
        features.findViewById(R.id.acceptterms).performClick();
        assertFalse(features.findViewById(R.id.nextSubscribeSociety).isEnabled());
    }

    /** Fills SubscribeSociety, taps Next and opens the feature list it starts, once the features are shown. */
    private static SubscribeSociety2 features(String society) {
        SubscribeSociety form = TestSupport.open(SubscribeSociety.class, null).get();
        Spinner city = form.findViewById(R.id.citysubscribe);
        // Pune is found by looking it up in the city array, so the test doesn't depend on its
        // position.
        city.setSelection(Arrays.asList(form.getResources().getStringArray(R.array.city)).indexOf("Pune"));
        shadowOf(Looper.getMainLooper()).idle();
        // These values pair with FIELDS by index: name, two address lines, secretary email, phone,
        // flat total and pincode.
        String[] values = {society, "1 Ring Road", "Baner", TestSupport.unique("sec") + "@x.example", "9876543210", "40", "411045"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        assertTrue(form.findViewById(R.id.nextSubscribe).isEnabled());
        form.findViewById(R.id.nextSubscribe).performClick();
        // The intent SubscribeSociety started is used to open SubscribeSociety2, so it receives
        // the form's data.
        Intent next = shadowOf(form).getNextStartedActivity();
        SubscribeSociety2 features = TestSupport.open(SubscribeSociety2.class, next).get();
        TestSupport.waitFor(() -> "999 INR".equals(total(features))); // the basic plan's row is shown
        return features;
    }

    private static void tick(SubscribeSociety2 features, int row) {
        RecyclerView list = features.findViewById(R.id.features_recyclerview);
        // Scrolling first ensures the row is laid out, because findViewHolderForAdapterPosition
        // returns null for a row that isn't.
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.check).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the adapter tells the screen by local broadcast
    }

    private static String total(SubscribeSociety2 features) {
        return ((TextView) features.findViewById(R.id.totalAmountSubscription)).getText().toString();
    }

    private static void subscribe(SubscribeSociety2 features) {
        features.findViewById(R.id.acceptterms).performClick();
        features.findViewById(R.id.nextSubscribeSociety).performClick();
        // peek leaves the intent queued, so a test can still take it with getNextStartedActivity.
        TestSupport.waitFor(() -> shadowOf(features).peekNextStartedActivity() != null);
    }

    /** The society as the stand-in keeps it (the app's models read only its name back). */
    private static JsonObject stored(String society) {
        // Queries the server directly with a plain OkHttpClient, not through the app, and returns
        // the entry whose society_name matches. A missing entry or a failed call fails the test.
        String url = System.getProperty("mysociety.baseUrl") + "getsocitiesinfo";
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            for (JsonElement s : JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonArray("socities")) {
                if (society.equals(s.getAsJsonObject().get("society_name").getAsString())) {
                    return s.getAsJsonObject();
                }
            }
            throw new AssertionError(society + " not stored");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> names(JsonObject society) {
        List<String> names = new ArrayList<>();
        // Keeps the array's order, which the tests compare with the order in which features were
        // ticked.
        society.getAsJsonArray("requested_features").forEach(f -> names.add(f.getAsString()));
        return names;
    }
}
