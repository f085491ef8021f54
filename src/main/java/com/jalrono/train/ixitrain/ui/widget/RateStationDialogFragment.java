/*
 * Shows a dialog where the user rates a station on four bars and writes a review, prefilled from a
 * Review and StationRating passed in the arguments. onCreateView reads the arguments, binds each
 * bar to a float field that the bar's change listener keeps current, and wires up the review box
 * and the submit button. On submit, the fields are handed to the host's ResultCallback, but only
 * if the overall rating is nonzero and the trimmed review has at least 25 characters. The layout
 * and editor listeners only scroll the form to its end when the keyboard resizes the window.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Review;
import com.jalrono.train.ixitrain.model.StationRating;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Dialog that collects an overall rating, cleanliness, safety and food ratings and a written
 * review for one station. The host activity must implement ResultCallback, because submit casts
 * getActivity() to it.
 */
public final class RateStationDialogFragment extends DialogFragment {

	/**
	 * Refers to this fragment so the anonymous click listener can dismiss it.
	 */
	private DialogFragment dialog = this;
	private RatingBar overallRatingBar;
	private RatingBar cleanlinessRatingBar;
	private RatingBar safetyRatingBar;
	private RatingBar foodRatingBar;
	private EditText reviewText;
	private Button submitButton;
	private TextView ratingText;
	private String stationCode;
	private Review userReview;
	private StationRating userRating;
	private TextView cleanlinessLabel;
	private TextView safetyLabel;
	private TextView foodLabel;
	/**
	 * The current bar values. Each starts at 0, is kept current by its bar's change listener, and
	 * these exact values are what submit sends.
	 */
	private float overallRating;
	private float cleanlinessRating;
	private float foodRating;
	private float safetyRating;
	private ScrollView scrollView;
	private View rootView;
	private ImageView userImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getArguments() must not be null. A missing oRating reads as 0, which leaves the overall
		// bar empty and blocks submit until the user rates.
		stationCode = getArguments().getString("stationCode");
		overallRating = getArguments().getFloat("oRating");
		userReview = (Review) getArguments().getSerializable("userReview");
		userRating = (StationRating) getArguments().getSerializable(
				"userRating");

		rootView = inflater.inflate(R.layout.rate_station, container);

		userImage = (ImageView) rootView.findViewById(R.id.user_image);

