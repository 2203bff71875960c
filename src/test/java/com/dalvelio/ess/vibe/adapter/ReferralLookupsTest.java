/*
 * Hospitals are parsed from JSON with Gson, and their order from getHospital is checked. Each
 * filter test drives the adapter's Filter through the filter helper, which waits for the
 * asynchronous result, then reads the adapter's count and items. Every filtered result starts with
 * a placeholder entry.
 */
package com.dalvelio.ess.vibe.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Filter;
import com.dalvelio.ess.vibe.models.City;
import com.dalvelio.ess.vibe.models.Hospital;
import com.dalvelio.ess.vibe.models.MedicalLookUpsGeneralResponse;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The referral screen's lookups: the hospital list's order and the region and city filters. */
@RunWith(RobolectricTestRunner.class)
public class ReferralLookupsTest {

    @Test
    public void hospitalsKeepThePlaceholderFirstAndSortTheRestByName() {
        // The placeholder sits in the middle of the JSON, yet the expected list puts it first,
        // then Alpha before Zeta.
        MedicalLookUpsGeneralResponse lookups = new Gson().fromJson("{\"MedicalHospitalsList\":["
                + "{\"hospName\":\"Zeta Clinic\"},{\"hospName\":\"Select hospital\"},{\"hospName\":\"Alpha Care\"}]}",
                MedicalLookUpsGeneralResponse.class);
        List<Hospital> hospitals = lookups.getHospital();
        assertEquals(Arrays.asList("Select hospital", "Alpha Care", "Zeta Clinic"), names(hospitals));
    }

    @Test
    public void hospitalFilterKeepsTheCitysHospitalsAfterThePlaceholder() {
        // The third arguments are "07", "08" and "7". The expected result keeps "07" and "7" and
        // drops "08", so "07" must match the constraint "7".
        ArrayList<Hospital> all = new ArrayList<>(Arrays.asList(
                new Hospital("1", "R1", "07", "City Hospital", "-", "-"),
                new Hospital("2", "R1", "08", "Other Hospital", "-", "-"),
                new Hospital("3", "R1", "7", "Central Hospital", "-", "-")));
        HospitalFilterAdapter adapter = new HospitalFilterAdapter(RuntimeEnvironment.getApplication(), all);
        filter(adapter.getFilter(), "7");
        // Three items: the placeholder plus the two matches, in their original list order.
        assertEquals(3, adapter.getCount());
        assertEquals("Select hospital", adapter.getItem(0).getHospName());
        assertEquals("City Hospital", adapter.getItem(1).getHospName());
        assertEquals("Central Hospital", adapter.getItem(2).getHospName());
    }

    @Test
    public void cityFilterMatchesTheRegionAndSearchesTheWholeListEachTime() {
        ArrayList<City> all = new ArrayList<>(Arrays.asList(
                new City("1", "NORTH", "Hill Town"), new City("2", "SOUTH", "Port Town"), new City("3", "NORTH", "Lake Town")));
        CityAdapter adapter = new CityAdapter(RuntimeEnvironment.getApplication(), all);
        // Lower-case "south" must match "SOUTH", so the region match ignores case. That leaves the
        // placeholder and Port Town.
        filter(adapter.getFilter(), "south");
        assertEquals(2, adapter.getCount());
        assertEquals("Select city", adapter.getItem(0).getCityName());
        assertEquals("Port Town", adapter.getItem(1).getCityName());

        // After the previous filter narrowed the list to one city, this one still finds both NORTH
        // cities. The filter must therefore search the full list, not the last result. Hill Town
        // comes at index 1 and Lake Town at index 2.
        filter(adapter.getFilter(), "NORTH");
        assertEquals(3, adapter.getCount());
        assertEquals("Lake Town", adapter.getItem(2).getCityName());
    }

    /**
     * The Filter computes on a worker thread and delivers its result through the main looper. The
     * helper idles that looper in 10 ms steps, with a 5 ms real sleep, for up to 500 rounds until
     * the listener fires. It then asserts completion, so a filter that never publishes fails
     * instead of leaving an old count.
     */
    private static void filter(Filter filter, String constraint) {
        // A one-element array, because the lambda can only capture an effectively final local.
        boolean[] done = {false};
        filter.filter(constraint, count -> done[0] = true);
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted wait is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue(done[0]);
    }

    private static List<String> names(List<Hospital> hospitals) {
        List<String> names = new ArrayList<>();
        for (Hospital h : hospitals) {
            names.add(h.getHospName());
        }
        return names;
    }
}
