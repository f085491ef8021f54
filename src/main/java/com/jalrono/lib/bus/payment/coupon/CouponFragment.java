/*
 * Shows the coupons available for a booking's CouponRequest and lets the user type a code or pick
 * one, then applies it through a loader and shows the outcome. Creating the view starts
 * CouponListLoader, whose result is stored in coupons and rendered by displayCoupons: one row per
 * coupon, collapsed to three rows with a View all toggle. Applying writes the code into the shared
 * couponRequest and restarts CouponApplyLoader. Its callback either resets the input on an
 * AuthError, or locks the field and reports the code to the CouponListener on a PaymentMessage.
 * The Coupon objects' selected flags are the shared state that each re-render reads, and selection
 * changes clear them with deselectAllCoupons before marking one and rebuilding the rows.
 */
package com.jalrono.lib.bus.payment.coupon;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.payment.entity.Coupon;
import com.jalrono.lib.bus.payment.entity.CouponRequest;
import com.jalrono.lib.bus.payment.entity.PaymentMessage;
import com.jalrono.lib.bus.payment.loaders.CouponApplyLoader;
import com.jalrono.lib.bus.payment.loaders.CouponListLoader;
import com.jalrono.lib.utils.StringUtils;

import java.util.List;

/**
 * Class that handles coupon fragment
 */
public class CouponFragment extends Fragment {

    public static final String TAG = CouponFragment.class.getCanonicalName();

    /**
     * Bundle key used both for the fragment arguments and for each loader's arguments, so the same
     * CouponRequest travels through both.
     */
    private final static String KEY_COUPON_REQUEST = "KEY_COUPON_REQUEST";

    /**
     * Separate ids let the list and apply loaders live side by side in one LoaderManager without
     * restarting each other.
     */
    private final static int LOADER_ID_COUPON_LIST = 1;
    private final static int LOADER_ID_APPLY_COUPON = 2;

    private ProgressBar progressBar;
    private LinearLayout couponCodeContainer;
    private LinearLayout couponListLayout;
    private TextView messageView;
    private Button viewAllButton;
    private Button applyButton;
    private ImageView clearIcon;

    /**
     * Read from the arguments in onCreate; applyCoupon writes the entered code into this same
     * object before handing it to the apply loader.
     */
    private CouponRequest couponRequest;
    /**
     * Last non-empty list from CouponListLoader; it stays null until then, and an empty result
     * leaves the previous list in place.
     */
    private List<Coupon> coupons;
    /**
     * Code confirmed by the last successful apply, cleared to null by resetCouponInput.
     */
    private String appliedCouponCode;
    /**
     * Gate checked by displayCoupons: while false, a selected coupon row copies its code into the
     * field and triggers an apply.
     */
    private boolean userSelected;

    private CouponListener listener;

    EditText couponCodeEdit;

    /**
     * Stores the request as a Serializable argument, so onCreate can restore it even when the
     * system recreates the fragment.
     */
    public static CouponFragment newInstance(CouponRequest couponRequest) {
        CouponFragment couponFragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_COUPON_REQUEST, couponRequest);
        couponFragment.setArguments(args);
        return couponFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments must be created through newInstance; otherwise couponRequest stays null.
        if (getArguments() != null) {
            couponRequest = (CouponRequest) getArguments().getSerializable(KEY_COUPON_REQUEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutRes.fragment_cashback_coupon, container, false);

        // Views must be bound before setupListeners, because it starts the list load whose
        // callbacks use progressBar and couponListLayout.
        bindViews(root);
        setupListeners(root);

        return root;
    }

