/*
 * Shows a fixed menu list with a slideshow above it that alternates between two image views.
 * onCreate fills the MenuAdapter from hard-coded entries, shows the first picture and posts
 * switchSlideRunnable. Every eight seconds that runnable loads the next picture into the view that
 * is off screen, animates it in and reposts itself. One second later, clearSlideRunnable empties
 * the view that was replaced. The two runnables share currentSlide and slideIndex, and onDestroy
 * removes both from their handlers.
 */
package com.dalvelio.ess.vibe;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.MenuAdapter;
import com.dalvelio.ess.vibe.api.ApiResult;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TodaysMenuActivity extends AppCompatActivity {

    MenuAdapter menuAdapter;
    ImageView slideOne, slideTwo;
    /**
     * Drawable ids in display order. slideIndex counts switches and is taken modulo the size, so
     * with six images the switch after slideIndex 5 goes back to index 0.
     */
    Vector<Integer> slideImages;
    int slideIndex = 0;
    ImageView currentSlide;
    /**
     * Both handlers are created as fields while the activity is built on the main thread, so their
     * runnables run there and can update views.
     */
    private Handler slideHandler = new Handler();
    private Handler transitionHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setScreenTitle("Today's Menu", this);
        setContentView(R.layout.activity_todays_menu);
        RecyclerView menuRV = findViewById(R.id.rvTodayMenu);

        List<ApiResult> items = new ArrayList<>();

        // Entries built with failure carry a heading and a price; those built with success carry a
        // single dish name.
        items.add(ApiResult.failure("Buffet", "Rs. 140/-"));
        items.add(ApiResult.success("Rice"));
        items.add(ApiResult.success("Live Bar.B.Q"));
        items.add(ApiResult.success("MixDaal"));
        items.add(ApiResult.success("Salad"));
        items.add(ApiResult.success("Raita"));

        items.add(ApiResult.success("Keer"));
        items.add(ApiResult.failure("Platter", "Rs. 50/-"));
        items.add(ApiResult.success("MixDaal"));
        items.add(ApiResult.success("Salad"));
        items.add(ApiResult.success("Raita"));

        menuAdapter = new MenuAdapter();
        menuRV.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        menuRV.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRV.setLayoutManager(linearLayoutManager);
        menuRV.setAdapter(menuAdapter);
        menuAdapter.addItems(items);
        menuAdapter.notifyDataSetChanged();

        slideOne = findViewById(R.id.slide_1);
        slideTwo = findViewById(R.id.slide_2);
        slideImages = new Vector<>();
        slideImages.add(R.drawable.curry);
        slideImages.add(R.drawable.sweet1);
        slideImages.add(R.drawable.sweet2);
        slideImages.add(R.drawable.salad);
        slideImages.add(R.drawable.rice);
        slideImages.add(R.drawable.raita);

        slideOne.setImageResource(slideImages.get(slideIndex));
        slideOne.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_down));
        currentSlide = slideOne;

        // The first switch happens eight seconds after the opening slide.
        transitionHandler.postDelayed(switchSlideRunnable, 8000);
    }

    private Runnable clearSlideRunnable = new Runnable() {
        @Override
        public void run() {

            // The switch one second earlier already changed currentSlide, so this branch empties
            // the other view, the one that just went off screen. For example, once slideTwo
            // becomes current, slideOne is cleared.
            if (currentSlide == slideOne) {
                slideTwo.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                slideTwo.setImageResource(0);
            } else {
                slideOne.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                slideOne.setImageResource(0);
            }

        }
    };

    private Runnable switchSlideRunnable = new Runnable() {
        @Override
        public void run() {

            if (currentSlide == slideOne) {
                // Setting resource 0 first leaves the view empty until the next picture loads.
                // (slideIndex + 1) modulo the size picks that picture, so from slideIndex 0
                // slideTwo gets the second image.
                slideTwo.setImageResource(0);
                slideTwo.setImageResource(slideImages.get((slideIndex + 1) % slideImages.size()));
                slideTwo.startAnimation(AnimationUtils.loadAnimation(TodaysMenuActivity.this, R.anim.transition_down));
                currentSlide = slideTwo;
            } else {
                slideOne.setImageResource(0);
                slideOne.setImageResource(slideImages.get((slideIndex + 1) % slideImages.size()));
                slideOne.startAnimation(AnimationUtils.loadAnimation(TodaysMenuActivity.this, R.anim.transition_down));
                currentSlide = slideOne;
            }

            slideIndex++;
            slideHandler.postDelayed(clearSlideRunnable, 1000);
            // Reposts itself, so the slideshow keeps running until onDestroy takes it off the
            // handler.
            transitionHandler.postDelayed(switchSlideRunnable, 8000);
        }
    };

    @Override
    protected void onDestroy() {
        // Removing both runnables stops the cycle and keeps a pending clear from touching views
        // after the activity is gone.
        transitionHandler.removeCallbacks(switchSlideRunnable);
        slideHandler.removeCallbacks(clearSlideRunnable);
        super.onDestroy();
    }

}
