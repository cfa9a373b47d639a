package com.zenrozo.mobile.app.mysociety.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void launcherListsCitiesAndSubscribedSocieties() throws Exception {
        String society = TestSupport.unique("Green Park");
        TestSupport.subscribe(society, "sec@" + System.nanoTime() + ".example");
        TestSupport.subscribe("Test Society", "test@example.org");

        SelectSocietyScreen screen = Robolectric.buildActivity(SelectSocietyScreen.class).setup().get();
        SpinnerAdapter societies = ((Spinner) screen.findViewById(R.id.dropdownsocietySelect)).getAdapter();
        TestSupport.waitFor(() -> societies.getCount() > 1);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < societies.getCount(); i++) {
            names.add(societies.getItem(i).toString());
        }
        assertEquals("Select Society", names.get(0));
        assertTrue(names.contains(society));
        assertFalse(names.contains("Test Society"));
        assertEquals("Select City", ((Spinner) screen.findViewById(R.id.cityselect)).getItemAtPosition(0));
        assertTrue(((Spinner) screen.findViewById(R.id.cityselect)).getCount() > 1);
    }
}
