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
import androidx.fragment.app.s;
import androidx.viewpager.widget.ViewPager;

import com.dalvelio.ess.R;

import java.util.List;

public class WeCareFragment extends Fragment {

    private List<String> items1;
    private List<String> items2;

    private ViewPager viewPager;

    private LinearLayout dotsLayout;
    private int[] dotLayoutIds;

    public class WeCarePagerAdapter extends s {

        WeCarePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment b(int position) {
            // fragment for the given page
            switch (position) {
                case 0:
                    return new DesirableFragment(items1);
                case 1:
                    return new UnDesirableFragment(items2);
            }
            return null;
        }


        @Override
        public int a() {
            return 2;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void a(int i, float v, int i1) {

        }

        @Override
        public void b(int position) {
            updateDots(position);
        }

        @Override
        public void a(int i) {

        }
    };

    private void updateDots(int position) {

        TextView[] dots = new TextView[dotLayoutIds.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(g());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[position]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[position].setTextColor(colorsActive[position]);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_we_care, container, false);
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);
        dotLayoutIds = new int[]{R.layout.fragment_desirable, R.layout.fragment_un_desirable};
        updateDots(0);

        WeCarePagerAdapter pagerAdapter = new WeCarePagerAdapter(m());
        viewPager.setAdapter(pagerAdapter);
        viewPager.a(pageChangeListener);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (l() != null) {
            items1 = (List<String>) l().getSerializable("param1");
            items2 = (List<String>) l().getSerializable("param2");
        }
    }

}
