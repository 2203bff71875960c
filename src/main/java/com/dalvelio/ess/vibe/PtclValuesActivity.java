/*
 * Shows a set of value statements in four bottom-navigation tabs, each with a desirable and an
 * undesirable list of behaviours. onCreate fills valuesByKey through loadValues, wires
 * navigationListener to the bottom bar and shows the We Care lists. On each tab tap, the listener
 * looks up that tab's two lists by key, packs them into a Bundle as "param1" and "param2", and
 * passes a new WeCareFragment to showFragment, which swaps it into frame_container. loadValues
 * must run before the first fragment is built or any tab is tapped, because the listener and
 * onCreate only read the map.
 */
package com.dalvelio.ess.vibe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PtclValuesActivity extends AppCompatActivity {
    /**
     * Holds eight lists keyed by value name and polarity. Lookups must use these exact strings,
     * whose casing differs between entries, e.g. "WeCareUnDesirable" but
     * "WeEmbraceChangeUndesirable"; a mismatched key yields a null list.
     */
    private HashMap<String, List<String>> valuesByKey = new HashMap<>();
    /**
     * Built when the activity object is constructed, before onCreate, but it reads valuesByKey
     * only when a tab is tapped, by which time loadValues has run. Returning true marks the tapped
     * item as selected; the default case returns false, so an unknown id leaves the selection
     * unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = item -> {
        Fragment selectedFragment = null;
        List<String> desirableValues;
        List<String> undesirableValues;
        switch (item.getItemId()) {
            case R.id.navigation_we_care:
                Utils.setActionBarTitle("We Care", this);
                selectedFragment = new WeCareFragment();
                Bundle bundle = new Bundle();
                desirableValues = valuesByKey.get("WeCareDesirable");
                undesirableValues = valuesByKey.get("WeCareUnDesirable");
                // The cast compiles because putSerializable needs a Serializable and List is not
                // one; it holds at runtime because loadValues stores ArrayList instances.
                bundle.putSerializable("param1", (ArrayList) desirableValues);
                bundle.putSerializable("param2", (ArrayList) undesirableValues);
                selectedFragment.setArguments(bundle);
                showFragment(selectedFragment);
                return true;
            case R.id.navigation_customer_first:
                // Every tab sets its own title but reuses WeCareFragment; only the two bundled
                // lists differ between tabs.
                Utils.setActionBarTitle("Customer First", this);
                selectedFragment = new WeCareFragment();
                bundle = new Bundle();
                desirableValues = valuesByKey.get("WePutCustomerFirstDesirable");
                undesirableValues = valuesByKey.get("WePutCustomerFirstUnDesirable");
                bundle.putSerializable("param1", (ArrayList) desirableValues);
                bundle.putSerializable("param2", (ArrayList) undesirableValues);
                selectedFragment.setArguments(bundle);
                showFragment(selectedFragment);
                return true;
            case R.id.navigation_embrace_changes:
                Utils.setActionBarTitle("Embrace Changes", this);
                selectedFragment = new WeCareFragment();
                bundle = new Bundle();
                desirableValues = valuesByKey.get("WeEmbraceChangeDesirable");
                undesirableValues = valuesByKey.get("WeEmbraceChangeUndesirable");
                bundle.putSerializable("param1", (ArrayList) desirableValues);
                bundle.putSerializable("param2", (ArrayList) undesirableValues);
                selectedFragment.setArguments(bundle);
                showFragment(selectedFragment);
                return true;
            case R.id.navigation_work_as_team:
                Utils.setActionBarTitle("Work As Team", this);
                selectedFragment = new WeCareFragment();
                bundle = new Bundle();
                desirableValues = valuesByKey.get("WeWorkAsOneTeamDesirable");
                undesirableValues = valuesByKey.get("WeWorkAsOneTeamUndesirable");
                bundle.putSerializable("param1", (ArrayList) desirableValues);
                bundle.putSerializable("param2", (ArrayList) undesirableValues);
                selectedFragment.setArguments(bundle);
                showFragment(selectedFragment);
                return true;
            default:
                break;
        }
        return false;
    };

    private void showFragment(Fragment fragment) {
        // If the layout has no frame_container, nothing is shown and the fragment is dropped.
        if (findViewById(R.id.frame_container) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The primary navigation fragment is the one set by the previous call, so it is the
            // one currently on screen.
            Fragment currentFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
            // Detaching tears down the current fragment's view so only the new one appears in the
            // container; when none is set, the new fragment is simply added.
            if (currentFragment != null)
                transaction.detach(currentFragment);
            // All four tabs use WeCareFragment, so they share the same tag, for example
            // "BOTTOM_FRAGMENT_com.dalvelio.ess.vibe.WeCareFragment". A lookup by this tag cannot tell
            // the tabs apart.
            transaction.add(R.id.frame_container, fragment, "BOTTOM_FRAGMENT_" + fragment.getClass().getName());
            // Marking the new fragment as primary is what lets the next call find and detach it.
            transaction.setPrimaryNavigationFragment(fragment);
            // Lets the fragment manager reorder and merge the detach and add in this transaction.
            transaction.setReorderingAllowed(true);
            // Runs the transaction immediately, so the primary fragment is updated before any
            // later tap, and does not throw if the activity state has already been saved.
            transaction.commitNowAllowingStateLoss();
        }
    }

    private void loadValues() {
        // Two lists per value; the fragment receives the items in the order they are added below.
        List<String> wcDesirable = new ArrayList<>(), wcUndesirable = new ArrayList<>();
        List<String> cfDesirable = new ArrayList<>(), cfUndesirable = new ArrayList<>();
        List<String> watDesirable = new ArrayList<>(), watUndesirable = new ArrayList<>();
        List<String> wecDesirable = new ArrayList<>(), wecUndesirable = new ArrayList<>();

        wcDesirable.add("We respect everyone");
        wcDesirable.add("We treat others the way we want to be treated");
        wcDesirable.add("We maintain safe and enabling environment");
        wcDesirable.add("We fulfill our commitments");
        wcDesirable.add("We care for our communities and society");
        wcDesirable.add("We safeguard company assets & information");

        wcUndesirable.add("Avoiding responsibility");
        wcUndesirable.add("Inconsiderate to others needs and situation");
        wcUndesirable.add("Disregarding others point of view and contributions");
        wcUndesirable.add("Participating in spreading rumors and negativity");
        wcUndesirable.add(" Complicating matters unnecessarily");
        wcUndesirable.add("Being unprofessional towards work and people");

        cfDesirable.add("We look at everything through the eyes of the customer");
        cfDesirable.add("We build trust through our open and transparent communications");
        cfDesirable.add("We create ease of use by making things simple");
        cfDesirable.add("We anticipate customer needs and resolve proactively");
        cfDesirable.add("We go out of our way to build customer relation");
        cfDesirable.add("We take pride in making our customer experience delightful");

        cfUndesirable.add("Ignoring customer perspective in everyday work");
        cfUndesirable.add("Making false promises");
        cfUndesirable.add("Failing to keep the customers updated");
        cfUndesirable.add("Disregarding customer feedback");
        cfUndesirable.add("Blaming others and making excuses");
        cfUndesirable.add("Lacking quality consciousness");

        watDesirable.add("We trust each other");
        watDesirable.add("We set realistic expectations");
        watDesirable.add("We listen and share candid feedback");
        watDesirable.add("We recognize contributions, celebrate success and learn from failures");
        watDesirable.add("We exhibit patience and tolerance");
        watDesirable.add("We go extra mile to support others");

        // Seven entries, one more than the matching desirable list, while the embrace-change
        // undesirable list has five; each tab shows whatever count is stored here.
        watUndesirable.add("Working in Silos and prefer Individual accomplishments");
        watUndesirable.add("Shirking responsibility by referring to team");
        watUndesirable.add("Discriminating among team members");
        watUndesirable.add("Remaining inaccessible and follow hierarchies");
        watUndesirable.add("Failure to timely address conflicts.");
        watUndesirable.add("Criticizing without giving solutions");
        watUndesirable.add("Taking the credit of team’s accomplishments");

        wecDesirable.add("We pursue excellence");
        wecDesirable.add("We encourage diverse perspectives");
        wecDesirable.add("We are empowered and accountable");
        wecDesirable.add("We exhibit entrepreneurial mindset");
        wecDesirable.add("We are ready to unlearn and relearn");
        wecDesirable.add("We take risks  for meaningful change");

        wecUndesirable.add("Thinking within the constraints of current systems & environment");
        wecUndesirable.add("Focusing on temporary fixes");
        wecUndesirable.add("Maintaining status quo to protect own interest");
        wecUndesirable.add("Being conservative while dealing with something new");
        wecUndesirable.add("Unwilling to accept failures");

        // Insertion order does not matter, since every read is a lookup by key.
        valuesByKey.put("WeCareDesirable", wcDesirable);
        valuesByKey.put("WeCareUnDesirable", wcUndesirable);
        valuesByKey.put("WePutCustomerFirstDesirable", cfDesirable);
        valuesByKey.put("WePutCustomerFirstUnDesirable", cfUndesirable);
        valuesByKey.put("WeWorkAsOneTeamDesirable", watDesirable);
        valuesByKey.put("WeWorkAsOneTeamUndesirable", watUndesirable);
        valuesByKey.put("WeEmbraceChangeDesirable", wecDesirable);
        valuesByKey.put("WeEmbraceChangeUndesirable", wecUndesirable);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This title stays until a tab is tapped, because the first fragment below is shown
        // directly rather than through navigationListener, which sets the per-tab titles.
        Utils.setActionBarTitle(this.getString(R.string.ptcl_values), this);
        setContentView(R.layout.activity_ptcl_values);
        // Must come before the bundle below is built; otherwise both lookups would return null.
        loadValues();
        BottomNavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);

        Bundle bundle = new Bundle();
        List<String> wcDesirable = valuesByKey.get("WeCareDesirable");
        List<String> wcUndesirable = valuesByKey.get("WeCareUnDesirable");
        bundle.putSerializable("param1", (ArrayList) wcDesirable);
        bundle.putSerializable("param2", (ArrayList) wcUndesirable);

        // Repeats the We Care tab case except for setting its title.
        Fragment selectedFragment = new WeCareFragment();
        selectedFragment.setArguments(bundle);
        showFragment(selectedFragment);
    }
}
