/*
 * Shows the coach layout for one seat type passed in the intent, or closes the screen at once if
 * no seat type is given. A seat type with several berth types gets a ViewPager with tabs, holding
 * one CoachLayoutFragment per berth type. A seat type with a single berth type gets one
 * CoachLayoutFragment placed in its own container, with the pager and tabs hidden. The main
 * content starts hidden behind an overlay image. On API 21 and above a circular reveal runs over
 * that overlay, and below 21 a plain fade is used; either way the content ends up shown and the
 * overlay hidden.
 */
package com.jalrono.train.ixitrain;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.train.ixitrain.fragments.CoachLayoutFragment;
import com.jalrono.train.ixitrain.model.SeatType;

/**
 * Activity for showing the Seat Layout
 */
public class SeatLayOutActivity extends BaseAppCompatActivity {


    /**
     * Overlay image that is revealed or skipped and then hidden once the main content appears.
     */
    private ImageView animationView;

    private ViewPager viewPager;

    private SeatType seatType;
    private SeatPagerAdapter pagerAdapter;
    private LinearLayout mainContent;

    /**
     * Screen density used to convert the reveal centre offset from dp to pixels.
     */
    private float density;
    private Animation fadeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_seat_layout);

        // Returning right after finish() keeps the rest of onCreate from dereferencing a null seat
        // type.
        seatType = (SeatType) getIntent().getSerializableExtra("KEY_SEAT_TYPE");
        if (seatType == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(seatType.getName());

        //Initializing density value
        density = getResources().getDisplayMetrics().density;

        //Initializing animation
        fadeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.alpha_animation);

        // Views must be bound before animateContent, which reads mainContent and animationView.
        bindViews();
        animateContent();

        // The layout choice depends on the berth type count; the single-type branch reads index 0,
        // so the list must not be empty.
        if (seatType.getBerthTypes().size() > 1) {
            findViewById(R.id.fl_single_sest_type).setVisibility(View.GONE);
            pagerAdapter = new SeatPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        } else {
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
            CoachLayoutFragment coachLayoutFragment = CoachLayoutFragment.newInstance(seatType.getBerthTypes().get(0).getImages());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_single_sest_type, coachLayoutFragment,
                            CoachLayoutFragment.CANONICAL_NAME)
                    .commit();
        }
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    /**
     * Both branches end the same way: the content becomes visible with the fade animation and the
     * overlay is hidden.
     */
    private void animateContent() {

        if (Build.VERSION.SDK_INT < 21) {
            mainContent.setVisibility(View.VISIBLE);
            mainContent.startAnimation(fadeAnimation);
            animationView.setVisibility(View.GONE);
        } else {

            // Posted so the overlay has been measured; before layout its width and height would be
            // 0.
            animationView.post(new Runnable() {
                @Override
                public void run() {

                    // get the center for the clipping circle
                    int cx = (animationView.getWidth()) / 2;
                    int cy = animationView.getHeight() / 2;
                    // The centre is moved left by 44 dp (16 + 28). For example, a 720 px wide view
                    // at density 2 gives 360 - 88 = 272 px.
                    cx = (int) (cx - (16 * density + 28 * density));

                    // The view's diagonal is used as the final radius, so the circle covers every
                    // corner from any centre inside the view. For example, 720 x 1280 gives about
                    // 1468 px.
                    int finalRadius = (int)Math.hypot(animationView.getWidth(),
                            animationView.getHeight());

                    final Animator reveal = ViewAnimationUtils.createCircularReveal(
                            animationView, cx, cy, 0, finalRadius);

                    reveal.setDuration(500);

                    reveal.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        // The content is swapped in only after the 500 ms reveal finishes.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mainContent.setVisibility(View.VISIBLE);
                            mainContent.startAnimation(fadeAnimation);
                            animationView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    reveal.start();

                }
            });
        }
    }


    /**
     * The page change listener has empty callbacks; the tabs follow the pager through
     * setupWithViewPager.
     */
    private void bindViews() {
        mainContent = (LinearLayout) findViewById(R.id.ll_main_content);
        animationView = (ImageView) findViewById(R.id.iv_animationView);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Pages map one-to-one to berth types: the count, each fragment's images and each tab title
     * all come from the same berth type list.
     */
    public final class SeatPagerAdapter extends FragmentPagerAdapter {

        public SeatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return CoachLayoutFragment.newInstance(seatType.getBerthTypes().get(i).getImages());
        }

        @Override
        public int getCount() {
            return seatType.getBerthTypes().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return seatType.getBerthTypes().get(position).getBerthType();
        }
    }

}