		// The user picture is shown only when SocialManager holds a non-empty auth token. Its URL
		// is built from that token, and ic_nophoto is shown both while it loads and if loading
		// fails.
		if (StringUtils.isNotEmpty(SocialManager.getInstance().getAuthToken())) {

			userImage.setVisibility(View.VISIBLE);

			// Below Gingerbread the image view is still made visible, but nothing is loaded into
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

				Picasso.with(getActivity())
						.load(ImageUtils.getUserPicUrl(SocialManager
								.getInstance().getAuthToken()))
						.placeholder(R.drawable.ic_nophoto).error(R.drawable.ic_nophoto)
						.into(userImage);

			}

		}

		getDialog().setTitle("Your review - " + stationCode);
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what the layout
		// listener below detects. STATE_HIDDEN keeps the keyboard closed when the dialog first
		// appears.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Scroll to the bottom when the soft keyboard shrinks the layout
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// This runs after layout, by which time scrollView has been assigned
						// further down. The value is how many pixels the root view is taller than
						// this dialog's view. For example, 1920 - 1100 = 820 is above 100, so the
						// form scrolls to its end.
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (heightDiff > 100) {

							scrollView.fullScroll(View.FOCUS_DOWN);

						}

					}
				});

		scrollView = (ScrollView) rootView
				.findViewById(R.id.rate_station_scroll_view);
		ratingText = (TextView) rootView.findViewById(R.id.rating_txt);
		ratingText.setTypeface(AppUtils.getRegularTypeface(getActivity()));

		// These calls must come after ratingText is found, because bindOverallRating calls
		// showRatingText straight away.
		bindOverallRating(rootView);
		bindCleanlinessRating(rootView);
		bindFoodRating(rootView);
		bindSafetyRating(rootView);

		reviewText = (EditText) rootView.findViewById(R.id.station_review_txt);
		reviewText.setTypeface(AppUtils.getRegularTypeface(getActivity()));

		// A null review, or a review with null text, leaves the box empty.
		if (userReview != null && userReview.getReviewText() != null) {

			reviewText.setText(userReview.getReviewText());

		}

		reviewText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView textView, int actionId,
							KeyEvent event) {

						// The scroll is posted so it runs after the pending layout pass, and an
						// empty box skips it. Returning true marks every editor action as handled,
						// so the framework's default handling of the action does not run.
						if (textView.getText().length() > 0) {

							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(View.FOCUS_DOWN);
								}
							});

						}

						return true;

					}
				});

		setupSubmitButton(rootView);

		cleanlinessLabel = (TextView) rootView
				.findViewById(R.id.stationcleaninessLable);
		cleanlinessLabel.setTypeface(AppUtils.getRegularTypeface(getActivity()));

		safetyLabel = (TextView) rootView.findViewById(R.id.safetyLable);
		safetyLabel.setTypeface(AppUtils.getRegularTypeface(getActivity()));

		foodLabel = (TextView) rootView.findViewById(R.id.stationFoodLable);
		foodLabel.setTypeface(AppUtils.getRegularTypeface(getActivity()));

		return rootView;
	}

	private void bindOverallRating(View view) {

		overallRatingBar = (RatingBar) view
				.findViewById(R.id.station_overall_rating_bar);
		// The bar starts from the oRating argument. The label is filled once at the end of this
		// method so it matches the bar before the user touches it.
		overallRatingBar.setRating(overallRating);

		overallRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				overallRating = rating;
				showRatingText(overallRating);

			}
		});

		showRatingText(overallRating);

	}

	private void showRatingText(float rating) {

		// The cast truncates, so 3.5 stars shows the case-3 text. Values below 1, such as 0 or
		// 0.5, match no case and leave the label as it was.
		switch ((int) rating) {

		case 1:
			ratingText.setText(getString(R.string.give_it_a_miss));
			break;

		case 2:
			ratingText.setText(getString(R.string.not_that_great));
			break;

		case 3:
			ratingText.setText(getString(R.string.hmm_just_ok));
			break;

		case 4:
			ratingText.setText(getString(R.string.quite_nice));
			break;

		case 5:
			ratingText.setText(getString(R.string.fantabulous));
			break;

		}

	}

	private void bindCleanlinessRating(View view) {

		cleanlinessRatingBar = (RatingBar) view
				.findViewById(R.id.station_cleaniness_bar);

		// A stored value of 0 counts as not rated. In that case the bar is left as inflated and
		// cleanlinessRating stays 0.
		if (userRating != null && userRating.getCleaninessRating() != 0) {

			cleanlinessRatingBar.setRating((float) userRating
					.getCleaninessRating());
			cleanlinessRating = (float) userRating.getCleaninessRating();

		}

		cleanlinessRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {

						cleanlinessRating = rating;

					}
				});

	}

	private void bindFoodRating(View view) {

		foodRatingBar = (RatingBar) view.findViewById(R.id.station_food_bar);

		// As with cleanliness, only a nonzero stored food rating prefills the bar and the field.
		if (userRating != null && userRating.getFoodRating() != 0) {

			foodRatingBar.setRating((float) userRating.getFoodRating());
			foodRating = (float) userRating.getFoodRating();

		}

		foodRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {

						foodRating = rating;

					}
				});

	}

	private void bindSafetyRating(View view) {

		safetyRatingBar = (RatingBar) view.findViewById(R.id.station_safety_bar);

		// As with cleanliness, only a nonzero stored safety rating prefills the bar and the field.
		if (userRating != null && userRating.getSafetyRating() != 0) {

			safetyRatingBar.setRating((float) userRating.getSafetyRating());
			safetyRating = (float) userRating.getSafetyRating();

		}

		safetyRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {

						safetyRating = rating;

					}
				});

	}

	public void setupSubmitButton(View view) {

		submitButton = (Button) view.findViewById(R.id.submit_station_review);
		submitButton.setTypeface(AppUtils.getRegularTypeface(getActivity()));
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An unset overall rating only swaps the label for a prompt; nothing is sent and
				// the dialog stays open.
				if (overallRating == 0) {

					ratingText.setText(R.string.please_rate);

				} else {

					// Because the text is trimmed first, surrounding spaces do not count toward
					// the 25-character minimum. For example, "  fine  " counts as 4 characters and
					// is rejected.
					String reviewStr = reviewText.getText().toString().trim();
					if (StringUtils.isEmpty(reviewStr)
							|| reviewStr.length() < 25) {

						// The minimum, 25, is formatted into the message, and the toast stays up
						// for 1500 ms. The dialog stays open so the user can keep editing.
						SuperToast
								.create(getActivity(),
										String.format(getResources()
												.getString(
														R.string.err_review_validation),
												25),
										1500,
										com.github.johnpersano.supertoasts.util.Style.getStyle(2,
												SuperToast.Animations.FLYIN)).show();

					} else {

						ResultCallback resultCallback = (ResultCallback) getActivity();
						// The order is: station code in lower case, then overall, cleanliness,
						// safety, food, and the review. Each rating goes through
						// String.valueOf(float), so 4 stars arrives as "4.0" and an untouched
						// sub-rating as "0.0".
						resultCallback.onResult(stationCode.toLowerCase(),
								String.valueOf(overallRating),
								String.valueOf(cleanlinessRating),
								String.valueOf(safetyRating),
								String.valueOf(foodRating), reviewStr);

						dialog.dismiss();

					}

				}

			}
		});

	}

	// Shows the dialog only if none with the same tag is already added
	@Override
	public void show(FragmentManager manager, String tag) {
		// Calling show again with a tag the manager already holds does nothing, so only one copy
		// of the dialog gets added.
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}

}
