/*
 * Shows two swipeable pages, DesirableFragment and UnDesirableFragment, built from the string
 * lists in arguments "param1" and "param2", with a row of dot indicators. onCreate reads the
 * lists, and onViewCreated draws dots for page 0 and attaches the pager adapter. The page-change
 * listener then redraws the dots each time a page is selected.
 */
package com.dalvelio.ess.vibe;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvelio.ess.R;

import java.util.List;

public class WeCareFragment extends Fragment {

    private List<String> desirableItems;
    private List<String> undesirableItems;

    private ViewPager viewPager;

    private LinearLayout dotsLayout;
    private int[] dotLayoutIds;

    public class WeCarePagerAdapter extends FragmentPagerAdapter {

        WeCarePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getCount returns 2, so the pager asks only for positions 0 and 1. Each page gets its
         * list through its constructor, which casts it to ArrayList.
         */
        @Override
        public Fragment getItem(int position) {
            // fragment for the given page
            switch (position) {
                case 0:
                    return new DesirableFragment(desirableItems);
                case 1:
                    return new UnDesirableFragment(undesirableItems);
            }
            return null;
        }


        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Only page selection matters here; it redraws the dots for the new position.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Rebuilds every dot on each call. All dots take the inactive colour at index position, and
     * the selected dot the active colour at the same index, so both colour arrays need an entry
     * for each page index.
     */
    private void updateDots(int position) {

        TextView[] dots = new TextView[dotLayoutIds.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getContext());
            // HTML entity for a bullet character, used as the dot glyph.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[position]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[position].setTextColor(colorsActive[position]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_we_care, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        dotsLayout = view.findViewById(R.id.layoutDots);
        // The two layout ids serve only as the page count for the dots.
        dotLayoutIds = new int[]{R.layout.fragment_desirable, R.layout.fragment_un_desirable};
        // Called before the adapter is set, so the dots for page 0 show straight away.
        updateDots(0);

        WeCarePagerAdapter pagerAdapter = new WeCarePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both lists stay null and are passed as null to the pages.
        if (getArguments() != null) {
            // getSerializable needs the lists to have been stored as Serializable values under
            // these keys.
            desirableItems = (List<String>) getArguments().getSerializable("param1");
            undesirableItems = (List<String>) getArguments().getSerializable("param2");
        }
    }

}
