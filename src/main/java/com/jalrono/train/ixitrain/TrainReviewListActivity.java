/*
 * Shows a train's aggregate ratings in a list header above its reviews, and lets the user rate the
 * train or mark a review. The train and optional ratings arrive as intent extras. When ratings are
 * absent, reviews are fetched through loader 1, and each page is appended to the review list
 * inside trainRatings, which also backs the adapter. Scrolling to the end asks for the next ten
 * reviews with the current list size as the skip, and changing the sort empties the list and
 * starts again from zero. Rating and marking require network and login; an action held back for
 * login is replayed by resumePendingAction with request code 0 or 1.
 */
package com.jalrono.train.ixitrain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.train.ixitrain.loader.ReviewLoader;
import com.jalrono.train.ixitrain.model.Review;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainRatingAndreviews;
import com.jalrono.train.ixitrain.tasks.BooleanServiceTask;
import com.jalrono.train.ixitrain.tasks.ServiceCallTask;
import com.jalrono.train.ixitrain.ui.ReviewAdapter;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.ui.widget.RateTrainDialogFragment;
import com.jalrono.train.ixitrain.ui.widget.ResultCallback;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a train's reviews under a header of aggregate ratings, fetching more reviews ten at a time
 * as the list is scrolled. It implements ResultCallback so the rating flow can hand back the
 * user's input and the server's reply.
 */
public class TrainReviewListActivity extends BaseAppCompatActivity implements ResultCallback{

