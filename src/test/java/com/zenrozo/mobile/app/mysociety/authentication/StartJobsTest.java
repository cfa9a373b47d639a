/*
 * Robolectric tests of the launcher, SelectSocietyScreen, driven as a user would drive it: its
 * society and city dropdowns, the jump straight to a role's home when a session is stored, and the
 * Next button that either opens SignIn or toasts what is missing. Societies are first put on the
 * backend with TestSupport.subscribe, then the screen is opened and the tests wait for its society
 * list to fill, since the names arrive after the screen is created. Login state lives in
 * SessionManager, and the one test that sets it logs out again at its end.
 */
package com.zenrozo.mobile.app.mysociety.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.activity.SecurityActivity;
import com.zenrozo.mobile.app.mysociety.activity.VisitorActivity;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** Lets the calls of the test's screens answer and ends the screens, before the next test. */
    @After
    public void end() {
        TestSupport.end();
    }

    /**
     * Both societies are subscribed the same way, yet only the one named through
     * TestSupport.unique may appear in the list; "Test Society" must be left out.
     */
    @Test
    public void launcherListsCitiesAndSubscribedSocieties() throws Exception {
        // The assertions look for this exact name, so it comes from TestSupport.unique and can be
        // picked out of whatever else the backend holds.
        String society = TestSupport.unique("Green Park");
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        TestSupport.subscribe("Test Society", "test@example.org");

        SelectSocietyScreen screen = TestSupport.open(SelectSocietyScreen.class, null).get();
        SpinnerAdapter societies = ((Spinner) screen.findViewById(R.id.dropdownsocietySelect)).getAdapter();
        // The list starts with only its placeholder entry, so a count above one means the
        // societies have arrived.
        TestSupport.waitFor(() -> societies.getCount() > 1);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < societies.getCount(); i++) {
            names.add(societies.getItem(i).toString());
        }
        assertEquals("Select Society", names.get(0));
        assertTrue(names.contains(society));
        assertFalse(names.contains("Test Society"));
        // An AdapterView keeps its own item count, updated only when its adapter notifies it of a
        // change; equal counts show the screen notified the spinner after filling the adapter.
        assertEquals("the spinner was not told of the names", societies.getCount(), ((Spinner) screen.findViewById(R.id.dropdownsocietySelect)).getCount());
        // Index 0 of the city list is its placeholder, so a count above one means at least one
        // real city is offered.
        assertEquals("Select City", ((Spinner) screen.findViewById(R.id.cityselect)).getItemAtPosition(0));
        assertTrue(((Spinner) screen.findViewById(R.id.cityselect)).getCount() > 1);
    }

    /** A1: a stored session opens its role's home at once; a logged-out one stays on the launcher. */
    @Test
    public void storedSessionOpensItsRolesHome() {
        // Paired by index with homes below: the role stored from roles[i] must open homes[i]; the
        // visitor role is written as a plain string.
        String[] roles = {Constants.roleMember, Constants.roleSecretary, Constants.roleSecurity, Constants.roleAccountant, "visitor"};
        Class<?>[] homes = {MainActivity.class, AssociationSecretary.class, SecurityActivity.class, AccountantActivity.class, VisitorActivity.class};
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < roles.length; i++) {
            // A logged-in session for this role is stored before each new launcher opens, so every
            // iteration starts from the stored role alone.
            session.setLogin(true, roles[i]);
            SelectSocietyScreen screen = TestSupport.open(SelectSocietyScreen.class, null).get();
            assertEquals(homes[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // After starting the home, the launcher must also have called finish() on itself.
            assertTrue(screen.isFinishing());
        }
        // With the session logged out and an empty role, the launcher must start nothing and stay
        // open.
        session.setLogin(false, "");
        SelectSocietyScreen screen = TestSupport.open(SelectSocietyScreen.class, null).get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** A2: choosing a city and a society, Next opens SignIn for that society. */
    @Test
    public void choosingCityAndSocietyOpensSignIn() throws Exception {
        String society = TestSupport.unique("Lake View");
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        SelectSocietyScreen screen = launcher();
        // "Pune" must be an entry of the city list, or choose's own assertion fails.
        choose(screen, R.id.cityselect, "Pune");
        choose(screen, R.id.dropdownsocietySelect, society);
        screen.findViewById(R.id.nexttolgn).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // The chosen society reaches SignIn as a string extra under Constants.society_drop_down.
        assertEquals(society, next.getStringExtra(Constants.society_drop_down));
    }

    /** A2's form check: Next without a city or a society toasts what is missing and opens nothing. */
    @Test
    public void nextWithoutChoiceToasts() throws Exception {
        String society = TestSupport.unique("Hill Top");
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        SelectSocietyScreen screen = launcher();
        // Both dropdowns still show their placeholders, so this one click must toast both missing
        // choices.
        screen.findViewById(R.id.nexttolgn).performClick();
        assertTrue(ShadowToast.showedToast("Select Society"));
        assertTrue(ShadowToast.showedToast("Select City"));

        // Clearing the recorded toasts lets getTextOfLatestToast below see only what the next
        // click shows.
        ShadowToast.reset();
        choose(screen, R.id.dropdownsocietySelect, society);
        screen.findViewById(R.id.nexttolgn).performClick();
        assertEquals("Select City", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        choose(screen, R.id.cityselect, "Delhi");
        // Putting the society back to its placeholder leaves only the city chosen, so the society
        // toast alone is expected.
        choose(screen, R.id.dropdownsocietySelect, "Select Society");
        screen.findViewById(R.id.nexttolgn).performClick();
        assertEquals("Select Society", ShadowToast.getTextOfLatestToast());
        // None of the three clicks may have started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Opens the launcher and waits until its society list has loaded, so choose can find a
     * subscribed society in it.
     */
    private static SelectSocietyScreen launcher() {
        SelectSocietyScreen screen = TestSupport.open(SelectSocietyScreen.class, null).get();
        SpinnerAdapter societies = ((Spinner) screen.findViewById(R.id.dropdownsocietySelect)).getAdapter();
        TestSupport.waitFor(() -> societies.getCount() > 1);
        return screen;
    }

    /** Picks an entry of a dropdown as a person does, and lets the spinner report it. */
    private static void choose(SelectSocietyScreen screen, int spinnerId, String entry) {
        Spinner spinner = screen.findViewById(spinnerId);
        // The selection is set on every match, so with repeated entries the last one wins; with no
        // match the selection stays as it was and the check below fails.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are compared with equals, so an entry matches only an item that is an equal
            // String.
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        // A Spinner reports a new selection to its listener through the main looper; idling it
        // lets the screen see the choice before Next is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(entry, spinner.getSelectedItem());
    }
}
