/*
 * Lets the user pick a train, a boarding and alighting station, a class, a quota and a travel
 * date, then fetches seat availability and shows it in a table of up to six date rows. onCreate
 * reads the train, an optional train list, an optional search date and the schedule list from the
 * launching intent. It then calls bindViews, and after that bindHeader, which derives the run
 * days, the station spinners, a default date and the class list. getAvailability checks the date
 * and runs AvailabilityTask. When that returns no date rows, the code either shows a "does not
 * run" banner or asks a loader for cached availability. Shared fields such as train, schedules,
 * selectableDays, quota and trainClass are written by spinner listeners and read by the fetch,
 * share, booking and prediction paths.
 */
package com.jalrono.train.ixitrain;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdConfig;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.InterstitialAdController;
import com.jalrono.lib.components.promotion.ads.NativeAdFragment;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.loader.TrainAvailabilityLoader;
import com.jalrono.train.ixitrain.model.Availability;
import com.jalrono.train.ixitrain.model.AvailabilityPredictionData;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.services.TrainAvailabilityService;
import com.jalrono.train.ixitrain.tasks.SavePredictionDataTask;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.ui.widget.CircularProgressBar;
import com.jalrono.train.ixitrain.ui.widget.ClearTripBookDialog;
import com.jalrono.train.ixitrain.ui.widget.ClearTripDownloadDialog;
import com.jalrono.train.ixitrain.ui.widget.TrainDatePickerFragment;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.ClearTripHelper;
import com.jalrono.train.ixitrain.util.TrackingEvents;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrainAvailabilityActivity extends BaseAppCompatActivity
	implements TrainDatePickerFragment.OnDateSelectedListener
{
	/**
	 * Passed as the source label to ClearTripHelper and TrackingEvents, so those calls can tell
	 * this screen's redirects apart.
	 */
	public static final String TAG = TrainAvailabilityActivity.class.getSimpleName();

	/**
	 * Optional starting date from the intent, in "E, dd MMM yy" form. setDefaultDate starts from
	 * it unless a date has already been chosen.
	 */
	private String searchDate;

	/**
	 * Short weekday names ("Sun" to "Sat") on which the train runs, possibly shifted to the
	 * origin's day. setupRunDays turns them into selectableDays by exact string match.
	 */
	private List<String> dayNames;
	/**
	 * day0View to day6View are the Sunday to Saturday labels in the custom action bar.
	 * setupRunDays colours the running days, and resetDayColors greys all seven.
	 */
	private TextView day0View;
	private TextView day1View;
	private TextView day2View;
	private TextView day3View;
	private TextView day4View;
	private TextView day5View;
	private TextView day6View;

	private LinearLayout cachedAvailabilityLayout; // Cached availability layout
	private TextView travelDateText;
	private TextView travelClassText;
	private TextView availabilityValueText;
	/**
	 * Shows how long ago a cached result was checked, as a relative time.
	 */
	private TextView cachedTimeText;
	private RelativeLayout predictionLayout;
	private TextView noPredictionText;
	/**
	 * Filled to the prediction percentage and coloured by the same thresholds as opinionText.
	 */
	private CircularProgressBar predictionProgressBar;
	private LinearLayout predictionDataLayout;
	private TextView opinionText;
	private TextView chanceText;
	private TextView refreshText;

	/**
	 * Last date the user chose or the code derived. setDefaultDate starts from it, so re-running
	 * setup keeps the user's date as long as it still falls on a run day.
	 */
	private Date selectedDate;
	private TextView trainNumberText;
	private TextView trainNameText;
	/**
	 * Full text of the selected quota item. Callers split it on "-": part 0 is sent to services
	 * and loaders, and part 1 goes to tracking.
	 */
	private String quota = "";
	private LinearLayout availabilityLayout;
	private LinearLayout nextPrevLayout;
	/**
	 * Held so onDestroy and the progress dialog's cancel listener can cancel the running fetch.
	 */
	private AvailabilityTask availabilityTask;
	private EditText dateEditText;
	/**
	 * selectedYear, selectedMonth and selectedDay hold Calendar fields, and the month is
	 * zero-based. The fetch sends selectedDay and selectedMonth + 1 and does not send the year.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	/**
	 * Station names in the order of the schedule stops. Both station spinners' lists are sublists
	 * rebuilt from this list.
	 */
	private List<String> stationNames;

	private Spinner originSpinner;
	private Spinner destinationSpinner;
	private Spinner quotaSpinner;
	private Spinner classSpinner;
	private Spinner trainSpinner;
	private LinearLayout trainSpinnerContainer;

	/**
	 * Index into selectableTrains, not into trains, because the filtered list can be shorter.
	 */
	private int selectedTrainIndex = 0;

	/**
	 * Bare class code with the "CLASS-" prefix removed by the class spinner listener. It stays ""
	 * until that listener first runs.
	 */
	private String trainClass = "";

	/**
	 * Calendar.DAY_OF_WEEK values on which the train runs. setDefaultDate and the date picker both
	 * use them to limit which dates can be chosen.
	 */
	private ArrayList<Integer> selectableDays = new ArrayList<Integer>();

	/**
	 * trains is the full list from the intent. selectableTrains is the filtered list that backs
	 * the train spinner.
	 */
	private ArrayList<Train> trains = null;
	private ArrayList<Train> selectableTrains = null;
	/**
	 * Train whose header, stations and classes are shown. The train spinner replaces it, and a
	 * failed schedule load restores the previous one.
	 */
	private Train train = null;
	private ScrollView scrollView;
	private List<Availability> availabilities;
	/**
	 * Shared by the availability fetch and the train switch. dismissProgress sets it back to null
	 * after dismissing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Alias of the activity, so anonymous listeners and callbacks can pass it as a Context.
	 */
	private final Context context = this;
	/**
	 * Navigation state from the last successful response. prevDate and nextDate are "dd/MM/yyyy"
	 * strings, and all four are reset when a fetch returns no rows.
	 */
	private boolean nextAvailable = false;
	private boolean prevAvailable = false;
	private String prevDate = null;
	private String nextDate = null;
	/**
	 * Set after a table is shown. onPrepareOptionsMenu reads it to show or hide the share item.
	 */
	private boolean resultsShown = false;
	/**
	 * One-shot flag used by both station spinners. A listener that changes the other spinner's
	 * selection sets it, so the callback that change triggers is consumed instead of starting
	 * another rebuild.
	 */
	private boolean skipOriginSelection;
	/**
	 * Starts true, so the callback fired by the initial setSelection in setupTrainSpinner is
	 * swallowed and does not reload schedules.
	 */
	private boolean ignoreTrainSelection = true;
	/**
	 * Both flags come from AppConfig with true as the default. They decide whether the booking
	 * button shows and how a table cell click is routed.
	 */
	private boolean cleartripEnabled = true;
	private boolean irctcEnabled;

	/**
	 * Stops of the current train. getStationCode searches this list, and it is replaced after a
	 * successful train switch.
	 */
	private List<Schedule> schedules;
	/**
	 * Loaded in onCreate, offered in onBackPressed and released in onDestroy.
	 */
	private InterstitialAdController interstitialAd;

	/**
	 * Reads the intent extras, sets up the custom action bar, binds views and header state, and
	 * attaches the ads. bindViews must run before setupTrainSpinner and bindHeader, because both
	 * use the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_availability);

		// The "train" extra is required, because bindHeader dereferences train right away.
		train = (Train) getIntent().getSerializableExtra("train");
		trains = (ArrayList<Train>) getIntent().getSerializableExtra("trainList");
		if (getIntent().hasExtra("searchDate"))
		{
			searchDate = getIntent().getStringExtra("searchDate");
		}
		// When "schList" is null or empty, setupStationSpinners logs the problem and leaves the
		// station spinners without adapters.
		schedules = (List<Schedule>) getIntent().getSerializableExtra("schList");
		cleartripEnabled = AppConfig.getBoolean("cleartripEnabled", true);
		irctcEnabled = AppConfig.getBoolean("irctcEnabled", true);

		// The custom action bar layout holds the train title and day labels, so bindViews also
		// searches this view and not only the content view.
		View customView = LayoutInflater.from(this)
			.inflate(R.layout.custom_avaialability_menu, null);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(customView);
		bindViews(customView);

		// The train selector appears only when more than one train was passed in.
		if (trains != null && trains.size() > 1)
		{
			trainSpinnerContainer.setVisibility(View.VISIBLE);
			setupTrainSpinner();
		}

		bindHeader();

		BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container,
			BannerAdFragment.Size.BANNER);

		// Any exception while setting up the ad container is printed and swallowed, so the screen
		// still opens.
		try
		{
			findViewById(R.id.fl_cross_promo_container).setVisibility(View.VISIBLE);
			// The native ad fragment is attached only when AdConfig returns an ad unit for this
			// activity's simple class name.
			if (AdConfig.getAdUnitId(getClass().getSimpleName()) != null)
			{
				NativeAdFragment nativeFragment = NativeAdFragment.newInstance("/6499/example/native-backfill");
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_cross_promo_container, nativeFragment, NativeAdFragment.CANONICAL_NAME).commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Loaded early so an ad can be ready when the user presses back.
		interstitialAd = new InterstitialAdController(this);
		interstitialAd.load();

	}

	/**
	 * Rebuilds everything derived from train: title, run days, station spinners, default date and
	 * class list. It runs from onCreate and again after each train switch. setupRunDays must come
	 * before setDefaultDate, because that method moves the date forward to a day in
	 * selectableDays.
	 */
	private void bindHeader()
	{
		trainNumberText.setText(train.getTrainNumber() + " ");
		trainNameText.setText(train.getTrainName());

		// The weekday list is derived from the binary run-day mask on first use and stored back on
		// the train, so later calls reuse it.
		if (train.getDays() == null)
		{
			train.setDays((ArrayList<String>) AppUtils.parseDaysOfWeekMask(train
				.getBinDays()));
		}
		dayNames = train.getDays();

		setupRunDays();

		setupStationSpinners();

		setupDateTouch();

		setDefaultDate();

		setupClassSpinner();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// The share item is shown only after a result table is visible. showResults calls
		// invalidateOptionsMenu so this check runs again.
		MenuItem shareItem = menu.findItem(R.id.share);
		if (resultsShown) {
			// A share action provider is attached only while results are shown, so it is never set
			// on a hidden item.
			MenuItemCompat.setActionProvider(shareItem, new ShareActionProvider(this));
		}
		shareItem.setVisible(resultsShown);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Sharing first goes through the storage permission flow, and super still receives the
		// click.
		if (item.getItemId() == R.id.share)
		{
			requestSharePermission();
		}
		return super.onOptionsItemSelected(item);
	}

	private void requestSharePermission()
	{
		// If Dexter already has a request pending, that request is continued instead of starting a
		// second one.
		if (Dexter.isRequestOngoing())
		{
			Dexter.continuePendingRequestIfPossible(permissionListener);
		}
		else
		{
			Dexter.checkPermission(permissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * On grant, renders availabilityLayout to a PNG named after the train number and shares it as
	 * an image with a promo line. On denial, shares the plain-text table from buildShareText
	 * instead. Both paths log the same tracking event.
	 */
	private PermissionListener permissionListener = new PermissionListener()
	{
		@Override
		public void onPermissionGranted(PermissionGrantedResponse response)
		{
			Uri uri = Uri.fromFile(com.jalrono.lib.utils.AppUtils
				.saveViewAsImage(availabilityLayout, train.getTrainNumber() + ".png"));
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.to_enjoy_awesome));
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(shareIntent);

			JalronoTracker.getInstance().trackEvent(TrainAvailabilityActivity.this, "TrainAvailabilityActivity", "share_train_availability");
		}

		@Override
		public void onPermissionDenied(PermissionDeniedResponse response)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(train, availabilities));
			shareIntent.setType("text/plain");
			startActivity(shareIntent);

			JalronoTracker.getInstance().trackEvent(TrainAvailabilityActivity.this, "TrainAvailabilityActivity", "share_train_availability");
		}

		@Override
		public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token)
		{
			// Continues the request directly, without showing a rationale.
			token.continuePermissionRequest();
		}
	};

	/**
	 * Builds selectableTrains from trains, skipping trains of type "P" whose only fare class is
	 * "GN". count counts only the kept trains, so selectedTrainIndex is the current train's
	 * position in the filtered list. Example: trains [A (P, [GN]), B, C], with C current, gives
	 * selectableTrains [B, C] and selectedTrainIndex 1. If no kept train matches, the index keeps
	 * its previous value.
	 */
	private void setupTrainSpinner()
	{
		List<String> trainDescList = new ArrayList<String>();
		int count = 0;
		selectableTrains = new ArrayList<Train>();
		for (Train t : trains)
		{
			if (t.getTrainType()
				.equalsIgnoreCase("P") && t.getFareClasses()
				.size() == 1 && t.getFareClasses()
				.get(0)
				.equals("GN"))
			{
				continue;
			}
			if (t.getTrainNumber()
				.equalsIgnoreCase(train.getTrainNumber()))
			{
				selectedTrainIndex = count;
			}
			selectableTrains.add(t);
			trainDescList.add(t.getTrainNumber() + "-" + t.getTrainName());
			count++;
		}

		final StringSpinnerAdapter trainSpinnerAdapter = new StringSpinnerAdapter(this,
			trainDescList);
		trainSpinner.setAdapter(trainSpinnerAdapter);
		trainSpinner.setSelection(selectedTrainIndex);

		trainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView< ? > parent, View view, int pos, long id)
			{
				// Consumes one callback, either the initial selection or a revert after a failed
				// load, without reloading.
				if (ignoreTrainSelection)
				{
					ignoreTrainSelection = false;
				}
				else
				{
					// The previous train and index are saved so a failed schedule load can restore
					// them.
					final int previousTrainIndex = selectedTrainIndex;
					final Train previousTrain = train;
					selectedTrainIndex = pos;
					train = selectableTrains.get(pos);

					try
					{
						JalronoTracker.getInstance().trackEvent(getApplicationContext(),
							TrainAvailabilityActivity.this.getClass().getSimpleName(),
							"click_change_train", "train",
							train.getTrainNumber() + "_" + train.getBoard() + "_" + train.getDeBoard());
					}
					catch (Exception e1)
					{
					}

					progressDialog = ProgressDialog
						.show(TrainAvailabilityActivity.this,
							getString(R.string.please_wait),
							getString(R.string.loading_train), true, true);

					// Loads the schedule of the newly chosen train in the background.
					// onPostExecute hands the result to onSchedulesLoaded on the UI thread.
					new ScheduleListTask(TrainAvailabilityActivity.this,
						train.getTrainNumber())
					{
						@Override
						protected void onPostExecute(Object result)
						{
							onSchedulesLoaded((List<Schedule>) result);
						}

						protected void onSchedulesLoaded(List<Schedule> data)
						{
							try
							{
								// The dialog is dismissed only while it is showing and the
								// activity is not finishing.
								if (progressDialog != null && progressDialog.isShowing()
									&& !((Activity) context).isFinishing())
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
							catch (Exception e)
							{
							}

							// A failed schedule load goes back to the previous train, so the
							// header and schedules stay in step.
							if (data != null)
							{

								schedules = data;
							}
							else
							{
								train = previousTrain;
								selectedTrainIndex = previousTrainIndex;
								// Set before the spinner is moved back, so the callback that move
								// triggers does not start another switch.
								ignoreTrainSelection = true;
								trainSpinner.setSelection(previousTrainIndex);
							}
							// Runs on both success and failure, so the header, stations and
							// classes match train. hideResults clears any table left from the
							// other train.
							bindHeader();
							hideResults();
						}
					}.execute(new String[0]);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView< ? > arg0)
			{
			}
		});
	}

	/**
	 * Fills the origin and destination spinners from the schedule and links them, so the origin
	 * always comes before the destination. Each listener rebuilds the other spinner's list in
	 * place, keeps that spinner's selection relative to the matching end of its list, and
	 * recomputes run days and the date.
	 */
	private void setupStationSpinners()
	{
		if (schedules == null || schedules.size() == 0)
		{
			Crashlytics.logException(new Exception("Issue in fetching schedule for train no " + train.getTrainNumber()));
			return;
		}

		stationNames = new ArrayList<String>();
		for (Schedule schedule : schedules)
		{
			stationNames.add(schedule.getDstName());
		}
		// The origin can't be the last stop and the destination can't be the first. Example: stops
		// [A, B, C, D] give origins [A, B, C] and destinations [B, C, D].
		final List<String> originStationNames = new ArrayList<String>(stationNames);
		originStationNames.remove(originStationNames.size() - 1);
		final List<String> destStationNames = new ArrayList<String>(stationNames);
		destStationNames.remove(0);

		final StringSpinnerAdapter originAdapter = new StringSpinnerAdapter(
			this, originStationNames);
		originSpinner.setAdapter(originAdapter);

		final StringSpinnerAdapter destAdapter = new StringSpinnerAdapter(this,
			destStationNames);
		destinationSpinner.setAdapter(destAdapter);

		originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView< ? > parent, View view, int pos, long id)
			{
				// Consumes the flag set when the destination listener's selection change triggered
				// this callback.
				if (skipOriginSelection)
				{
					skipOriginSelection = false;
					return;
				}

				getClass().getSimpleName();

				// Stores the destination's distance from the end of its list, so the same station
				// stays selected after the list shrinks or grows. Example: destinations [B, C, D]
				// with D selected gives oldIdx 0. Choosing origin B rebuilds the list as [C, D],
				// and size − 0 − 1 = 1 selects D again.
				int oldIdx = destStationNames.size()
					- destinationSpinner.getSelectedItemPosition() - 1;

				// The list is changed in place, because destAdapter holds this same list object
				// and notifyDataSetChanged only redraws it.
				destStationNames.clear();
				destStationNames.addAll(stationNames.subList(pos + 1,
					stationNames.size()));

				destAdapter.notifyDataSetChanged();

				// Set so the destination listener ignores the callback caused by the next line's
				// setSelection.
				skipOriginSelection = true;
				destinationSpinner.setSelection(destStationNames.size()
					- oldIdx - 1);

				String stationName = (String) originSpinner.getSelectedItem();
				// Takes the arrival day of the last schedule entry whose name matches the origin,
				// or 0 if none matches.
				int dayAtOrigin = 0;
				for (Schedule schedule : schedules)
				{
					dayAtOrigin = schedule.getDstName()
						.equals(stationName)
						? schedule.getDayArrive() : dayAtOrigin;
				}

				if (train.getDays() == null)
				{
					train.setDays((ArrayList<String>) AppUtils
						.parseDaysOfWeekMask(train.getBinDays()));
				}

				// Run days are shifted by dayAtOrigin − 1, so they describe departures from the
				// chosen origin and not from the first stop. For example, an origin reached on day
				// 2 shifts by one.
				dayNames = AppUtils.shiftWeekDays(train.getDays(),
					dayAtOrigin - 1);

				// Colours are greyed first because setupRunDays only colours running days and
				// never clears old ones.
				resetDayColors();
				setupRunDays();
				// Moves the date forward to a valid run day for the new origin.
				setDefaultDate();
			}

			@Override
			public void onNothingSelected(final AdapterView< ? > arg0)
			{
			}
		});

		destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView< ? > parent, View view, int pos, long id)
			{
				// Shares skipOriginSelection with the origin listener, so a callback caused by the
				// origin listener's setSelection is consumed here.
				if (skipOriginSelection)
				{
					skipOriginSelection = false;
					return;
				}

				getClass().getSimpleName();

				int oldIdx = originSpinner.getSelectedItemPosition();

				String destStationName = destStationNames.get(pos);
				// Origins are rebuilt as every stop before the chosen destination. Example: stops
				// [A, B, C, D] with destination C gives dstIdx 2 and origins [A, B].
				int dstIdx = stationNames.indexOf(destStationName);

				originStationNames.clear();
				originStationNames.addAll(stationNames.subList(0, dstIdx));
				originAdapter.notifyDataSetChanged();

				// The origin keeps its old position index, so the same station stays selected as
				// long as it is still in the shorter list.
				originSpinner.setSelection(oldIdx);
			}

			@Override
			public void onNothingSelected(final AdapterView< ? > arg0)
			{
			}
		});

		// The initial selections come from the train's boarding and alighting names. indexOf
		// returns −1 when a name is not in the list.
		originSpinner.setSelection(originStationNames.indexOf(train.getBoardStation()));
		destinationSpinner.setSelection(destStationNames.indexOf(train.getDeBoardStation()));
	}

	/**
	 * Labels each fare class as "CLASS-" followed by its code and selects the last one by default.
	 * The listener turns the selected label back into a bare code by taking the part after "-".
	 * For example, "CLASS-3A" gives "3A". Exceptions are swallowed, which leaves trainClass
	 * unchanged.
	 */
	private void setupClassSpinner()
	{
		try
		{
			if (train != null && train.getFareClasses() != null)
			{
				int classCount = train.getFareClasses().size();
				List<String> classes = new ArrayList<String>(classCount);
				for (String fareClass : train.getFareClasses())
				{
					classes.add("CLASS-" + fareClass);
				}

				StringSpinnerAdapter classSpinnerAdapter = new StringSpinnerAdapter(
					this, classes);
				classSpinner.setAdapter(classSpinnerAdapter);
				classSpinner.setSelection(classCount - 1);

				classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView< ? > parent, View view, int pos, long id)
					{
						try
						{
							trainClass = (String) classSpinner.getSelectedItem();
							if (trainClass != null && trainClass.indexOf("-") > 0)
							{
								String[] classDescParts = trainClass.split("-");
								trainClass = classDescParts[1];
							}
						}
						catch (Exception e)
						{
						}
					}

					@Override
					public void onNothingSelected(final AdapterView< ? > arg0)
					{
					}
				});
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Looks up views in both the content layout and the custom action bar view, applies typefaces
	 * and wires the quota, refresh and booking listeners. The quota list comes from the
	 * quota_arrays resource.
	 */
	private void bindViews(View customView)
	{
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		dateEditText = (EditText) findViewById(R.id.availability_date);
		dateEditText.setTypeface(AppUtils.getRegularTypeface(this));
		// Long press is disabled so the field acts only as a trigger for the date picker set up in
		// setupDateTouch.
		dateEditText.setLongClickable(false);

		originSpinner = (Spinner) findViewById(R.id.origin_spinner);
		destinationSpinner = (Spinner) findViewById(R.id.destination_spinner);
		quotaSpinner = (Spinner) findViewById(R.id.quota_spinner);

		List<String> quotas = Arrays.asList(getResources().getStringArray(
			R.array.quota_arrays));
		StringSpinnerAdapter quotaSpinnerAdapter = new StringSpinnerAdapter(this,
			quotas);
		quotaSpinner.setAdapter(quotaSpinnerAdapter);

		trainNumberText = (TextView) customView.findViewById(R.id.avl_train_title_number);
		trainNumberText.setTypeface(AppUtils.getDefaultTypeface(this));

		trainNameText = (TextView) customView.findViewById(R.id.avl_train_title_name);
		trainNameText.setTypeface(AppUtils.getDefaultTypeface(this));

		classSpinner = (Spinner) findViewById(R.id.classType);
		availabilityLayout = (LinearLayout) findViewById(R.id.train_avl_layout);
		nextPrevLayout = (LinearLayout) findViewById(R.id.nextPrevBtnLayout);

		trainSpinner = (Spinner) findViewById(R.id.train_spinner);
		trainSpinnerContainer = (LinearLayout) findViewById(R.id.trainSpinnerContainer);

		quotaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView< ? > parent, View view, int pos, long id)
			{
				try
				{
					// Stores the whole item text, because callers split it on "-" for the code and
					// the label.
					quota = (String) quotaSpinner.getSelectedItem();
				}
				catch (Exception e)
				{

				}
			}

			@Override
			public void onNothingSelected(AdapterView< ? > parent)
			{
			}

		});

		TextView itemView = (TextView) customView.findViewById(R.id.avaialability_runs_on);
		itemView.setTypeface(AppUtils.getDefaultTypeface(this));

		day0View = (TextView) customView.findViewById(R.id.day_0);
		day0View.setTypeface(AppUtils.getRegularTypeface(this));

		day1View = (TextView) customView.findViewById(R.id.day_1);
		day1View.setTypeface(AppUtils.getRegularTypeface(this));

		day2View = (TextView) customView.findViewById(R.id.day_2);
		day2View.setTypeface(AppUtils.getRegularTypeface(this));

		day3View = (TextView) customView.findViewById(R.id.day_3);
		day3View.setTypeface(AppUtils.getRegularTypeface(this));

		day4View = (TextView) customView.findViewById(R.id.day_4);
		day4View.setTypeface(AppUtils.getRegularTypeface(this));

		day5View = (TextView) customView.findViewById(R.id.day_5);
		day5View.setTypeface(AppUtils.getRegularTypeface(this));

		day6View = (TextView) customView.findViewById(R.id.day_6);
		day6View.setTypeface(AppUtils.getRegularTypeface(this));

		Button availabilityButton = (Button) findViewById(R.id.availability_button);
		availabilityButton.setTypeface(AppUtils.getRegularTypeface(this));

		Button availabilityPredictionButton = (Button) findViewById(R.id.btn_availability_prediction);
		availabilityPredictionButton.setTypeface(AppUtils.getRegularTypeface(this));

		// Bind views for cached availability
		cachedAvailabilityLayout = (LinearLayout) findViewById(R.id.ll_cached_availability);
		travelDateText = (TextView) findViewById(R.id.tv_travel_date);
		travelClassText = (TextView) findViewById(R.id.tv_travel_class);
		availabilityValueText = (TextView) findViewById(R.id.tv_availability_value);
		cachedTimeText = (TextView) findViewById(R.id.tv_availability_cached_time);
		predictionLayout = (RelativeLayout) findViewById(R.id.rl_prediction);
		noPredictionText = (TextView) findViewById(R.id.tv_no_prediction);
		predictionProgressBar = (CircularProgressBar) findViewById(R.id.cpb_current_progress);
		predictionDataLayout = (LinearLayout) findViewById(R.id.ll_prediction_data);
		opinionText = (TextView) findViewById(R.id.tv_jalrono_opinion);
		chanceText = (TextView) findViewById(R.id.tv_chance);
		// Refresh runs the full live fetch again, which also hides the cached section.
		refreshText = (TextView) findViewById(R.id.tv_refresh_availability);
		refreshText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getAvailability(v);
			}
		});

		View btnBookThroughCt = findViewById(R.id.btn_book_through_ct);
		btnBookThroughCt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The booking button uses the date shown in the field, the codes of both selected
				// stations and the bare class code.
				Date travelDate = AppUtils.parseDate("E, dd MMM yy", dateEditText.getText()
						.toString());
				openClearTripBottom(getStationCode((String) originSpinner
								.getSelectedItem()),
						getStationCode((String) destinationSpinner
								.getSelectedItem()), travelDate, trainClass);
			}
		});

		// When cleartripEnabled is false, the button is removed from the layout.
		if (!cleartripEnabled) {
			btnBookThroughCt.setVisibility(View.GONE);
		}
	}

	/**
	 * If the package named in the check is installed, redirects there with the app redirect type.
	 * Otherwise it logs an install-popup event and shows a download dialog, and only a confirm in
	 * that dialog redirects with the Play Store type.
	 */
	private void openClearTripBottom(final String origin, final String destination, final Date travelDate, final String trainClass)
	{
		if (AppInfo.isAppInstalled(getApplicationContext(), "com.cleartrip.android")) {
			ClearTripHelper.redirectToClearTrip(context, origin,
					destination, trainClass, travelDate, TAG, ClearTripHelper.RedirectTypeEnum.CLEARTRIPAPP.getType(), "TrainAvailabilityBottom");
		} else {
			TrackingEvents.trackAppInstallPopup(context, origin, destination, trainClass, travelDate, TAG, "TrainAvailabilityBottom");
			ClearTripDownloadDialog dialog = ClearTripDownloadDialog.newInstance();
			dialog.setListener(new ClearTripDownloadDialog.DownloadListener() {
				@Override
				public void onDownload() {
					ClearTripHelper.redirectToClearTrip(context, origin,
							destination, trainClass, travelDate, TAG, ClearTripHelper.RedirectTypeEnum.PLAYSTORE.getType(), "TrainAvailabilityBottom");
				}
			});
			dialog.show(getSupportFragmentManager(), ClearTripDownloadDialog.CANONICAL_NAME);
		}
	}

	private void setupDateTouch()
	{
		dateEditText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// ACTION_DOWN and ACTION_MOVE return false, so the field still handles those
				// events itself. Only ACTION_UP opens the picker.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						return false;
					}
					case MotionEvent.ACTION_UP:
					{
						TrainDatePickerFragment trainDatePickerFragment = new TrainDatePickerFragment();
						Bundle bundle = new Bundle();
						// The picker starts on the stored year, month and day. The other Calendar
						// fields, such as the time of day, stay at the current time.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, selectedYear);
						calendar.set(Calendar.MONTH, selectedMonth);
						calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
						bundle.putSerializable("DATE_SELECTED_KEY",
							calendar.getTime());
						// The picker gets the selectable weekdays and the full search key
						// (stations, train, class, quota code) as arguments.
						bundle.putIntegerArrayList("SELECTABLE_KEY",
							selectableDays);

						bundle.putString(
							"ORIGIN_CODE",
							getStationCode((String) originSpinner.getSelectedItem()));

						bundle.putString(
							"DEST_CODE",
							getStationCode((String) destinationSpinner.getSelectedItem()));

						bundle.putString("TRAIN_NUMBER",
							train.getTrainNumber());
						bundle.putString("TRAIN_CLASS",
							trainClass);
						bundle.putString("QUOTA",
							quota.split("-")[0]);

						trainDatePickerFragment.setArguments(bundle);

						// The picker is added to the back stack, so onBackPressed pops it before
						// doing anything else.
						getSupportFragmentManager().beginTransaction()
							.add(R.id.fl_calender, trainDatePickerFragment,
								TrainDatePickerFragment.CANONICAL_NAME)
							.addToBackStack(TrainDatePickerFragment.CANONICAL_NAME)
							.commit();

						return true;
					}
					case MotionEvent.ACTION_MOVE:
					{
						return false;
					}
					default:
					{
						break;
					}
				}
				// Any other action, such as a cancel, is consumed.
				return true;
			}
		});
	}

	/**
	 * Picks a start date: today, then searchDate if present, then selectedDate if set, each
	 * overriding the one before. It then steps forward one day at a time until the weekday is in
	 * selectableDays. Example: a Wednesday start with selectableDays {MONDAY, FRIDAY} moves Wed →
	 * Thu → Fri. Any exception leaves the field and fields unchanged.
	 */
	public void setDefaultDate()
	{
		try
		{
			Calendar cal = Calendar.getInstance();

			if (StringUtils.isNotEmpty(searchDate))
			{
				cal.setTime(AppUtils.parseDate("E, dd MMM yy", searchDate));
			}

			if (selectedDate != null)
			{
				cal.setTime(selectedDate);
			}

			while (true)
			{
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				if (selectableDays.contains(dayOfWeek))
				{
					break;
				}

				cal.add(Calendar.DAY_OF_YEAR, 1);
			}

			selectedYear = cal.get(Calendar.YEAR);
			selectedMonth = cal.get(Calendar.MONTH);
			selectedDay = cal.get(Calendar.DAY_OF_MONTH);

			// Rebuilds the date from day, month + 1 and year text and stores it in the field and
			// in selectedDate.
			Date date = AppUtils.parseDate("dd-MM-yyyy", selectedDay + "-"
				+ (selectedMonth + 1) + "-" + selectedYear + " ");

			dateEditText.setText(AppUtils.formatDate(date, "E, dd MMM yy"));
			selectedDate = date;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Runs a live availability search for the displayed date. It needs a network connection and a
	 * date from yesterday to 120 days ahead, and a date before today gets its own banner. Task
	 * parameters, in order: train number, day, month (1-based), origin code, destination code,
	 * class code and quota code.
	 */
	public void getAvailability(View view)
	{
		// The cached section from an earlier fallback is hidden, so it never shows next to a new
		// live result.
		cachedAvailabilityLayout.setVisibility(View.GONE);
		boolean isConnected = AppUtils.isNetworkConnected(this, true);

		if (isConnected)
		{
			try
			{
				JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
					"click_availability");
			}
			catch (Exception e)
			{
			}

			hideResults();
			// The displayed text is parsed again and stored, so a typed or picked date is what
			// gets checked.
			Date selectedDate = AppUtils.parseDate("E, dd MMM yy", dateEditText
				.getText()
				.toString());
			this.selectedDate = selectedDate;

			Date today = new Date();
			// The upper limit is 120 days from now. The lower limit passed to isWithinRange is one
			// day before today.
			Date afterMonth = AppUtils.addToDate(today, Calendar.DAY_OF_MONTH, 120);

			if (AppUtils.isBeforeToday(selectedDate))
			{
				AppUtils.showErrorBanner(this,
					getString(R.string.could_not),
					3, R.color.red);
			}
			else if (!AppUtils.isWithinRange(AppUtils.addToDate(today, Calendar.DAY_OF_WEEK, -1), afterMonth, selectedDate))
			{
				AppUtils.showErrorBanner(this,
					getString(R.string.selected_enter_date),
					3, R.color.red);
			}
			else
			{
				progressDialog = ProgressDialog
					.show(this, getString(R.string.please_wait),
						getString(R.string.retrieving_train_avl), true, true);

				availabilityTask = new AvailabilityTask();
				String origin = (String) originSpinner.getSelectedItem();
				String destination = (String) destinationSpinner.getSelectedItem();

				try
				{
					JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
						"search_availability",
						"train_class_date",
						train.getTrainNumber() + "_" + trainClass + "_(" + dateEditText.getText()
							.toString() + ")");
				}
				catch (Exception e)
				{
				}

				// Day and month come from the selectedDay and selectedMonth fields, which
				// setDefaultDate and onDateSelected keep in step with the field text.
				availabilityTask
					.execute(new String[] {
						train.getTrainNumber(),
						String.valueOf(selectedDay),
						String.valueOf(selectedMonth + 1),
						getStationCode(origin),
						getStationCode(destination),
						trainClass, quota.split("-")[0]
					});

				// Cancelling the progress dialog cancels the task through TaskCancelListener.
				progressDialog.setOnCancelListener(new TaskCancelListener(availabilityTask));

				// Tracking receives part 1 of the quota text, while the task received part 0. For
				// an item "A-B", "A" is sent and "B" is tracked.
				TrackingEvents.trackTrainAvailability(this, origin, destination, getStationCode(origin),
						getStationCode(destination), train.getTrainNumber(), selectedDate, trainClass, quota.split("-")[1]);
			}
		}
	}

	/**
	 * Checks the date exactly as getAvailability does, but opens
	 * TrainAvailabilityPredictionActivity instead of fetching. Its result comes back through
	 * onActivityResult with request code 100.
	 */
	public void getPrediction(View view)
	{
		boolean isConnected = AppUtils.isNetworkConnected(this, true);
		if (isConnected)
		{
			try
			{
				JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
					"click_availability_prediction");
			}
			catch (Exception e)
			{
			}

			hideResults();
			Date selectedDate = AppUtils.parseDate("E, dd MMM yy", dateEditText
				.getText()
				.toString());
			this.selectedDate = selectedDate;

			Date today = new Date();
			Date afterMonth = AppUtils.addToDate(today, Calendar.DAY_OF_MONTH, 120);
			if (AppUtils.isBeforeToday(selectedDate))
			{
				AppUtils.showErrorBanner(this, getString(R.string.could_not), 3, R.color.red);
				return;
			}
			else if (!AppUtils.isWithinRange(AppUtils.addToDate(today, Calendar.DAY_OF_WEEK, -1), afterMonth, selectedDate))
			{
				AppUtils.showErrorBanner(this, getString(R.string.selected_enter_date), 3, R.color.red);
				return;
			}

			String origin = (String) originSpinner.getSelectedItem();
			String destination = (String) destinationSpinner.getSelectedItem();

			startPredictionActivity(train.getTrainNumber(),
				getStationCode(origin),
				getStationCode(destination),
				this.selectedDate,
				trainClass,
				quota.split("-")[0],
				train.getTrainNumber() + " " + train.getTrainName()
			);
		}
	}

	private void startPredictionActivity(String trainNumber, String originCode, String destinationCode,
		Date boardingDate, String trainClass, String quota, String subtitle)
	{
		Intent intent = new Intent(this, TrainAvailabilityPredictionActivity.class);
		intent.putExtra("KEY_TRAIN_NUMBER", trainNumber);
		intent.putExtra("KEY_ORIGIN_CODE", originCode);
		intent.putExtra("KEY_DESTINATION_CODE",
			destinationCode);
		intent.putExtra("KEY_BOARDING_DATE", boardingDate);
		intent.putExtra("KEY_CLASS", trainClass);
		intent.putExtra("KEY_QUOTA", quota);
		intent.putExtra("KEY_SUBTITLE", subtitle);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 with RESULT_OK counts. A cached availability in the result is shown
		// with the prediction panel on.
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			if (data.hasExtra("KEY_CACHED_AVAILABILITY"))
			{
				showAvailability(true, (TrainAvailabilityResponse) data
					.getSerializableExtra("KEY_CACHED_AVAILABILITY"));
			}
		}
	}

	private void hideResults()
	{
		// Hides the table and the navigation row. Their contents stay until the next
		// showAvailabilityTable call overwrites them.
		availabilityLayout.setVisibility(View.GONE);
		nextPrevLayout.setVisibility(View.GONE);
	}

	/*
	 * Get Station Code from name
	 */
	private String getStationCode(String stationName)
	{
		// Linear search over the schedule: returns the code of the first stop whose name equals
		// stationName, or null when nothing matches.
		String stationCode = null;
		for (Schedule schedule : schedules)
		{
			if (schedule.getDstName()
				.equals(stationName))
			{
				stationCode = schedule.getDstCode();
				break;
			}
		}

		return stationCode;
	}

	/**
	 * Load cached availability through the loader
	 */
	private void loadAvailabilityFromLoader()
	{
		// Sends the same search key as the live fetch, plus the displayed date formatted as
		// "ddMMyyyy".
		Date selectedDate = AppUtils.parseDate("E, dd MMM yy", dateEditText.getText()
			.toString());

		Bundle bundle = new Bundle();
		bundle.putString("ORIGIN_CODE",
			getStationCode((String) originSpinner.getSelectedItem()));
		bundle.putString("DEST_CODE",
			getStationCode((String) destinationSpinner.getSelectedItem()));
		bundle.putString("TRAIN_NUMBER", train.getTrainNumber());
		bundle.putString("TRAIN_CLASS", trainClass);
		bundle.putString("QUOTA", quota.split("-")[0]);
		bundle.putString("KEY_SELECTED_DATE",
			DateUtils.formatDate(selectedDate, "ddMMyyyy"));

		// restartLoader with id 1 drops any earlier loader and its arguments, so each fallback
		// uses the current search. forceLoad starts the load right away.
		getSupportLoaderManager()
			.restartLoader(1, bundle, availabilityLoaderCallbacks)
			.forceLoad();
	}

	private LoaderManager.LoaderCallbacks<TrainAvailabilityResponse> availabilityLoaderCallbacks = new LoaderManager.LoaderCallbacks<TrainAvailabilityResponse>() {

		@Override
		public Loader<TrainAvailabilityResponse> onCreateLoader(int id,
			Bundle args)
		{
			// Builds the loader from the bundle keys written in loadAvailabilityFromLoader.
			Loader<TrainAvailabilityResponse> loader = new TrainAvailabilityLoader(
				context, args.getString("ORIGIN_CODE"),
				args.getString("DEST_CODE"),
				args.getString("TRAIN_NUMBER"),
				args.getString("QUOTA"),
				args.getString("TRAIN_CLASS"),
				args.getString("KEY_SELECTED_DATE")
			);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<TrainAvailabilityResponse> loader,
			TrainAvailabilityResponse data)
		{
			// A cached result is shown without the prediction panel. A null result shows a "seat
			// not available" banner for five units of duration.
			if (data != null)
			{
				showAvailability(false, data);
			}
			else
			{
				AppUtils.showErrorBanner(context,
					getString(R.string.train_seat_not_available),
					5, R.color.red);
				return;
			}
		}

		@Override
		public void onLoaderReset(Loader<TrainAvailabilityResponse> loader)
		{
		}
	};

	/**
	 * Display cached availability
	 */
	private void showAvailability(boolean isPredictionEnabled, TrainAvailabilityResponse availability)
	{
		// The travel date comes from the field, not from the response. The class label uses
		// trainClass.
		Date selectedDate = AppUtils.parseDate("E, dd MMM yy", dateEditText.getText()
				.toString());
		travelDateText.setText(DateUtils.formatDate(selectedDate, "dd-MM-yyyy"));
		travelClassText.setText(String.format(getString(R.string.train_class_str),
				trainClass));
		availabilityValueText.setText(availability.getSeatStatus());
		// The status colour comes from getAvailabilityColor, which returns a resource id.
		availabilityValueText.setTextColor(getResources().getColor(
				getAvailabilityColor(availability.getSeatStatus())));

		// PrettyTime writes the age of the cached entry relative to now, after the word "checked".
		cachedTimeText.setText("checked "
				+ new PrettyTime().format(availability.getTimeOfCaching()));

		if (isPredictionEnabled)
		{
			// A prediction of 0 or less shows the no-prediction text. Above 80 shows "Yes" in
			// green, above 60 shows "Maybe" in orange, and anything else shows "No" in red.
			// Example: 75 gives "Maybe", orange, and a ring filled to 75.
			if (availability.getPrediction() > 0)
			{
				if (availability.getPrediction() > 80)
				{
					opinionText.setText("Yes");
					opinionText.setTextColor(getResources().getColor(R.color.pnr_pred_green));
					predictionProgressBar.setColor(getResources().getColor(
							R.color.pnr_pred_green));
				}
				else if (availability.getPrediction() > 60)
				{
					opinionText.setText("Maybe");
					opinionText.setTextColor(getResources().getColor(R.color.pnr_pred_orange));
					predictionProgressBar.setColor(getResources().getColor(
							R.color.pnr_pred_orange));
				}
				else
				{
					opinionText.setText("No");
					opinionText.setTextColor(getResources().getColor(R.color.pnr_pred_red));
					predictionProgressBar.setColor(getResources().getColor(
							R.color.pnr_pred_red));
				}

				// The cast to int drops any fractional part of the prediction.
				predictionProgressBar.setProgressWithAnimation((int)availability.getPrediction());

				noPredictionText.setVisibility(View.GONE);
				predictionProgressBar.setVisibility(View.VISIBLE);
				predictionDataLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				predictionDataLayout.setVisibility(View.GONE);
				noPredictionText.setVisibility(View.VISIBLE);
			}

			predictionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			predictionLayout.setVisibility(View.GONE);
		}

		cachedAvailabilityLayout.setVisibility(View.VISIBLE);

		// The scroll is posted so it runs after the newly visible section has been laid out and
		// the full height is known.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Builds a text copy of the table for sharing. The header line uses train number, name,
	 * boarding and alighting stations. Entry 0 supplies the class labels, and entries 1 onward
	 * each add one body line. It reads the availabilities field from the last successful fetch.
	 */
	private String buildShareText(Train train, List<Availability> availabilities)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append(
						getString(R.string.train_availability_msg_header,
								train.getTrainNumber(), train.getTrainName(),
								train.getBoard(), train.getDeBoard()))
				.append("\n");

		Availability availability = availabilities.get(0);

		// The "Class -" text is removed from the header labels and the rest trimmed. For example,
		// "Class - X" becomes "X".
		String firstClass = availability.getC1Avl()
				.replaceAll("Class -", "")
				.trim();
		String secondClass = "";
		if (availability != null && availability.getC2Avl() != null)
		{
			secondClass = availability.getC2Avl()
					.replaceAll("Class -", "")
					.trim();
		}
		for (int i = 1; i < availabilities.size(); i++)
		{
			Availability avl = availabilities.get(i);
			String bodyStr = getString(R.string.train_availibility_msg_body,
					avl.getDate(), avl.getC1Avl(), firstClass, avl.getC2Avl() != null ? avl
							.getC2Avl() : "", secondClass);
			stringBuilder.append(bodyStr);
			stringBuilder.append("\n");
		}

		stringBuilder.append("\n")
				.append(getString(R.string.to_enjoy_awesome));

		return stringBuilder.toString();
	}

	/**
	 * Fills a fixed table. Entry 0 is the header holding the class labels, and entries 1 to 6 fill
	 * date rows 1 to 6. Row 1 is always filled, which needs at least two entries; showResults only
	 * calls this when there are more than one. Rows 2 to 6 are shown only when the list is long
	 * enough, and entries past index 6 are not shown.
	 */
	private void showAvailabilityTable(List<Availability> availabilities)
	{
		String originCode = getStationCode((String) originSpinner.getSelectedItem());
		String destinationCode = getStationCode((String) destinationSpinner.getSelectedItem());

		Typeface regularTypeface = AppUtils.getRegularTypeface(this);
		Typeface defaultTypeface = AppUtils.getDefaultTypeface(this);

		TextView headerDateTextView = (TextView) findViewById(R.id.header_date);
		headerDateTextView.setTypeface(regularTypeface);

		Availability availability = availabilities.get(0);
		TextView classView = (TextView) findViewById(R.id.header_class_1);
		classView.setText(availability.getC1Avl());
		classView.setTypeface(regularTypeface);

		TextView secondClassView = (TextView) findViewById(R.id.header_class_2);
		secondClassView.setTypeface(regularTypeface);
		// With no second class, the header cell is emptied and given the body background, so the
		// column looks absent.
		if (availability.getC2Avl() != null)
		{
			secondClassView.setText(availability.getC2Avl());
			secondClassView.setBackgroundResource(R.color.train_route_header_background);
		}
		else
		{
			secondClassView.setText("");
			secondClassView.setBackgroundResource(R.color.train_route_background);
		}

		Availability availability1 = availabilities.get(1);
		TextView row1DateTextView = (TextView) findViewById(R.id.date_row_1);
		row1DateTextView.setTypeface(defaultTypeface);
		row1DateTextView.setText(availability1.getDate());

		TextView row1Class1TextView = (TextView) findViewById(R.id.class_1_row_1);
		row1Class1TextView.setTypeface(defaultTypeface);
		row1Class1TextView.setText(availability1.getC1Avl());
		row1Class1TextView.setTextColor(getResources().getColor(getAvailabilityColor(availability1.getC1Avl())));

		TextView row1Class2TextView = (TextView) findViewById(R.id.class_2_row_1);
		row1Class2TextView.setTypeface(defaultTypeface);

		// Each cell gets its row date, its own status and the header label of its column as the
		// class for booking.
		bindAvailabilityClick(row1Class1TextView, originCode, destinationCode, availability1.getDate(),
				availability1.getC1Avl(), availability.getC1Avl());

		bindAvailabilityClick(row1Class2TextView, originCode, destinationCode, availability1.getDate(),
				availability1.getC2Avl(), availability.getC2Avl());

		if (availability1.getC2Avl() != null)
		{
			row1Class2TextView.setText(availability1.getC2Avl());
			row1Class2TextView.setTextColor(getResources().getColor(getAvailabilityColor(availability1.getC2Avl())));
			row1Class2TextView.setVisibility(View.VISIBLE);
		}
		else
		{
			row1Class2TextView.setVisibility(View.GONE);
		}

		TextView row2DateTextView = (TextView) findViewById(R.id.date_row_2);
		row2DateTextView.setTypeface(defaultTypeface);

		TextView row2Class1TextView = (TextView) findViewById(R.id.class_1_row_2);
		row2Class1TextView.setTypeface(defaultTypeface);

		TextView row2Class2TextView = (TextView) findViewById(R.id.class_2_row_2);
		row2Class2TextView.setTypeface(defaultTypeface);

		// Each further row is shown only when its entry exists and hidden otherwise, so rows left
		// over from a longer earlier result disappear.
		if (availabilities.size() > 2)
		{
			findViewById(R.id.ll_row_2).setVisibility(View.VISIBLE);

			Availability availability2 = availabilities.get(2);
			row2DateTextView.setText(availability2.getDate());

			row2Class1TextView.setText(availability2.getC1Avl());
			row2Class1TextView.setTextColor(getResources().getColor(
					getAvailabilityColor(availability2.getC1Avl())));

			if (availability2.getC2Avl() != null)
			{
				row2Class2TextView.setText(availability2.getC2Avl());
				row2Class2TextView.setTextColor(getResources().getColor(
						getAvailabilityColor(availability2.getC2Avl())));
				row2Class2TextView.setVisibility(View.VISIBLE);
			}
			else
			{
				row2Class2TextView.setVisibility(View.GONE);
			}

			bindAvailabilityClick(row2Class1TextView, originCode, destinationCode, availability2.getDate(),
					availability2.getC1Avl(), availability.getC1Avl());

			bindAvailabilityClick(row2Class2TextView, originCode, destinationCode, availability2.getDate(),
					availability2.getC2Avl(), availability.getC2Avl());
		}
		else
		{
			findViewById(R.id.ll_row_2).setVisibility(View.GONE);
		}

		TextView row3DateTextView = (TextView) findViewById(R.id.date_row_3);
		row3DateTextView.setTypeface(defaultTypeface);

		TextView row3Class1TextView = (TextView) findViewById(R.id.class_1_row_3);
		row3Class1TextView.setTypeface(defaultTypeface);

		TextView row3Class2TextView = (TextView) findViewById(R.id.class_2_row_3);
		row3Class2TextView.setTypeface(defaultTypeface);

		if (availabilities.size() > 3)
		{
			findViewById(R.id.ll_row_3).setVisibility(View.VISIBLE);

			Availability availability3 = availabilities.get(3);
			row3DateTextView.setText(availability3.getDate());

			row3Class1TextView.setText(availability3.getC1Avl());
			row3Class1TextView.setTextColor(getResources().getColor(
					getAvailabilityColor(availability3.getC1Avl())));

			if (availability3.getC2Avl() != null)
			{
				row3Class2TextView.setText(availability3.getC2Avl());
				row3Class2TextView.setTextColor(getResources().getColor(
					getAvailabilityColor(availability3.getC2Avl())));
				row3Class2TextView.setVisibility(View.VISIBLE);
			}
			else
			{
				row3Class2TextView.setVisibility(View.GONE);
			}

			bindAvailabilityClick(row3Class1TextView, originCode, destinationCode, availability3.getDate(),
					availability3.getC1Avl(), availability.getC1Avl());

			bindAvailabilityClick(row3Class2TextView, originCode, destinationCode, availability3.getDate(),
					availability3.getC2Avl(), availability.getC2Avl());
		}
		else
		{
			findViewById(R.id.ll_row_3).setVisibility(View.GONE);
		}

		TextView row4DateTextView = (TextView) findViewById(R.id.date_row_4);
		row4DateTextView.setTypeface(defaultTypeface);

		TextView row4Class1TextView = (TextView) findViewById(R.id.class_1_row_4);
		row4Class1TextView.setTypeface(defaultTypeface);

		TextView row4Class2TextView = (TextView) findViewById(R.id.class_2_row_4);
		row4Class2TextView.setTypeface(defaultTypeface);

		if (availabilities.size() > 4)
		{
			findViewById(R.id.ll_row_4).setVisibility(View.VISIBLE);

			Availability availability4 = availabilities.get(4);
			row4DateTextView.setText(availability4.getDate());

			row4Class1TextView.setText(availability4.getC1Avl());
			row4Class1TextView.setTextColor(getResources().getColor(
					getAvailabilityColor(availability4.getC1Avl())));

			if (availability4.getC2Avl() != null)
			{
				row4Class2TextView.setText(availability4.getC2Avl());
				row4Class2TextView.setTextColor(getResources().getColor(
						getAvailabilityColor(availability4.getC2Avl())));
				row4Class2TextView.setVisibility(View.VISIBLE);
			}
			else
			{
				row4Class2TextView.setVisibility(View.GONE);
			}

			bindAvailabilityClick(row4Class1TextView, originCode, destinationCode, availability4.getDate(),
					availability4.getC1Avl(), availability.getC1Avl());

			bindAvailabilityClick(row4Class2TextView, originCode, destinationCode, availability4.getDate(),
					availability4.getC2Avl(), availability.getC2Avl());
		}
		else
		{
			findViewById(R.id.ll_row_4).setVisibility(View.GONE);
		}

		TextView row5DateTextView = (TextView) findViewById(R.id.date_row_5);
		row5DateTextView.setTypeface(defaultTypeface);

		TextView row5Class1TextView = (TextView) findViewById(R.id.class_1_row_5);
		row5Class1TextView.setTypeface(defaultTypeface);

		TextView row5Class2TextView = (TextView) findViewById(R.id.class_2_row_5);
		row5Class2TextView.setTypeface(defaultTypeface);

		if (availabilities.size() > 5)
		{
			findViewById(R.id.ll_row_5).setVisibility(View.VISIBLE);

			Availability availability5 = availabilities.get(5);
			row5DateTextView.setText(availability5.getDate());

			row5Class1TextView.setText(availability5.getC1Avl());
			row5Class1TextView.setTextColor(getResources().getColor(
					getAvailabilityColor(availability5.getC1Avl())));

			if (availability5.getC2Avl() != null)
			{
				row5Class2TextView.setText(availability5.getC2Avl());
				row5Class2TextView.setTextColor(getResources().getColor(
						getAvailabilityColor(availability5.getC2Avl())));
				row5Class2TextView.setVisibility(View.VISIBLE);
			}
			else
			{
				row5Class2TextView.setVisibility(View.GONE);
			}

			bindAvailabilityClick(row5Class1TextView, originCode, destinationCode, availability5.getDate(),
					availability5.getC1Avl(), availability.getC1Avl());

			bindAvailabilityClick(row5Class2TextView, originCode, destinationCode, availability5.getDate(),
					availability5.getC2Avl(), availability.getC2Avl());
		}
		else
		{
			findViewById(R.id.ll_row_5).setVisibility(View.GONE);
		}

		TextView row6DateTextView = (TextView) findViewById(R.id.date_row_6);
		row6DateTextView.setTypeface(defaultTypeface);

		TextView row6Class1TextView = (TextView) findViewById(R.id.class_1_row_6);
		row6Class1TextView.setTypeface(defaultTypeface);

		TextView row6Class2TextView = (TextView) findViewById(R.id.class_2_row_6);
		row6Class2TextView.setTypeface(defaultTypeface);

		if (availabilities.size() > 6)
		{
			findViewById(R.id.ll_row_6).setVisibility(View.VISIBLE);

			Availability availability6 = availabilities.get(6);
			row6DateTextView.setText(availability6.getDate());

			row6Class1TextView.setText(availability6.getC1Avl());
			row6Class1TextView.setTextColor(getResources().getColor(
					getAvailabilityColor(availability6.getC1Avl())));

			if (availability6.getC2Avl() != null)
			{
				row6Class2TextView.setText(availability6.getC2Avl());
				row6Class2TextView.setTextColor(getResources().getColor(
						getAvailabilityColor(availability6.getC2Avl())));
				row6Class2TextView.setVisibility(View.VISIBLE);
			}
			else
			{
				row6Class2TextView.setVisibility(View.GONE);
			}

			bindAvailabilityClick(row6Class1TextView, originCode, destinationCode, availability6.getDate(),
					availability6.getC1Avl(), availability.getC1Avl());

			bindAvailabilityClick(row6Class2TextView, originCode, destinationCode, availability6.getDate(),
					availability6.getC2Avl(), availability.getC2Avl());
		}
		else
		{
			findViewById(R.id.ll_row_6).setVisibility(View.GONE);
		}

		// The table is shown only after every row has been filled.
		availabilityLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The substring checks run in order, so "NOT AVAILABLE" is caught before the plain "AVAILABLE"
	 * it contains. A status containing both "RAC" and "WL" gets the RAC colour. Anything unmatched
	 * gets avl_color.
	 */
	private int getAvailabilityColor(String seatStatus)
	{
		if (seatStatus.indexOf("NOT AVAILABLE") >= 0)
		{
			return R.color.not_avl;
		}
		else if (seatStatus.indexOf("RAC") >= 0)
		{
			return R.color.rac;
		}
		else if (seatStatus.indexOf("WL") >= 0)
		{
			return R.color.wl;
		}
		else if (seatStatus.indexOf("AVAILABLE") >= 0)
		{
			return R.color.available;
		}

		return R.color.avl_color;
	}

	/**
	 * A status counts as bookable unless it is null or contains "NOT AVAILABLE" or "CLASS NOT
	 * EXIST". Waitlist and RAC statuses therefore count as available.
	 */
	private boolean isAvailable(String seatStatus)
	{
		if (seatStatus == null)
		{
			return false;
		}

		if (seatStatus.indexOf("NOT AVAILABLE") >= 0) {
			return false;
		}

		if (seatStatus.indexOf("CLASS NOT EXIST") >= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Greys all seven day labels so the next setupRunDays call leaves only running days coloured.
	 */
	private void resetDayColors()
	{
		day0View.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		day1View.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		day2View.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		day3View.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		day4View.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		day5View.setTextColor(getResources().getColor(R.color.train_day_not_avl));
		day6View.setTextColor(getResources().getColor(R.color.train_day_not_avl));
	}

	/**
	 * Rebuilds selectableDays from dayNames, mapping "Sun" to "Sat" onto the Calendar constants
	 * and colouring the matching labels. The list is cleared first, so days from an earlier train
	 * or origin do not carry over.
	 */
	private void setupRunDays()
	{
		if (selectableDays == null)
		{
			selectableDays = new ArrayList<Integer>();
		}
		else
		{
			selectableDays.clear();
		}

		// Decode binary format date masks which
		// reflect days of running of the train.
		String binDays = train.getBinDays();
		if (StringUtils.isNotEmpty(train.getBinDays()) && !binDays.equalsIgnoreCase("1111111") && train.getDay() != 1)
		{
			AppUtils.rotateChars(binDays.toCharArray(), train.getDay() - 1);
			// When the train's day value is above 1, dayNames is replaced by the run days shifted
			// by day − 1. For example, day 3 shifts by two.
			if (train.getDays() != null && train.getDay() > 1)
			{
				dayNames = AppUtils.shiftWeekDays(train.getDays(), train.getDay() - 1);
			}
		}

		// With dayNames null, selectableDays stays empty and no label is coloured.
		if (dayNames != null)
		{
			if (dayNames.contains("Sun"))
			{
				selectableDays.add(Calendar.SUNDAY);
				day0View.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
			}
			if (dayNames.contains("Mon"))
			{
				selectableDays.add(Calendar.MONDAY);
				day1View.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
			}
			if (dayNames.contains("Tue"))
			{
				selectableDays.add(Calendar.TUESDAY);
				day2View.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
			}
			if (dayNames.contains("Wed"))
			{
				selectableDays.add(Calendar.WEDNESDAY);
				day3View.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
			}
			if (dayNames.contains("Thu"))
			{
				selectableDays.add(Calendar.THURSDAY);
				day4View.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
			}
			if (dayNames.contains("Fri"))
			{
				selectableDays.add(Calendar.FRIDAY);
				day5View.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
			}
			if (dayNames.contains("Sat"))
			{
				selectableDays.add(Calendar.SATURDAY);
				day6View.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
			}
		}
	}

	/**
	 * Called by TrainDatePickerFragment and by the next and previous handlers. It stores the
	 * date's fields and updates the field text without fetching. A null date changes nothing.
	 */
	@Override
	public void onDateSelected(Date date)
	{
		if (date != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			selectedYear = calendar.get(Calendar.YEAR);
			selectedMonth = calendar.get(Calendar.MONTH);
			selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
			Date selectedDate = AppUtils.parseDate("dd-MM-yyyy", selectedDay
				+ "-"
				+ (selectedMonth + 1)
				+ "-" + selectedYear + " ");
			dateEditText.setText(AppUtils.formatDate(selectedDate, "E, dd MMM yy"));
			this.selectedDate = selectedDate;
		}
	}

	/**
	 * Raw AsyncTask that runs the live fetch off the UI thread and renders the result on it. Any
	 * exception from the service is printed and becomes a null result, which showResults handles
	 * like an empty one.
	 */
	public final class AvailabilityTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			// execute got a String[] as its varargs array, so params really is a String[] and the
			// cast works.
			return fetchAvailability((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			showResults((AvailabilityResponse) result);
		}

		protected AvailabilityResponse fetchAvailability(String... params)
		{
			AvailabilityResponse retval;
			try
			{
				retval = TrainAvailabilityService.fetchAvailability(params[0],
					params[1], params[2], params[3], params[4], params[5], params[6]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				retval = null;
			}

			return retval;
		}

		/**
		 * A null result, or a list with at most one entry (the header only), means no dates were
		 * returned. The code clears navigation state and checks whether the train runs on the
		 * chosen weekday. If it does not, a banner is shown. If it does, the cached availability
		 * is loaded. Otherwise it shows the table, wires next and previous, and saves prediction
		 * records.
		 */
		protected void showResults(AvailabilityResponse result)
		{
			// The progress dialog is dismissed first, so it goes away on every path.
			dismissProgress();

			if (result == null || result.getTrainAvlList() == null
				|| result.getTrainAvlList()
					.size() <= 1)
			{
				resultsShown = false;
				prevAvailable = false;
				nextAvailable = false;
				nextDate = null;
				prevDate = null;

				nextPrevLayout.setVisibility(View.GONE);

				// error handling
				Date selectedDate = AppUtils
					.parseDate("E, dd MMM yy", dateEditText
						.getText()
						.toString());
				TrainAvailabilityActivity.this.selectedDate = selectedDate;

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedDate);

				boolean didAddBanner = false;

				int dow = calendar.get(Calendar.DAY_OF_WEEK);

				if (StringUtils.isNotEmpty(train.getBinDays()))
				{
					String binDays = train.getBinDays();
					// An all-ones mask is left unchanged, because rotating it gives the same
					// string. A train whose day value is 1 needs no shift either.
					if (!binDays.equalsIgnoreCase("1111111") && train.getDay() != 1)
					{
						binDays = AppUtils.rotateChars(binDays.toCharArray(),
							train.getDay() - 1);
					}

					int index = 0;
					// The mask is indexed Monday = 0 through Sunday = 6, unlike Calendar, which
					// starts at Sunday = 1. Example: a Sunday gives index 6.
					switch (dow)
					{
						case Calendar.SUNDAY:
							index = 6;
							break;
						case Calendar.MONDAY:
							index = 0;
							break;
						case Calendar.TUESDAY:
							index = 1;
							break;
						case Calendar.WEDNESDAY:
							index = 2;
							break;
						case Calendar.THURSDAY:
							index = 3;
							break;
						case Calendar.FRIDAY:
							index = 4;
							break;
						case Calendar.SATURDAY:
							index = 5;
							break;
					}

					if (binDays.charAt(index) == '0')
					{
						AppUtils.showErrorBanner(context,
							getString(R.string.train_run), 5,
							R.color.red);
						didAddBanner = true;
					}
				}
				else if (train.getDays() != null && !train.getDays()
					.contains(AppUtils.getShortWeekday(selectedDate)))
				{
					AppUtils.showErrorBanner(context,
						getString(R.string.train_run), 5, R.color.red);
					didAddBanner = true;
				}

				// The fallback runs only when no banner was shown, so a date the train does not
				// run on never reaches the cache.
				if (!didAddBanner)
				{
					loadAvailabilityFromLoader();
				}
			}
			else
			{
				showAvailabilityTable(result.getTrainAvlList());

				final TextView nextDaysAvl = (TextView) findViewById(R.id.next_days_avl);
				final TextView prevDaysAvl = (TextView) findViewById(R.id.prev_days_avl);
				resultsShown = true;
				availabilities = result.getTrainAvlList();
				prevAvailable = result.isPrevAvl();
				nextAvailable = result.isNextAvl();

				nextDate = result.getNextDate();
				prevDate = result.getPrevDate();

				nextDaysAvl.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getNextSixDaysAvl(v);
					}
				});
				prevDaysAvl.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getPrevDaysAvl(v);
					}
				});

				if (prevAvailable)
				{
					prevDaysAvl.setEnabled(true);
					prevDaysAvl.setTextColor(getResources().getColor(
						R.color.app_blue));
				}
				else
				{
					prevDaysAvl.setEnabled(false);
					prevDaysAvl.setTextColor(getResources().getColor(
						R.color.gray_dark));
				}

				if (nextAvailable)
				{
					nextDaysAvl.setEnabled(true);
					nextDaysAvl.setTextColor(getResources().getColor(
						R.color.app_blue));
				}
				else
				{
					nextDaysAvl.setEnabled(false);
					nextDaysAvl.setTextColor(getResources().getColor(
						R.color.gray_dark));
				}

				nextPrevLayout.setVisibility(View.VISIBLE);

				scrollView.post(new Runnable()
				{
					@Override
					public void run()
					{
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

				// Saves each returned date and class status for later prediction use.
				saveAvailabilityPredictions(result);
			}

			// Re-runs onPrepareOptionsMenu so the share item follows resultsShown.
			invalidateOptionsMenu();
		}
	}

	/**
	 * Jumps to the server's next date and fetches again, but only when the last response said a
	 * next page exists. A next date past today + 126 days is replaced by a date derived from that
	 * limit through AppUtils.addDuration. getAvailability still applies its own 120-day check.
	 */
	public void getNextSixDaysAvl(View view)
	{
		try
		{
			JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
				"click_next_6days",
				"train",
				train.getTrainNumber() + "_" + train.getBoard() + "_" + train.getDeBoard());
		}
		catch (Exception e)
		{
		}

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 126);

		if (nextAvailable)
		{
			Date date = AppUtils.parseDate("dd/MM/yyyy", nextDate);
			onDateSelected(date.after(cal.getTime()) ? AppUtils.addDuration(
				cal.getTime(), -1, 0, 0, 0, 0, 0) : date);
			getAvailability(view);
		}
	}

	/**
	 * Jumps to the server's previous date and fetches again, only when one exists. Dates before
	 * the start of today are raised to the start of today.
	 */
	public void getPrevDaysAvl(View view)
	{
		try
		{
			JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
				"click_prev_6days",
				"train",
				train.getTrainNumber() + "_" + train.getBoard() + "_" + train.getDeBoard());
		}
		catch (Exception e)
		{
		}

		if (prevAvailable)
		{
			Date date = AppUtils.parseDate("dd/MM/yyyy", prevDate);
			onDateSelected(date.before(AppUtils.getStartOfToday()) ? AppUtils.getStartOfToday() : date);
			getAvailability(view);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancel task before activity destroy
		if (availabilityTask != null)
		{
			// Cancelling stops onPostExecute from running, so showResults never touches views
			// after the activity is destroyed.
			availabilityTask.cancel(true);
		}
		dismissProgress();

		// interstitialAd is created in onCreate, so it is set here.
		interstitialAd.release();

		super.onDestroy();
	}

	/**
	 * Back first pops a fragment from the back stack, such as the date picker. Next it tries the
	 * interstitial, and it leaves the activity only when no ad was shown.
	 */
	@Override
	public void onBackPressed()
	{
		boolean interstitialShown = false;

		// Fragment back handling
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			getSupportFragmentManager().popBackStack();
			return;
		}

		if (interstitialAd != null)
		{
			interstitialShown = interstitialAd.show();
		}

		if (!interstitialShown)
		{
			super.onBackPressed();
		}
	}

	/**
	 * Asks the user which booking route to take for a table cell. onCtBook redirects through
	 * ClearTripHelper with the Play Store type and the bare class code. onIrctcBook opens
	 * WebViewActivity with the date, train number, boarding and alighting stations and the raw
	 * class label, then logs the redirect.
	 */
	private void showTrainRedirectDialog(final Context context, final String dateString, final Train train, final String trainClass)
	{
		ClearTripBookDialog newDialog = ClearTripBookDialog.newInstance();
		newDialog.setCallback(new ClearTripBookDialog.BookCallback() {
			@Override
			public void onCtBook() {
				// Table dates are parsed as "d-M-yyyy". parseDateOrNull gives null when the text
				// does not match.
				Date date = DateUtils.parseDateOrNull("d-M-yyyy", dateString);
				if (trainClass != null)
				{
					int idx = trainClass.indexOf("-");
					if (idx >= 0)
					{
						trainClass.substring(idx + 1).trim();
					}
				}
				ClearTripHelper.redirectToClearTrip(context, getStationCode((String) originSpinner.getSelectedItem()),
						getStationCode((String) destinationSpinner.getSelectedItem()), stripTrainPrefix(trainClass),
						date, TAG, ClearTripHelper.RedirectTypeEnum.PLAYSTORE.getType(), "TrainAvailabilityTable");
			}

			@Override
			public void onIrctcBook() {
				Intent intent = new Intent(context, WebViewActivity.class);
				if (dateString != null)
				{
					intent.putExtra("date", dateString);
				}
				// Each extra is added only when its value is non-null.
				if (train != null)
				{
					intent.putExtra("trainNumber", train.getTrainNumber());
					intent.putExtra("trainBoard", train.getBoard());
					intent.putExtra("trainEmbark", train.getDeBoard());
				}
				if (trainClass != null)
				{
					intent.putExtra("trainClass",	trainClass);
				}

				Date date = DateUtils.parseDateOrNull("d-M-yyyy", dateString);
				context.startActivity(intent);
				TrackingEvents.trackTrainRedirect(context, getStationCode((String) originSpinner.getSelectedItem()),
						getStationCode((String) destinationSpinner.getSelectedItem()), stripTrainPrefix(trainClass), date,
						TAG, ClearTripHelper.RedirectTypeEnum.IRCTC.getType(), "TrainAvailabilityTable");
			}

		});
		newDialog.show(getSupportFragmentManager(), ClearTripBookDialog.CANONICAL_NAME);
	}

	/**
	 * Same routing as openClearTripBottom, but the date comes from the clicked row's string and
	 * the class from the column header with its prefix removed. It is labelled
	 * "TrainAvailabilityTable" for tracking.
	 */
	private void openClearTripTable(final Context context, final String dateString, final Train train, final String trainClass) {
		final Date date = DateUtils.parseDateOrNull("d-M-yyyy", dateString);
		if (AppInfo.isAppInstalled(getApplicationContext(), "com.cleartrip.android")) {
			ClearTripHelper.redirectToClearTrip(context, getStationCode((String) originSpinner.getSelectedItem()),
					getStationCode((String) destinationSpinner.getSelectedItem()), stripTrainPrefix(trainClass),
					date, TAG, ClearTripHelper.RedirectTypeEnum.CLEARTRIPAPP.getType(), "TrainAvailabilityTable");
		} else {
			TrackingEvents.trackAppInstallPopup(context, getStationCode((String) originSpinner.getSelectedItem()),
					getStationCode((String) destinationSpinner.getSelectedItem()), stripTrainPrefix(trainClass), date, TAG,
					"TrainAvailabilityTable");
			ClearTripDownloadDialog dialog = ClearTripDownloadDialog.newInstance();
			dialog.setListener(new ClearTripDownloadDialog.DownloadListener() {
				@Override
				public void onDownload() {
					ClearTripHelper.redirectToClearTrip(context, getStationCode((String) originSpinner.getSelectedItem()),
							getStationCode((String) destinationSpinner.getSelectedItem()), stripTrainPrefix(trainClass),
							date, TAG, ClearTripHelper.RedirectTypeEnum.PLAYSTORE.getType(), "TrainAvailabilityTable");
				}
			});
			dialog.show(getSupportFragmentManager(), ClearTripDownloadDialog.CANONICAL_NAME);
		}
	}

	/**
	 * Makes a table cell bookable only when isAvailable accepts its status. With both flags on,
	 * the click opens the choice dialog. With only cleartripEnabled on, it goes straight to
	 * openClearTripTable. Otherwise an IrctcLauncher handles it, and origin and destination are
	 * used only on that route.
	 */
	private void bindAvailabilityClick(TextView view,
		final String origin, final String destination, final String date,
		String availability, final String trainClass)
	{
		if (isAvailable(availability))
		{
			if (cleartripEnabled) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (irctcEnabled) {
							showTrainRedirectDialog(context, date, train, trainClass);
						} else {
							openClearTripTable(context, date, train, trainClass);
						}
					}
				});
			} else {
				view.setOnClickListener(new IrctcLauncher(context, origin, destination, date, train, trainClass, TAG, "TrainAvailabilityTable"));
			}
		}
		else
		{
			// Cells are found by id and reused on every search, so the old listener must be
			// removed or a cell that became unavailable would stay bookable.
			view.setOnClickListener(null);
			view.setClickable(false);
		}
	}

	/**
	 * Returns the text after the first "-", trimmed, so "X - Y" becomes "Y". Null is returned as
	 * is, and text without a dash comes back unchanged.
	 */
	private String stripTrainPrefix(String trainClass)
	{
		if (trainClass != null)
		{
			int idx = trainClass.indexOf("-");
			if (idx >= 0)
			{
				trainClass = trainClass.substring(idx + 1).trim();
			}
		}
		return trainClass;
	}

	/**
	 * Entry 0 gives the class codes, taken from the text after "-" in each header label. Each
	 * later entry adds one record per class, with the response's quota, train and station codes,
	 * prediction 0.0, the seat status and the date reformatted from "dd-MM-yyyy" to "ddMMyyyy".
	 * Example: four date rows and two classes give eight records. Any exception drops the whole
	 * batch, because the save runs only after the loop.
	 */
	private void saveAvailabilityPredictions(AvailabilityResponse availabilityResponse)
	{
		String firstResultClassCode = "";
		String secondResultClassCode = "";
		Date journeyDate;
		List<AvailabilityPredictionData> predictionDatas = new ArrayList<>();
		try
		{
			List<Availability> availabilities = availabilityResponse.getTrainAvlList();

			int size = availabilities.size();
			for (int i=0; i<size; i++)
			{
				Availability availability = availabilities.get(i);
				if (i == 0)
				{
					firstResultClassCode = availability.getC1Avl().split("-")[1].trim();
					if (StringUtils.isNotEmpty(availability.getC2Avl()))
					{
						secondResultClassCode = availability.getC2Avl().split("-")[1].trim();
					}
				}
				else
				{
					journeyDate = DateUtils.parseDateOrNull("dd-MM-yyyy", availability.getDate());
					AvailabilityPredictionData classAvailabilityPredictionData = new AvailabilityPredictionData();
					classAvailabilityPredictionData.setQuota(availabilityResponse.getQuota());
					classAvailabilityPredictionData.setTrainNumber(availabilityResponse.getTrainNumber());
					classAvailabilityPredictionData.setBookingClass(firstResultClassCode);
					classAvailabilityPredictionData.setOriginCode(availabilityResponse.getSrcCode());
					classAvailabilityPredictionData.setDestinationCode(availabilityResponse.getDestCode());
					classAvailabilityPredictionData.setPrediction(0.0);
					classAvailabilityPredictionData.setSeatStatus(availability.getC1Avl());
					classAvailabilityPredictionData.setTravelDate(DateUtils.formatDate(journeyDate, "ddMMyyyy"));
					predictionDatas.add(classAvailabilityPredictionData);

					if (StringUtils.isNotEmpty(secondResultClassCode))
					{
						AvailabilityPredictionData classTwoAvailabilityPredictionData = new AvailabilityPredictionData();
						classTwoAvailabilityPredictionData.setQuota(availabilityResponse.getQuota());
						classTwoAvailabilityPredictionData.setTrainNumber(availabilityResponse.getTrainNumber());
						classTwoAvailabilityPredictionData.setBookingClass(secondResultClassCode);
						classTwoAvailabilityPredictionData.setOriginCode(availabilityResponse.getSrcCode());
						classTwoAvailabilityPredictionData.setDestinationCode(availabilityResponse.getDestCode());
						classTwoAvailabilityPredictionData.setPrediction(0.0);
						classTwoAvailabilityPredictionData.setSeatStatus(availability.getC2Avl());
						classTwoAvailabilityPredictionData.setTravelDate(DateUtils.formatDate(journeyDate, "ddMMyyyy"));
						predictionDatas.add(classTwoAvailabilityPredictionData);
					}
				}
			}

			// The background save starts only when at least one record was built.
			if (!predictionDatas.isEmpty())
			{
				new SavePredictionDataTask(predictionDatas).execute(new Void[0]);
			}

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Dismisses the shared dialog when there is one, swallowing any exception from dismiss. It
	 * always sets the field to null afterwards, so later checks see no dialog.
	 */
	private void dismissProgress()
	{
		if (progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (final Exception e)
			{
				// no op
			}
			progressDialog = null;
		}
	}
}