	private LinearLayout reviewContainer,noReviewContainer;
	private TextView avgRatingText,reviewCountText,ratingFooterText;
	private ImageView cleanlinessImage,onTimeImage,foodImage,commuterImage;
	private Spinner sortSpinner;
	private ListView reviewListView;
	private ReviewAdapter reviewAdapter;
	/**
	 * True once a page comes back empty or short; scrolling then stops requesting pages until a
	 * sort change clears it.
	 */
	private boolean hasReachedEnd;
    /**
     * Progress bar inside the list footer; stays null until populateHeader adds the footer, so
     * every use checks for null.
     */
    private View footerProgress;
    private ProgressDialog progressDialog;
    private RatingBar ratingBar;
    /**
     * Bundle keys shared by loadReviews, which writes them, and onCreateLoader, which reads them
     * back.
     */
    private String typeKey = "type",dataKey="data_key",skipKey = "skip",limitKey = "limit",sortKey = "sort";
    private Train train = null;
    private TrainRatingAndreviews trainRatings = null;
    /**
     * Server sort value; its default matches spinner position 0, so an initial position-0
     * selection triggers no reload.
     */
    private String currentSort = "helpful";
    /**
     * Written by the mark dialog's choice list and read when OK is pressed.
     */
    private String selectedMarkType = "Helpful";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_review_list);
		// The header is added before any adapter is set, and list positions count it, so the
		// totalItemCount seen in onScroll includes the header and any footer.
		View headerView = getLayoutInflater().inflate(R.layout.train_review_list_header, null);
		reviewListView = (ListView) findViewById(R.id.train_rev_list);
		reviewListView.addHeaderView(headerView);

		bindViews();
		train = (Train) getIntent().getSerializableExtra("train");
		trainRatings = (TrainRatingAndreviews) getIntent().getSerializableExtra("tRatingAndReviews");
		getSupportActionBar().setTitle(
				String.format(getString(R.string.reviews_menu_txt),
						train.getTrainName()));
		setupRatingBar();
		// With no ratings this shows the empty state, which also opens the rating prompt through
		// onRatingSelected(0).
		updateContent();
		if(trainRatings == null)
		loadReviews("train", train.getTrainNumber(),0,10,currentSort);
		BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);

	}

	private LoaderManager.LoaderCallbacks<List<Review>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Review>>() {

		@Override
		public void onLoadFinished(Loader<List<Review>> loader,
				List<Review> reviews) {
			handleReviews(loader, reviews);
		}

		@Override
		public Loader<List<Review>> onCreateLoader(int id, Bundle args) {
			// Disabled while a page loads; handleReviews enables it again at its end, even after
			// an exception.
			reviewListView.setEnabled(false);
			return new ReviewLoader(getApplicationContext(), args.getString(typeKey),
					args.getString(dataKey), args.getString(sortKey), args.getInt(skipKey),args.getInt(limitKey));
		}

		@Override
		public void onLoaderReset(Loader<List<Review>> loader) {

		}

		public void handleReviews(Loader<List<Review>> loader,
				List<Review> reviews) {
			try
			{
				// A null or empty page ends paging without touching the list.
				if(reviews == null || reviews.size() == 0){
					hasReachedEnd = true;
				}
				else{
					// Opened without ratings, the first page starts the list it is kept in.
					if (trainRatings == null) {
						trainRatings = new TrainRatingAndreviews();
						trainRatings.setReviewList(new ArrayList<Review>());
					}
					// The adapter is built on this same list, so appending and notifying is
					// enough to show the new rows; a list that was empty has no adapter yet.
					trainRatings.getReviewList().addAll(reviews);
					if (reviewAdapter == null) {
						setupReviewList();
					} else {
						reviewAdapter.notifyDataSetChanged();
					}
					// A page shorter than the requested ten ends paging: 7 rows ends it, while 10
					// rows leaves more possibly waiting.
					if(reviews.size() < 10){
						hasReachedEnd = true;
					}
				}
	            // Null until populateHeader has run, which does not happen when the activity
	            // started without ratings.
	            if(footerProgress!=null)
	            	footerProgress.setVisibility(View.GONE);
			}catch(Exception e){}
			reviewListView.setEnabled(true);
		}
	};



	private void populateHeader() {
		// A user rating means the user has rated before, so the footer offers editing and the bar
		// shows the earlier score.
		if (trainRatings.getUserRating() != null) {
			ratingFooterText.setText(getResources().getString(R.string.edit_your_review));
			ratingBar.setRating((float) trainRatings.getUserRating().getOverallRating());
		}
		// "#.#" keeps at most one decimal and drops a trailing zero: 4.0 shows "4".
		DecimalFormat df = new DecimalFormat("#.#");
		avgRatingText.setText(df.format(trainRatings.gettRating().getOverallRating()));
		// A count of exactly 1 uses the singular string; any other count, zero included, is
		// formatted into the plural label.
		if (trainRatings.gettRating().getCount() == 1) {
			reviewCountText.setText(getString(R.string.one_review));
		} else {
			reviewCountText.setText(String.format(getString(R.string.ratings_counts_lbl), trainRatings.gettRating().getCount()+""));
		}

		// Image level is the rating doubled and rounded, giving half-star steps: 3.7 becomes 7.4,
		// so level 7.
		cleanlinessImage.setImageLevel((int) Math.round((trainRatings.gettRating().getCleaninessRating() * 2.0)));
		onTimeImage.setImageLevel((int) Math.round((trainRatings.gettRating().getOnTimeRating() * 2.0)));
		foodImage.setImageLevel((int) Math.round((trainRatings.gettRating().getFoodRating() * 2.0)));
		commuterImage.setImageLevel((int) Math.round((trainRatings.gettRating().getCommuterFriendlyRating() * 2.0)));

		// Sorting is pointless below two ratings, so the spinner is hidden and no listener is
		// attached.
		if (trainRatings.gettRating().getCount() < 2) {
			sortSpinner.setVisibility(View.GONE);
		} else if (trainRatings.getReviewList() != null) {
			sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
										   int position, long arg3) {
					sortSpinner.getSelectedItem();
					// Position 0 is helpful, 1 is rating and 2 is date.
					String newSort = "helpful";
					if(position == 2){
						newSort = "date";
					}
					else if(position == 1){
						newSort = "rating";
					}

					// Choosing the sort already in use does nothing, so reselecting never
					// refetches.
					if(!newSort.equalsIgnoreCase(currentSort)){
						hasReachedEnd = false;
						currentSort = newSort;
						// Clearing the list the adapter holds, then notifying, empties the rows
						// before the first page of the new order arrives.
						trainRatings.getReviewList().clear();
						if (reviewAdapter != null) {
							reviewAdapter.notifyDataSetChanged();
						}
						loadReviews("train", train.getTrainNumber(),0,10,currentSort);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}
		
		// Runs after each header refresh so the adapter follows a review list that a rating reply
		// may have replaced.
		setupReviewList();
		
		//footer progress view
		if (footerProgress == null) {
		View footer = getLayoutInflater().inflate(R.layout.listview_loader_footer, null);
    	footerProgress = footer.findViewById(R.id.progressBar);
    	reviewListView.addFooterView(footer,null,false);
		}
    	
	}
	
	
	
	private void setupReviewList() {

		ArrayList<Review> reviewList = trainRatings.getReviewList();
		// An empty or missing list gets no adapter here; handleReviews builds one when the first
		// page arrives.
		if (reviewList != null && reviewList.size() > 0) {

			reviewAdapter = new ReviewAdapter(TrainReviewListActivity.this, reviewList,AppUtils.getRegularTypeface(this));
			reviewListView.setAdapter(reviewAdapter);
		}
		
		// Each call replaces the previous scroll listener rather than adding another.
		reviewListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5 with 8 visible makes 13; with 13 items in total the
				// last item is on screen.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// At least ten reviews must already be held, meaning one full page, and no load
				// may be running; the next request skips the rows held, so with 20 it asks for
				// rows 20 to 29.
				if((lastInScreen == totalItemCount) && trainRatings.getReviewList()!=null && !hasReachedEnd && trainRatings.getReviewList().size() >= 10 && !isLoading()){
					loadReviews("train", train.getTrainNumber(),trainRatings.getReviewList().size(),10,currentSort);
				}
			}
		});
				

	}

	@SuppressWarnings("unchecked")
	private void loadReviews(String type, String data,int skip,int limit,String sort) {
		Bundle bundle = new Bundle();
		bundle.putString(typeKey, type);
		bundle.putString(dataKey, data);
		bundle.putInt(skipKey, skip);
		bundle.putInt(limitKey, limit);
		bundle.putString(sortKey, sort);

		// A loader already running under id 1 is restarted so the new arguments take effect, since
		// initLoader on an existing id keeps the old loader; forceLoad then starts the fetch.
		if(getSupportLoaderManager().getLoader(1) != null && getSupportLoaderManager().getLoader(1).isStarted()){
			getSupportLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();
		}else{
			getSupportLoaderManager().initLoader(1, bundle, loaderCallbacks).forceLoad();
		}
		
		// The footer spinner stays visible until handleReviews hides it.
		if(footerProgress!=null)
			footerProgress.setVisibility(View.VISIBLE);

	}

	private void bindViews() {
		reviewContainer = (LinearLayout) findViewById(R.id.train_reviw_list_container);
		noReviewContainer = (LinearLayout) findViewById(R.id.no_reviwcontainer);
		TextView noReviewText = (TextView) findViewById(R.id.no_train_rev);
		noReviewText.setTypeface(AppUtils.getDefaultTypeface(this));

		avgRatingText = (TextView) findViewById(R.id.train_avg_rating);
		avgRatingText.setTypeface(AppUtils.getDefaultTypeface(this));
		reviewCountText = (TextView) findViewById(R.id.train_rev_count);
		reviewCountText.setTypeface(AppUtils.getRegularTypeface(this));
		cleanlinessImage = (ImageView) findViewById(R.id.train_cleaniness);
		onTimeImage = (ImageView) findViewById(R.id.train_on_time);
		foodImage = (ImageView) findViewById(R.id.food_quality);
		commuterImage = (ImageView) findViewById(R.id.commuter_friendly);
		
		sortSpinner = (Spinner) findViewById(R.id.sortTrainReviewSpinner);
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(this, Arrays.asList(getResources().getStringArray(R.array.sort_review_array)));
		sortSpinner.setAdapter(adapter);
		
		reviewListView = (ListView) findViewById(R.id.train_rev_list);
		ratingFooterText = (TextView) findViewById(R.id.train_rate_footer_text);
		
		ratingFooterText.setTypeface(AppUtils.getRegularTypeface(this));
		
		TextView cleanliness = (TextView) findViewById(R.id.cleanliness);
		cleanliness.setTypeface(AppUtils.getRegularTypeface(this));
		TextView onTime = (TextView) findViewById(R.id.ontime);
		onTime.setTypeface(AppUtils.getRegularTypeface(this));
		TextView food = (TextView) findViewById(R.id.food);
		food.setTypeface(AppUtils.getRegularTypeface(this));
		TextView commute = (TextView) findViewById(R.id.commutefriendly);
		commute.setTypeface(AppUtils.getRegularTypeface(this));

	}
	
	public void showRatingDialog(float oRating){

		// The event label joins train number and name with a pipe.
		JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_train_review","train", train.getTrainNumber() + "|" + train.getTrainName());
		// Create the fragment and show it as a dialog.
		FragmentManager fm = getSupportFragmentManager();
		RateTrainDialogFragment trainRating = new RateTrainDialogFragment();
		Bundle args = new Bundle();
		args.putFloat("oRating", oRating);
		args.putString("callType", "train_rating");
		args.putString("trainName", train.getTrainName());
		args.putString("trainNumber", train.getTrainNumber());
		// Both extras are null when the activity has no ratings, so the dialog starts blank.
		args.putSerializable("userRating", trainRatings != null ? trainRatings.getUserRating():null);
		args.putSerializable("userReview", trainRatings != null ? trainRatings.getUserReview():null);

		trainRating.setArguments(args);
		trainRating.show(fm, "train_rating");


	}
	
	private boolean isLoading(){
        // Null when no load has ever been started, which counts as not loading.
        ReviewLoader loader = (ReviewLoader) getSupportLoaderManager().<List<Review>>getLoader(1);
        return loader != null && loader.isLoading();
	}

	@Override
	public void onResult(String... params) {

		// The submitted values are logged joined by pipes before the network check.
		JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "send_train_review","review", StringUtils.join(params, "|"));
		if (AppUtils.isNetworkConnected(this, true)) {
			
			// Indeterminate and cancelable; onResult(Object) dismisses it when the reply comes.
			progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
					getString(R.string.updating_ratings), true, true);
			ServiceCallTask task = new ServiceCallTask(this);
			task.execute(params);
		}else if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) { }
			progressDialog = null;
		}

	}

	@Override
	public void onResult(final Object result) {
		// Posted to the UI thread because the dialog and views must be touched there whatever
		// thread delivers the result.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) { }
					progressDialog = null;
				}
	
				// A null result only dismisses the dialog; a non-null one replaces all of
				// trainRatings, review list included, and redraws the header.
				if (result != null ) {
					Toast.makeText(TrainReviewListActivity.this,getString(R.string.thanks_for_your_review),Toast.LENGTH_SHORT).show();
					trainRatings = (TrainRatingAndreviews) result;
					updateContent();
				}
			}
		});
	}

	private void updateContent() {
		// Ratings with no aggregate rating are treated like no ratings at all.
		if (trainRatings != null && trainRatings.gettRating() != null) {
			populateHeader();
			reviewContainer.setVisibility(View.VISIBLE);
			noReviewContainer.setVisibility(View.GONE);
		} else {
			reviewContainer.setVisibility(View.GONE);
			noReviewContainer.setVisibility(View.VISIBLE);
			// Zero opens the rating dialog with no stars preset, inviting a first rating.
			onRatingSelected(0);
		}
	}

	private void setupRatingBar() {
		ratingBar = (RatingBar) findViewById(R.id.train_rating_footer_bar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only user touches open the dialog; setRating in populateHeader also fires this
				// listener but with fromUser false.
				if (fromUser) {
					onRatingSelected(rating);
				}
			}
		});
	}

	/**
	 * requestCode 0 is the rating held back by onRatingSelected, and data must be a Float then;
	 * 1 is the vote held back by onMarkReviewClicked, with its Review.
	 */
	public void resumePendingAction(int requestCode, Serializable data) {
	    if (requestCode == 0) {
	    	showRatingDialog((Float) data);
	    } else if (requestCode == 1) {
	    	showMarkDialog((Review) data);
	    }
	}

	public void onRatingSelected(float rating) {
		// Without network nothing happens.
		if (AppUtils.isNetworkConnected(this, true)) {
			if(IxiAuth.getInstance().isLoggedIn()){
				showRatingDialog(rating);
			}else{
				// The float is boxed to Float, which resumePendingAction casts back for request
				// code 0.
				requireLoginThen(0, rating);
			}
		}
	}

	public void requireLoginThen(final int requestCode, final Serializable data) {
		IxiAuth.getInstance().showLoginFragment(TrainReviewListActivity.this, null, new BaseLazyLoginFragment.Callbacks() {
			@Override
			public void onLoginSuccessFull() {
				// The action is replayed on the UI thread because it opens a dialog.
				TrainReviewListActivity.this.runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			        	resumePendingAction(requestCode, data);
			        }
			    });
			}

			@Override
			public void onLoginError() {

			}

			@Override
			public void onLoginCancelled() {
				// Shown for 2000 milliseconds; a login error shows nothing.
				SuperToast toast = SuperToast.create(TrainReviewListActivity.this.getApplicationContext(), TrainReviewListActivity.this.getString(R.string.login_dialog_txt), 2000, com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN));
				toast.show();
			}
		});
	}
	
	public void markReview(Review review,String type) {
		
		BooleanServiceTask task = new BooleanServiceTask();
		// Sends the review's user id, the chosen type and "true"; no reply is handled here.
		task.execute(new String[]{review.getUserid(),type,"true"});
	}
	
	public void onMarkReviewClicked(Review review){
		
		if (AppUtils.isNetworkConnected(this, true)) {
			if(IxiAuth.getInstance().isLoggedIn()){
				showMarkDialog(review);
			}else{
				// Request code 1 carries the review itself so the mark dialog can reopen for it
				// after login.
				requireLoginThen(1, review);
			}
		}
		
	}

	private void showMarkDialog(final Review review){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.mark_comment_as);
		final String[] arr = {"Helpful","Unhelpful","Spam"};
		// Reset to match preselected index 0, so pressing OK without choosing sends the first
		// type.
		selectedMarkType = arr[0];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.review_array));

		dialogBuilder.setSingleChoiceItems(adapter, 0,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The which index picks from arr by position, so the rows of the array resource
				// map onto arr in the same order.
				selectedMarkType = arr[which];

			}
		});
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				markReview(review,selectedMarkType);
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialogBuilder.create().show();
	}
}