    private void bindViews(View root) {

        couponCodeEdit = (EditText) root.findViewById(AppResources.IdRes.et_coupon_code);
        progressBar = (ProgressBar) root.findViewById(AppResources.IdRes.pb_coupon);
        couponCodeContainer = (LinearLayout) root.findViewById(AppResources.IdRes.ll_coupon_code_container);
        couponListLayout = (LinearLayout) root.findViewById(AppResources.IdRes.ll_coupon_list);
        messageView = (TextView) root.findViewById(AppResources.IdRes.tv_coupon_message);
        viewAllButton = (Button) root.findViewById(AppResources.IdRes.btn_view_all_coupons);
        applyButton = (Button) root.findViewById(AppResources.IdRes.btn_apply);
        clearIcon = (ImageView) root.findViewById(AppResources.IdRes.iv_clear_text);

    }

    private void setupListeners(View root) {

        loadCoupons();
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored. selectMatchingCoupon re-renders with
                // userSelected false, so a matched row also triggers applyCoupon again through
                // displayCoupons, restarting the apply loader.
                if (StringUtils.isNotEmpty(couponCodeEdit.getText().toString().trim())) {
                    applyCoupon();
                    selectMatchingCoupon();
                }
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing undoes an applied coupon: Apply is shown again, the field is emptied,
                // the listener gets null, every selection is cleared and the list is rebuilt
                // without collapsing before the field is re-enabled.
                resetCouponInput();
                deselectAllCoupons();
                displayCoupons(false);
                couponCodeEdit.setEnabled(true);
            }
        });
    }

    /***
     * Method that loads coupons
     */
    private void loadCoupons() {

        // restartLoader discards any earlier list load, and forceLoad makes the new one fetch
        // right away.
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_COUPON_REQUEST, couponRequest);
        getLoaderManager().restartLoader(LOADER_ID_COUPON_LIST, bundle, couponsLoaderCallbacks).forceLoad();
    }

    /**
     * Method that deselect all coupons
     */
    private void deselectAllCoupons() {

        if (coupons != null && !coupons.isEmpty()) {
            for (Coupon coupon : coupons) {
                coupon.setSelected(false);
            }
        }
    }

    /***
     * Method that applies coupon
     */
    final void applyCoupon() {
        // The trimmed text becomes the request's code, e.g. "  SAVE10 " is sent as "SAVE10". The
        // shared couponRequest is changed in place, so any later loadCoupons call carries this
        // code too.
        final String couponCode = couponCodeEdit.getText().toString().trim();
        couponRequest.setCouponCode(couponCode);

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_COUPON_REQUEST, couponRequest);
        // Restarting under the same id means a result from an earlier, unfinished apply is not
        // delivered to applyLoaderCallbacks.
        getLoaderManager().restartLoader(LOADER_ID_APPLY_COUPON, bundle, applyLoaderCallbacks).forceLoad();
    }

    /**
     * Rebuilds the coupon list.
     *
     * @param collapse whether to limit the list to the height of the first three coupons
     */
    private void displayCoupons(boolean collapse) {

        // A null or empty list leaves the existing rows and the View all button as they are.
        if (coupons != null && !coupons.isEmpty()) {
            // Every call rebuilds all rows from the Coupon objects, so a row's look comes only
            // from the coupon's flags at render time.
            couponListLayout.removeAllViews();
            for (int i = 0; i < coupons.size(); i++) {
                final Coupon coupon = coupons.get(i);

                View view;
                TextView couponCodeView;
                final TextView descriptionView;
                final RadioButton selectionButton;

                view = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.item_booking_coupon, null);
                couponCodeView = (TextView) view.findViewById(AppResources.IdRes.tv_coupon_code);
                descriptionView = (TextView) view.findViewById(AppResources.IdRes.tv_coupon_description);
                selectionButton = (RadioButton) view.findViewById(AppResources.IdRes.rb_coupon_selection);

                // The tag ties the radio button to its Coupon, which the click listener reads
                // back.
                selectionButton.setTag(coupon);

                couponCodeView.setText(coupon.getCouponCode());

                String description = coupon.getDescription();

                // The T&C link is added only when the coupon has terms text. Its target is never
                // opened, because the movement method below consumes the tap and shows the terms
                // in a dialog.
                if (StringUtils.isNotEmpty(coupon.getTnc())) {
                    description += " <a href=\"http://www.travel.example\">T&C</a>";
                }

                descriptionView.setText(Html.fromHtml(description));
                descriptionView.setMovementMethod(new LinkClickMovementMethod() {
                    @Override
                    public void onLinkClicked(String linkUrl) {
                        // Untitled and not cancelable, so back does not dismiss it; the OK button,
                        // with an empty handler, is the only way to close it.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.setMessage(coupon.getTnc());
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(AppResources.StringRes.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        alertDialog.show();

                    }
                });

                // This is how a chosen row takes effect: with userSelected false, a selected
                // coupon that has a code is checked, its code is copied into the field and
                // applied. Coupons the loader returns already selected are therefore applied on
                // first render.
                if (!userSelected && coupon.isSelected() && !StringUtils.isEmpty(coupon.getCouponCode())) {
                    selectionButton.setChecked(coupon.isSelected());
                    couponCodeEdit.setText(coupon.getCouponCode());
                    applyCoupon();
                }

                // Disabled coupons stay listed but greyed out, and their radio button cannot be
                // tapped.
                if (!coupon.isEnabled()) {
                    couponCodeView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.gray_medium_dark));
                    descriptionView.setTextColor(ContextCompat.getColor(getActivity(), AppResources.RatingRes.gray_medium_dark));
                    selectionButton.setEnabled(false);
                }

                selectionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an already selected coupon does nothing. Otherwise all flags are
                        // cleared, this one is marked, and the re-render applies it through the
                        // check above.
                        userSelected = false;
                        Coupon coupon = (Coupon) selectionButton.getTag();
                        if (!coupon.isSelected()) {
                            deselectAllCoupons();
                            coupon.setSelected(true);
                            displayCoupons(false);
                        }
                    }
                });

                couponListLayout.addView(view);
            }

            // Only lists longer than three rows get the toggle. When collapse is true, the list is
            // clipped to its first three rows and tagged false, meaning collapsed. Re-renders with
            // collapse false keep the height and tag the list already has.
            if (coupons.size() > 3) {
                viewAllButton.setVisibility(View.VISIBLE);
                if (collapse) {
                    couponListLayout.getLayoutParams().height = heightOfFirstChildren(3);
                    couponListLayout.setTag(false);
                }
            } else {
                viewAllButton.setVisibility(View.GONE);
            }

            // The toggle reads the list's Boolean tag: false expands, true collapses, and each
            // animation writes the new state back when it ends.
            viewAllButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (couponListLayout.getTag().equals(false)) {
                        expandCouponList(couponListLayout);
                    } else {
                        collapseCouponList(couponListLayout);
                    }
                }
            });
        }
    }

    /**
     * Method that resets coupon codeEdit boxes and everything related to coupon.
     */
    private void resetCouponInput() {
        // Returns the input to an editable state and calls the listener with null.
        applyButton.setVisibility(View.VISIBLE);
        clearIcon.setVisibility(View.GONE);
        couponCodeEdit.setText("");
        appliedCouponCode = null;
        if (listener != null) {
            listener.onCouponApplied(null);
        }
        messageView.setVisibility(View.GONE);
    }

    /**
     * Selects the enabled coupon whose code matches the entered code.
     */
    final void selectMatchingCoupon() {

        // Matching ignores case against the trimmed field, e.g. "save10" matches a coupon coded
        // "SAVE10"; disabled coupons never match. Each match clears the other flags and
        // re-renders.
        if (coupons != null && !coupons.isEmpty()) {
            for (Coupon coupon : coupons) {
                if (coupon.isEnabled() && coupon.getCouponCode().equalsIgnoreCase(couponCodeEdit.getText().toString().trim())) {
                    deselectAllCoupons();
                    coupon.setSelected(true);
                    displayCoupons(false);
                }
            }
        }
    }

    /**
     * Animates the list from its current measured height down to its first three rows. With 600 px
     * measured and three rows totalling 300, diffHeight is 300, so at interpolatedTime 0.5 the
     * height is 600 - 150 = 450; the last frame sets exactly 300 so rounding leaves nothing
     * behind.
     */
    private void collapseCouponList(final View view) {

        final int startHeight = view.getMeasuredHeight();
        final int endHeight = heightOfFirstChildren(3);
        final int diffHeight = startHeight - endHeight;

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1.0f) {
                    view.getLayoutParams().height = endHeight;
                    view.requestLayout();
                } else {
                    view.getLayoutParams().height = startHeight - (int) (diffHeight * interpolatedTime);
                    view.requestLayout();
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Both animations last the platform's long animation time.
        animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tag changes only when the animation ends, so a tap during the animation
                // still sees the old state.
                viewAllButton.setText("View all");
                couponListLayout.setTag(false);
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Grows the list from three rows' height to its full content height, e.g. from 300 to 600 px a
     * frame at 0.25 sets 300 + 75 = 375.
     */
    private void expandCouponList(final View view) {

        final int startHeight = heightOfFirstChildren(3);
        // heightOfFirstChildren has just re-measured the whole list with unlimited height, so this
        // is the full content height rather than the clipped one.
        final int endHeight = view.getMeasuredHeight();
        final int diffHeight = endHeight - startHeight;
        // The height is pinned to the collapsed value before the first frame, so growth starts
        // from three rows.
        view.getLayoutParams().height = startHeight;
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1.0f) {
                    // The last frame switches to WRAP_CONTENT so the expanded list keeps fitting
                    // its rows afterwards.
                    view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = startHeight + (int) (diffHeight * interpolatedTime);
                }
                view.requestLayout();

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewAllButton.setText("View less");
                couponListLayout.setTag(true);
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Sums the measured heights of the first {@code count} children of the coupon list.
     */
    private int heightOfFirstChildren(int count) {

        int heightOfChildren = 0;
        int index = 0;
        // Rows are measured at exactly the parent's inner width with no height limit, so the sum
        // is their natural height even while the list is clipped. For rows of 100, 120 and 80 px,
        // count 3 gives 300.
        final View parent = (View) couponListLayout.getParent();
        final int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        final int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        couponListLayout.measure(desiredWidth, desiredHeight);

        // Callers need at least count rows; both callers run only when there are more than three
        // coupons.
        while (index < count) {
            couponListLayout.getChildAt(index).measure(desiredWidth, desiredHeight);
            heightOfChildren += couponListLayout.getChildAt(index).getMeasuredHeight();
            index++;
        }
        return heightOfChildren;
    }

    /**
     * Loader callbacks that load the coupon list.
     */
    LoaderManager.LoaderCallbacks<List<Coupon>> couponsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Coupon>>() {
        @Override
        public Loader<List<Coupon>> onCreateLoader(int id, Bundle args) {
            // The list stays hidden behind the progress bar until the load finishes.
            progressBar.setVisibility(View.VISIBLE);
            couponListLayout.setVisibility(View.GONE);
            return new CouponListLoader(getActivity(), (CouponRequest) args.getSerializable(KEY_COUPON_REQUEST));
        }

        @Override
        public void onLoadFinished(Loader<List<Coupon>> loader, List<Coupon> coupons) {

            progressBar.setVisibility(View.GONE);
            couponListLayout.setVisibility(View.VISIBLE);

            // A null or empty result shows the list area again but leaves earlier rows and coupons
            // unchanged; a non-empty one is stored and rendered collapsed.
            if (coupons != null && !coupons.isEmpty()) {
                CouponFragment.this.coupons = coupons;
                displayCoupons(true);
                // Reset after rendering; a coupon already selected was applied inside
                // displayCoupons.
                userSelected = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Coupon>> loader) {
        }
    };

    /**
     * Loader callbacks that apply the entered coupon.
     */
    LoaderManager.LoaderCallbacks<AuthResult> applyLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            progressBar.setVisibility(View.VISIBLE);
            // Disabled while the apply runs and re-enabled in onLoadFinished whatever the outcome.
            couponCodeContainer.setEnabled(false);
            couponListLayout.setEnabled(false);
            applyButton.setEnabled(false);
            return new CouponApplyLoader(getActivity(), (CouponRequest) args.getSerializable(KEY_COUPON_REQUEST));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult authResult) {

            progressBar.setVisibility(View.GONE);
            couponCodeContainer.setEnabled(true);
            couponListLayout.setEnabled(true);
            applyButton.setEnabled(true);

            // An AuthError undoes everything: the input is reset, the listener gets null,
            // selections are cleared, and the field and message turn red. A result of any other
            // type only gets the re-enabling above.
            if (authResult instanceof AuthError) {

                resetCouponInput();
                deselectAllCoupons();
                displayCoupons(false);
                couponCodeEdit.getBackground().mutate().setColorFilter(ContextCompat.
                        getColor(getActivity(), AppResources.RatingRes.red), PorterDuff.Mode.SRC_ATOP);
                couponCodeEdit.setEnabled(true);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(((AuthError) authResult).getMessage());
                messageView.setTextColor(ContextCompat.
                        getColor(getActivity(), AppResources.RatingRes.red));

            } else if (authResult instanceof PaymentMessage) {
                // Success locks the field in the accent color, swaps Apply for the clear icon, and
                // reports the code to the listener before showing the message in green.
                applyButton.setVisibility(View.GONE);
                clearIcon.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                couponCodeEdit.getBackground().mutate().setColorFilter(ContextCompat.
                        getColor(getActivity(), AppResources.RatingRes.gray_medium_dark), PorterDuff.Mode.SRC_ATOP);
                couponCodeEdit.setTextColor(getAccentColor());
                couponCodeEdit.setEnabled(false);

                // Read back from the field, which the user or displayCoupons filled before
                // applying.
                appliedCouponCode = couponCodeEdit.getText().toString().trim();

                if (listener != null) {
                    listener.onCouponApplied(appliedCouponCode);
                }

                messageView.setVisibility(View.VISIBLE);
                messageView.setText(((PaymentMessage) authResult).getMessage());
                messageView.setTextColor(ContextCompat.
                        getColor(getActivity(), AppResources.RatingRes.green));
            }

        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {
        }
    };

    /**
     * Class that allows to handle different Url
     */
    abstract class LinkClickMovementMethod extends LinkMovementMethod {

        /**
         * Receives the URL of the first link under a tap; the subclass in displayCoupons ignores
         * it and shows the coupon's terms.
         */
        public abstract void onLinkClicked(String linkUrl);

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            // Only finger-up is handled here; other events go to LinkMovementMethod unchanged.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }
            // Touch coordinates are moved into text-layout space by subtracting padding and adding
            // scroll, e.g. x 50 with left padding 10 and no scroll gives 40.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Looks up links covering the character at that offset; a tap on plain text finds
            // none.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                onLinkClicked(link[0].getURL());
            }
            // Returning true consumes every up event, so LinkMovementMethod never opens the link
            // itself.
            return true;
        }
    }

    /**
     * Method that returns accent color
     */
    private int getAccentColor() {
        // Resolves colorAccent through obtainStyledAttributes and recycles the array after
        // reading; getColor returns its default, 0, if the attribute has no value.
        TypedValue typedValue = new TypedValue();

        TypedArray typedArray = getActivity()
                .obtainStyledAttributes(typedValue.data, new int[]{
                        AppResources.AttrRes.colorAccent});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    /**
     * Host callback: gets the applied code on success and null whenever the input is reset,
     * including after a failed apply.
     */
    public interface CouponListener {
        void onCouponApplied(String couponCode);
    }

    /**
     * Until a listener is set, apply results are not reported to anyone.
     */
    public void setListener(CouponListener listener) {
        this.listener = listener;
    }
}
