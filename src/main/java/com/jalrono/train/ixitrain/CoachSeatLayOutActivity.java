/*
 * Picks one or two seat-map image names from the coach type, train type and rake type passed in
 * the intent, sets a matching title, and hands the names to CoachLayoutFragment. Most coach types
 * show a single image in a fixed container, with the pager and tabs hidden. A double-decker chair
 * car instead uses a two-tab pager, one deck image per page. A circular reveal, or a fade on older
 * platforms, brings in the content. setupViews must run before the reveal and the type branches,
 * since both use the views it finds.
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

import java.util.ArrayList;
import java.util.List;

/***
 * Act for display coach seat layout
 */
public class CoachSeatLayOutActivity extends BaseAppCompatActivity {

    private ViewPager viewPager;
    private CoachPagerAdapter pagerAdapter;
    private Animation fadeAnimation;
    private LinearLayout contentLayout;
    private ImageView animationView;
    /**
     * Screen density used to turn the dp offsets of the reveal centre into pixels.
     */
    private float density;

    /**
     * Filled in onCreate and read by position in CoachPagerAdapter, so it must hold two entries
     * whenever the pager is used.
     */
    private List<String> layoutImages;

    private String trainType;
    private String coachType;
    private String rakeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_seat_layout);

        // All three extras are dereferenced below without a null check, so the launching activity
        // must supply each of them.
        trainType = getIntent().getStringExtra("KEY_TRAIN_TYPE");
        coachType = getIntent().getStringExtra("KEY_COACH_TYPE");
        rakeType = getIntent().getStringExtra("KEY_RAKE_TYPE");
        density = getResources().getDisplayMetrics().density;

        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_animation);

        // Must come before startRevealAnimation, which reads contentLayout and animationView, and
        // before the branches that use viewPager.
        setupViews();

        startRevealAnimation();
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);


        // At most two names are ever added. Branches compare case-insensitively and upper-case the
        // rake type into the name; for example, coach "2A" with rake "lhb" gives "2A_LHB.png". If
        // no branch matches, the list stays empty and the title is left unchanged.
        layoutImages = new ArrayList<>(2);
        if (coachType.equalsIgnoreCase("1A")) {
            getSupportActionBar().setTitle(R.string.first_ac);
            // Duronto is matched with a case-sensitive substring test, so any train type
            // containing that word qualifies, while the other two need an exact match ignoring
            // case.
            if (trainType.equalsIgnoreCase("SHATABDI")
                    || trainType.contains("DURONTO")
                    || trainType.equalsIgnoreCase("DOUBLE_DECKER")) {
                layoutImages.add("EC_" + rakeType.toUpperCase() + ".png");
            } else {
                layoutImages.add("1A_" + rakeType.toUpperCase() + ".png");
            }
        } else if (coachType.equalsIgnoreCase("2A")) {
            getSupportActionBar().setTitle(R.string.second_ac);
            layoutImages.add("2A_" + rakeType.toUpperCase() + ".png");
        } else if (coachType.equalsIgnoreCase("SL")) {
            getSupportActionBar().setTitle(R.string.sleeper_class);
            layoutImages.add("SL_" + rakeType.toUpperCase() + ".png");
        } else if (coachType.equalsIgnoreCase("3E")) {
            // 3E always uses the ICF image; only the title depends on the train type.
            if (trainType.equalsIgnoreCase("GARIB_RATH")) {
                getSupportActionBar().setTitle(R.string.garib_rath);
            } else {
                getSupportActionBar().setTitle(R.string.third_ac_economy);
            }
            layoutImages.add("3E_ICF.png");
        } else if (coachType.equalsIgnoreCase("3A")) {
            getSupportActionBar().setTitle(R.string.third_ac);
            // A Garib Rath 3A coach shares the 3E image; for example, "3a" with "GARIB_RATH" gives
            // title third_ac and "3E_ICF.png".
            if (trainType.equalsIgnoreCase("GARIB_RATH")) {
                layoutImages.add("3E_ICF.png");
            } else {
                layoutImages.add("3A_" + rakeType.toUpperCase() + ".png");
            }
        } else if (coachType.equalsIgnoreCase("CC")) {
            getSupportActionBar().setTitle(R.string.chair_car);
            if (trainType.equalsIgnoreCase("SHATABDI") || trainType.contains("DURONTO")) {
                // ICF rakes on these trains get the alternate type2 chair-car image instead of the
                // rake-named one.
                if (rakeType.equalsIgnoreCase("ICF")) {
                    layoutImages.add("CC_ICF_type2.png");
                } else {
                    layoutImages.add("CC_" + rakeType.toUpperCase() + ".png");
                }
            } else if (trainType.equalsIgnoreCase("DOUBLE_DECKER")) {
                // The two entries are in pager order: lower deck at index 0, upper deck at index
                // 1.
                layoutImages.add("CC_lower_deck.png");
                layoutImages.add("CC_upper_deck.png");
                showDoubleDeckerPages();
                // Returns early so the single-image setup below, which hides the pager and tabs,
                // is skipped.
                return;
            } else {
                layoutImages.add("CC_" + rakeType.toUpperCase() + ".png");
            }
        } else if (coachType.equalsIgnoreCase("2S")) {
            getSupportActionBar().setTitle(R.string.second_sitting);
            if (trainType.equalsIgnoreCase("JAN_SHATABDI")) {
                layoutImages.add("2S_ICF_layout2.png");
            } else {
                layoutImages.add("2S_ICF.png");
            }
        } else if (coachType.equalsIgnoreCase("FC")) {
            getSupportActionBar().setTitle(R.string.first_class);
            layoutImages.add("FC_ICF.png");
        } else if (coachType.equalsIgnoreCase("HA") || coachType.equalsIgnoreCase("1A+2A")) {
            getSupportActionBar().setTitle(R.string.first_ac_and_second_ac);
            layoutImages.add("1A_2A_ICF.png");
        } else if (coachType.equalsIgnoreCase("HB") || coachType.equalsIgnoreCase("1A+3A")) {
            getSupportActionBar().setTitle(R.string.first_ac_third_ac);
            layoutImages.add("1A_3A_ICF.png");
        } else if (coachType.equalsIgnoreCase("AB") || coachType.equalsIgnoreCase("2A+3A")) {
            getSupportActionBar().setTitle(R.string.second_ac_third_ac);
            layoutImages.add("2A_3A_ICF.png");
        }

        // Single-image path: the pager and tabs stay hidden and the fragment fills the fixed
        // container.
        viewPager.setVisibility(View.GONE);
        findViewById(R.id.tabs).setVisibility(View.GONE);

        CoachLayoutFragment seatFragment = CoachLayoutFragment.newInstance(layoutImages);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_single_sest_type, seatFragment, CoachLayoutFragment.CANONICAL_NAME).commit();
    }

    private void startRevealAnimation() {
        // Before Lollipop, circular reveal is unavailable, so the content simply fades in and the
        // animation view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.startAnimation(fadeAnimation);
            animationView.setVisibility(View.GONE);
        } else {

            // Posted so it runs after layout, when the view's width and height are known.
            animationView.post(new Runnable() {
                @Override
                public void run() {
                    int startX = animationView.getWidth() / 2;
                    int startY = animationView.getHeight() / 2;

                    // Used as the reveal centre's x, not as a radius: half the width minus 44 dp.
                    // For example, width 1080 px at density 3 gives 540 − 132 = 408.
                    float finalRadius = (float) startX - (float) (28 * density + 16 * density);
                    int endX = (int) finalRadius;
                    int endY = startY;

                    // The view's diagonal, so the circle covers the whole view from any centre
                    // inside it; for example, 1080×1920 gives about 2202.
                    int maxRadius = (int) Math.hypot((double) animationView.getWidth(),
                            (double) animationView.getHeight());

                    Animator anim = ViewAnimationUtils.createCircularReveal(animationView, endX, endY,
                            0, maxRadius);
                    anim.setDuration(500L);

                    final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Do Nothing
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Fade in the content once the reveal is done
                            contentLayout.setVisibility(View.VISIBLE);
                            contentLayout.startAnimation(fadeAnimation);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Do Nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // Do Nothing
                        }
                    };
                    anim.addListener(listener);
                    anim.start();
                }
            });
        }
    }

    /**
     * Hides the single-image container and attaches the adapter; the tabs were already linked in
     * setupViews, so their labels come from getPageTitle.
     */
    private void showDoubleDeckerPages() {
        findViewById(R.id.fl_single_sest_type).setVisibility(View.GONE);
        pagerAdapter = new CoachPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_main_content);
        animationView = (ImageView) findViewById(R.id.iv_animationView);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Registered with empty callbacks; page changes trigger no extra work.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int i) {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Do nothing
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Serves the double-decker pages: page count is fixed at two, and each page wraps one entry of
     * layoutImages in its own fragment.
     */
    public final class CoachPagerAdapter extends FragmentPagerAdapter {

        public CoachPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            List<String> layoutImage = new ArrayList<>(1);
            // Wraps a single name so each page shows one deck; for example, position 0 gives
            // "CC_lower_deck.png".
            layoutImage.add(layoutImages.get(position));

            return CoachLayoutFragment.newInstance(layoutImage);
        }

        @Override
        public int getCount() {
            // Fixed, so it matches only the two-entry list built on the double-decker path.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // Position 0 is the lower deck; any other position is labelled upper deck.
            switch (position) {
                case 0:
                    title = getString(R.string.lower_deck);
                    break;
                default:
                    title = getString(R.string.upper_deck);
                    break;
            }
            return title;
        }
    }
}
