/*
 * Shows one train booking and keeps it current: the trip passed in through the arguments is drawn
 * into header, timing, wifi, cancellation and per-passenger sections, then loaders refresh it from
 * the network, fetch confirmation chances for unconfirmed bookings and look up a cover image id
 * for the destination station. mTrip is the shared state: the refresh loader replaces it and
 * redraws the screen, while menu actions read it to share, soft-delete, toggle notifications or
 * set a station alarm through StationAlarmHelper. Events the fragment does not handle itself go to
 * the host through Callbacks, and trip changes are announced with a local broadcast. onCreate must
 * run before onCreateView, because it reads the trip and builds the refresh action view that the
 * loaders animate.
 */
package com.jalrono.mypnrlib.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.lib.components.promotion.ads.NativeAdFragment;
import com.jalrono.lib.components.promotion.ads.NativeAdLoader;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.LineSeparator;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.helper.StationAlarmHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.loader.UpdateTripLoader;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.mypnrlib.pnrprediction.loader.PnrPredictionLoader;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequest;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionResponse;
import com.jalrono.mypnrlib.pnrprediction.util.PnrPredictionHelper;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class TrainPnrDetailFragment extends Fragment
{

	/**
	 * Simple class name here, fully qualified name in TAG2, for callers that need one or the other
	 * as a tag.
	 */
	public static final String	TAG								= TrainPnrDetailFragment.class.getSimpleName();
	public static final String	TAG2							= TrainPnrDetailFragment.class.getCanonicalName();
	/**
	 * Age after which a stored status counts as stale when the screen opens: 15 × 60 × 1000 =
	 * 900,000 ms.
	 */
	private static final long	FIFTEEN_MINUTES_MILLIS			= 15L * 60 * 1000;

	/**
	 * Argument key under which newInstance stores the trip and onCreate reads it back.
	 */
	public static final String	TRIP_INFO						= "com.jalrono.mypnr.TRIP";

	public static final String	KEY_STATION_CODE				= "KEY_STATION_CODE";

	/**
	 * Each loader uses its own id in this fragment's LoaderManager, so restarting one (for example
	 * a manual refresh) never replaces the prediction or cover image loader.
	 */
	private static final int	ID_LOADER_UPDATE_TRIP			= 1;
	private static final int	ID_LOADER_PNR_PREDICTION		= 2;
	private static final int	ID_LOADER_TRAIN_COVER_IMAGE		= 3;
	public static final int		ID_LOADER_LAT_LNG				= 4;

	/**
	 * Bundle keys for the arguments handed to each loader's onCreateLoader.
	 */
	private static final String	KEY_TRIP						= "KEY_TRIP";
	private static final String	KEY_PNR_PREDICTION_REQUEST		= "KEY_PNR_PREDICTION_REQUEST";
	private static final String	KEY_RAILWAY_CODE				= "KEY_RAILWAY_CODE";

	/**
	 * Menu ids are also passed as the order argument to menu.add, so the items are ordered by
	 * these numbers: alarm items first, delete last.
	 */
	private static final int	ID_MENU_STATION_ALARM_OFF		= 100;
	private static final int	ID_MENU_STATION_ALARM_ON		= 101;
	private static final int	ID_MENU_REFRESH					= 102;
	private static final int	ID_MENU_SHOW_SMS				= 103;
	private static final int	ID_MENU_SHARE					= 104;
	private static final int	ID_MENU_NOTIFICATION_ENABLED	= 105;
	private static final int	ID_MENU_DELETE					= 106;

	private LinearLayout		passengerListContainer;
	private TextView			mTripTrainNo;
	private TextView			mTripTrainName;
	private TextView			tvFare;
	private TextView			mTripSrc;
	private TextView			mTripDest;
	private TextView			mTripDepart;
	private TextView			tvDepartPlatform;
	private TextView			mTripDelay;
	private TextView			mTripArrive;
	private TextView			tvArrivePlatform;
	private TextView			tvWifiDetails;
	private TextView			mTripChartStatus;
	private TextView			mLastChecked;
	private TextView			coachPositionLbl;
	private TextView			serailNoLbl;
	private TextView			currentStatusLbl;
	private TextView			bookingStatusLbl;
	private TextView			mTripTrainOriginStnCode;
	private TextView			mTripTrainDstStnCode;
	private TextView			srcStnDate;
	private TextView			destnStnDate;
	private TextView			mTripClass;
	private TextView			mBoardingCity;
	private TextView			mDeboardingCity;
	private TextView			tvSeeTrends;
	private ImageView			mTrainIcon;

	private Callbacks			callbacks;
	private TrainItinerary		mTrip;
	private View				refreshActionItem;
	private StationAlarmHelper	stationAlarmHelper;
	private ProgressDialog		progressDialog;

	/**
	 * Colours and fills the prediction line of each passenger row. Rows and responses are paired
	 * by position: child i of passengerListContainer takes response i, so the response list has to
	 * follow the same passenger order that renderPassengerDetails used to build the rows.
	 */
	private LoaderManager.LoaderCallbacks<ArrayList<PnrPredictionResponse>> pnrPredictionResponseLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<PnrPredictionResponse>>()
																									{

																										@Override
																										public Loader<ArrayList<PnrPredictionResponse>> onCreateLoader(int id,
																																										Bundle bundle)
																										{

																											PnrPredictionRequest request = (PnrPredictionRequest) bundle.getSerializable(KEY_PNR_PREDICTION_REQUEST);
																											return new PnrPredictionLoader(getActivity(), request);

																										}

																										@Override
																										public void onLoadFinished(Loader<ArrayList<PnrPredictionResponse>> loader,
																																	ArrayList<PnrPredictionResponse> responseList)
																										{

																											if (responseList != null)
																											{
																												for (int i = 0; i < passengerListContainer.getChildCount(); i++)
																												{
																													// A response marked as an error leaves that row's
																													// prediction view untouched, so it keeps whatever
																													// visibility the row layout gives it.
																													if (!responseList.get(i).isError())
																													{
																														TextView tvPnrPrediction = (TextView) passengerListContainer.getChildAt(i).findViewById(R.id.tv_jalrono_predicion);
																														tvPnrPrediction.setVisibility(View.VISIBLE);
																														// Thresholds are strict: a chance of 0.85 is green,
																														// 0.70 is orange, and exactly 0.60 falls through to
																														// red.
																														if (responseList.get(i).getConfirmationChance() > 0.80)
																														{
																															tvPnrPrediction.setTextColor(getActivity().getResources()
																																	.getColor(R.color.pnr_pred_green));
																														}
																														else if (responseList.get(i).getConfirmationChance() > 0.60)
																														{
																															tvPnrPrediction.setTextColor(getActivity().getResources()
																																	.getColor(R.color.pnr_pred_orange));
																														}
																														else
																														{
																															tvPnrPrediction.setTextColor(getActivity().getResources()
																																	.getColor(R.color.pnr_pred_red));
																														}

																														// The text is only replaced when the response
																														// carries a message; otherwise the view is shown and
																														// coloured with its layout text.
																														if (StringUtils.isNotEmpty(responseList.get(i).getMessageText()))
																														{
																															tvPnrPrediction.setText(String.format(getString(R.string.confirm_chances),
																																																	responseList.get(i).getMessageText()));
																														}
																													}
																												}
																											}
																										}

																										@Override
																										public void onLoaderReset(Loader<ArrayList<PnrPredictionResponse>> loader)
																										{

																										}

																									};

	/**
	 * Drives the status refresh. onCreateLoader starts the spinning refresh icon and
	 * onLoadFinished stops it, so every started update leaves the icon still again when it ends.
	 */
	private LoaderManager.LoaderCallbacks<TrainItinerary>			loaderCallbacks					= new LoaderManager.LoaderCallbacks<TrainItinerary>()
																									{

																										@Override
																										public Loader<TrainItinerary> onCreateLoader(int id, Bundle args)
																										{

																											Animation rotate = AnimationUtils.loadAnimation(getActivity(),
																																							R.anim.anim_action_refresh);
																											refreshActionItem.findViewById(R.id.imageView).startAnimation(rotate);
																											// The trip travels through the Bundle rather than
																											// being read from mTrip, so the loader works on the
																											// value that was current when the refresh began.
																											TrainItinerary tripItinerary = (TrainItinerary) args.getSerializable(KEY_TRIP);
																											return new UpdateTripLoader(getActivity(), tripItinerary);
																										}

																										@Override
																										public void onLoadFinished(Loader<TrainItinerary> loader,
																																	TrainItinerary trip)
																										{

																											// Nothing is drawn once the host activity is
																											// closing.
																											if (!getActivity().isFinishing())
																											{
																												refreshActionItem.findViewById(R.id.imageView).clearAnimation();
																												// A null result means the update failed; mTrip is
																												// kept and only the last-checked text and an error
																												// toast change.
																												if (trip != null)
																												{
																													mTrip = trip;
																													renderTripDetails(getView(), trip);

																													// Other screens listening for this action can reload
																													// their trip lists after a successful refresh.
																													Intent intent = new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED");
																													LocalBroadcastManager.getInstance(getActivity())
																															.sendBroadcast(intent);

																												}
																												else
																												{
																													// Undoes the "checking status" text set when the
																													// refresh started, showing the previous sync age as
																													// relative text when there is one.
																													if (mTrip.getLastUpdated() != null)
																													{
																														mLastChecked.setText((new PrettyTime()).format(mTrip.getLastUpdated()));
																													}
																													else
																													{
																														mLastChecked.setText(R.string.pnr_unable_to_check);
																													}

																													// The window wraps past midnight, from 23:30 to
																													// 00:30; inside it a different error message is
																													// shown than at other times.
																													if (DateUtils.isTimeBetween("23:30:00", "00:30:00"))
																													{
																														SuperToast.create(getActivity(), getResources().getString(R.string.error_irctc_check), 3500).show();
																													}
																													else
																													{
																														SuperToast.create(getActivity(), getResources().getString(R.string.error_pnr_status), 3500).show();
																													}
																												}
																											}

																										}

																										@Override
																										public void onLoaderReset(Loader<TrainItinerary> loader)
																										{

																										}
																									};

	/**
	 * Looks up a cover image id for a station and hands it to the host.
	 */
	LoaderManager.LoaderCallbacks<String>							trainCoverImageCallback			= new LoaderManager.LoaderCallbacks<String>()
																									{

																										@Override
																										public Loader<String> onCreateLoader(int loaderId,
																																				Bundle args)
																										{

																											// Only the cover image id is served; any other id
																											// gets no loader.
																											if (loaderId == ID_LOADER_TRAIN_COVER_IMAGE)
																											{
																												String railwayStationCode = args.getString(KEY_RAILWAY_CODE);
																												return new TrainCoverImageLoader(getActivity(),
																																				railwayStationCode);
																											}
																											return null;
																										}

																										@Override
																										public void onLoadFinished(Loader<String> loader,
																																	String coverImageOid)
																										{

																											// The id may be null when the lookup failed; the
																											// host receives it either way, as long as one is
																											// registered.
																											if (callbacks != null)
																											{
																												callbacks.onCoverImageOidLoaded(coverImageOid);
																											}
																										}

																										@Override
																										public void onLoaderReset(Loader<String> loader)
																										{

																										}
																									};

	/**
	 * Public no-argument constructor the framework needs to re-create the fragment; callers should
	 * use newInstance so the trip argument is present.
	 */
	public TrainPnrDetailFragment()
	{

		super();
	}

	/**
	 * The trip is stored as a Serializable argument, so it survives re-creation and is read back
	 * in onCreate.
	 */
	public static TrainPnrDetailFragment newInstance(TrainItinerary trip)
	{
		TrainPnrDetailFragment fragment = new TrainPnrDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(TRIP_INFO, trip);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Does nothing until a trip has been set.
	 */
	public void sharePNR(Context context)
	{

		if (mTrip != null)
		{
			shareStatus(context, mTrip);
		}
	}

	/**
	 * Builds a plain-text summary of the trip, opens the share chooser with it, records a tracking
	 * event and sends the trip to the backend on a background thread. It is static so that other
	 * screens can share a trip without this fragment.
	 */
	public static void shareStatus(final Context context, TrainItinerary trip)
	{

		StringBuilder textToShare = new StringBuilder();
		textToShare.append("PNR " + trip.getPnr());
		textToShare.append(LineSeparator.SEPARATOR);
		textToShare.append(trip.getTrainNumber() + " " + trip.getTrainName());
		textToShare.append(LineSeparator.SEPARATOR);
		textToShare.append(trip.getBoardingStationName() + " (" + trip.getBoardingStationCode() + ")"
				+ " - " + trip.getDeboardingStationName() + " (" + trip.getDeboardingStationCode() + ")");
		textToShare.append(LineSeparator.SEPARATOR);
		textToShare.append(LineSeparator.SEPARATOR);
		// Departure and arrival lines are left out when their time is unknown, and the times are
		// formatted in the Asia/Kolkata zone, for example "05 March 14:30".
		if (trip.getScheduledBoardTime() != null)
		{
			textToShare.append("Depart: " + DateUtils.formatDate(trip.getScheduledBoardTime(), "dd MMMM HH:mm", "Asia/Kolkata"));
			textToShare.append(LineSeparator.SEPARATOR);
		}
		if (trip.getScheduledDeboardTime() != null)
		{
			textToShare.append("Arrive: " + DateUtils.formatDate(trip.getScheduledDeboardTime(), "dd MMMM HH:mm", "Asia/Kolkata"));
			textToShare.append(LineSeparator.SEPARATOR);
		}
		textToShare.append(LineSeparator.SEPARATOR);
		List<TrainPax> passengers = new ArrayList<>(trip.getPassengers());
		for (int i = 0; i < passengers.size(); i++)
		{
			TrainPax passenger = passengers.get(i);
			// Numbering starts at 1. A passenger with seat "B2 14" and status "CNF" becomes "PAX1:
			// B2 14 -> CNF"; with no seat, only the status follows the colon.
			textToShare.append("PAX" + (i + 1) + ": ");
			if (StringUtils.isNotEmpty(passenger.getSeat()))
			{
				textToShare.append(passenger.getSeat());
			}
			if (StringUtils.isNotEmpty(passenger.getStatus()))
			{
				if (StringUtils.isNotEmpty(passenger.getSeat()))
				{
					textToShare.append(" -> ");
				}
				textToShare.append(passenger.getStatus());
			}
			textToShare.append(LineSeparator.SEPARATOR);
		}
		textToShare.append(LineSeparator.SEPARATOR);
		textToShare.append("More Info: " + MyPNRLibUtils.getTrainTripShareUrl(trip.getPnr()));
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// The subject names the trip's embark city, or the arrival station name when that city is
		// empty.
		String subject = "Trip to ";
		if (StringUtils.isNotEmpty(trip.getTrainEmbarkCity()))
		{
			subject += trip.getTrainEmbarkCity();
		}
		else
		{
			subject += trip.getArriveStationName();
		}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare.toString());
		// When no app can take the share intent the exception is swallowed; tracking and backend
		// sync below still run.
		try
		{
			context.startActivity(Intent.createChooser(shareIntent, "Share via"));
		}
		catch (ActivityNotFoundException ex)
		{
		}

		JalronoTracker.getInstance().trackEvent(context, context.getClass().getSimpleName(), "share_train_pnr", "trip", trip.getPnr());

		// The sync call runs off the main thread with the context passed in, and its result is
		// ignored.
		new AsyncTask<TrainItinerary, Void, Void>() {
			@Override
			protected Void doInBackground(TrainItinerary... params)
			{
				// Sending Shared Trips to BackEnd
				new TripSyncHelper(context).sendTrip(params[0]);
				return null;
			}
		}.execute(trip);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Built here, before onCreateView, because the refresh loader callbacks and
		// onCreateOptionsMenu both use this view; clicking it triggers refreshStatus.
		refreshActionItem = LayoutInflater.from(getActivity()).inflate(R.layout.action_refresh, null);
		refreshActionItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				refreshStatus();
			}
		});
		// Requires the TRIP_INFO argument from newInstance; without it getArguments() returns null
		// and this line fails.
		mTrip = (TrainItinerary) getArguments().getSerializable(TRIP_INFO);
		stationAlarmHelper = new StationAlarmHelper(getActivity(), mTrip);
		// Each outcome of the alarm helper shows a toast; enabling and errors also close the
		// progress dialog opened when the user confirmed the alarm dialog.
		stationAlarmHelper.setCallbacks(new StationAlarmHelper.Callbacks() {
			@Override
			public void onStationAlarmEnabled()
			{
				SuperToast.create(getActivity(),
								String.format(getResources().getString(R.string.alarm_set_for),
												mTrip.getDeboardingStationName()),
								2750,
								Style.getStyle(2,
												SuperToast.Animations.FLYIN)).show();
				JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "train_alarm_created");
				hideProgressDialog();
				// Menu is rebuilt so onPrepareOptionsMenu can swap which alarm item is visible.
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onStationAlarmDisabled()
			{
				SuperToast.create(getActivity(), getResources().getString(R.string.alarm_off), 2750,
								Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onError()
			{
				// An error shows the same alarm-off message as disabling, then closes the progress
				// dialog.
				SuperToast.create(getActivity(), getResources().getString(R.string.alarm_off), 2750,
								Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
				hideProgressDialog();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Without this the menu callbacks below are never called for this fragment.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.pnr_fragment_train_pnr_detail, null);
		findAllViewsById(view);
		renderTripDetails(view, mTrip);
		// An automatic refresh only runs for an active trip that is not cancelled and whose chart
		// is not yet prepared.
		if (!mTrip.isCanceled() && mTrip.isActive() && !mTrip.isChartPrepared())
		{
			// Refreshes when the trip was never synced or the last sync is older than 15 minutes:
			// synced 20 minutes ago gives 1,200,000 ms, above 900,000, so a load starts.
			if (mTrip.getLastUpdated() == null || (mTrip.getLastUpdated() != null && (System.currentTimeMillis() - mTrip.getLastUpdated().getTime() > FIFTEEN_MINUTES_MILLIS)))
			{
				mLastChecked.setText(R.string.checking_status);
				Bundle args = new Bundle();
				args.putSerializable(KEY_TRIP, mTrip);

				// forceLoad starts the load at once; restartLoader replaces any earlier update
				// loader.
				getLoaderManager().restartLoader(ID_LOADER_UPDATE_TRIP, args, loaderCallbacks).forceLoad();

			}
		}
		Bundle args = new Bundle();
		// The cover image is requested on every view creation, keyed by the deboarding station
		// code.
		args.putString(KEY_RAILWAY_CODE, mTrip.getDeboardingStationCode());
		getLoaderManager().restartLoader(ID_LOADER_TRAIN_COVER_IMAGE, args, trainCoverImageCallback).forceLoad();

		getActivity().supportInvalidateOptionsMenu();

		// An ad is placed only when an ad unit id is configured for the hosting activity's simple
		// class name.
		String adUnitId = NativeAdLoader.getAdUnitId(getActivity().getClass().getSimpleName());

		// Check if ad unit has been set for tracking this activity
		if (null != adUnitId)
		{
			NativeAdFragment nativeAdFragment = NativeAdFragment.newInstance(adUnitId);
			getChildFragmentManager()
										.beginTransaction()
										.replace(R.id.fl_native_ad_container, nativeAdFragment, NativeAdFragment.CANONICAL_NAME)
										.commit();
		}

		// Runs after renderTripDetails so the trends link reflects the passengers just drawn.
		showTrends();
		return view;
	}

	/**
	 * Stores the notification flag on mTrip and writes the row; on an SQLException the stack trace
	 * is printed and the in-memory flag keeps the new value.
	 */
	private void updateTripNotification(boolean isChecked)
	{

		mTrip.setNotify(isChecked);

		try
		{
			OrmDatabaseHelper.getInstance(getActivity()).getTrainItineraryDao().update(mTrip);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Shows the trends link only when the chosen passenger is waitlisted or RAC, and hides it for
	 * cancelled trips.
	 */
	private void showTrends()
	{

		if (!mTrip.isCanceled())
		{
			List<TrainPax> passengers = new ArrayList<>(mTrip.getPassengers());

			TrainPax selectedPax = null;

			// Walks the list from the last passenger back to the first and takes the first whose
			// status is not CAN.
			for (int index = passengers.size(); index > 0; index--)
			{
				if (PNRStatusEnum.getStatus(passengers.get(index - 1).getStatus()) != PNRStatusEnum.CAN)
				{
					selectedPax = passengers.get(index - 1);
					break;
				}
			}

			// When every passenger is cancelled, the first passenger is used.
			if (null == selectedPax)
			{
				selectedPax = passengers.get(0);
			}

			// PNR Status should be either WL or RAC for trends
			if ((PNRStatusEnum.getStatus(selectedPax.getStatus()) == PNRStatusEnum.RAC)
					|| (PNRStatusEnum.getStatus(selectedPax.getStatus()) == PNRStatusEnum.WL))
			{
				tvSeeTrends.setVisibility(View.VISIBLE);
				// Final copy so the click listener can capture the selected passenger.
				final TrainPax finalSelectedPax = selectedPax;
				tvSeeTrends.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{

						if (callbacks != null)
						{
							callbacks.onTrendsClick(mTrip, finalSelectedPax);
						}
					}
				});
			}
			else
			{
				tvSeeTrends.setVisibility(View.GONE);
			}
		}
		else
		{
			tvSeeTrends.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the view fields and applies fonts; must run before renderTripDetails, which writes
	 * into these fields.
	 */
	private void findAllViewsById(View view)
	{

		passengerListContainer = (LinearLayout) view.findViewById(R.id.passenger_list_container);
		mTripTrainName = (TextView) view.findViewById(R.id.train_name);
		mTripTrainNo = (TextView) view.findViewById(R.id.train_no);
		tvFare = (TextView) view.findViewById(R.id.tv_fare);
		mTripSrc = (TextView) view.findViewById(R.id.source_stn);
		mTripDest = (TextView) view.findViewById(R.id.destination_stn);
		mTripDepart = (TextView) view.findViewById(R.id.departText);
		tvDepartPlatform = (TextView) view.findViewById(R.id.tv_depart_platform);
		mTripDelay = (TextView) view.findViewById(R.id.delayTime);
		tvSeeTrends = (TextView) view.findViewById(R.id.tv_see_trends);
		mTripArrive = (TextView) view.findViewById(R.id.arriveText);
		tvArrivePlatform = (TextView) view.findViewById(R.id.tv_arrive_platform);
		tvWifiDetails = (TextView) view.findViewById(R.id.tv_wifi_details);
		mTripChartStatus = (TextView) view.findViewById(R.id.chartStatus);
		mLastChecked = (TextView) view.findViewById(R.id.last_checked);
		serailNoLbl = (TextView) view.findViewById(R.id.serial_no_lbl);
		currentStatusLbl = (TextView) view.findViewById(R.id.booking_status_lbl);
		bookingStatusLbl = (TextView) view.findViewById(R.id.current_status_lbl);
		coachPositionLbl = (TextView) view.findViewById(R.id.coach_position_lbl);
		mTripTrainOriginStnCode = (TextView) view.findViewById(R.id.tv_trip_train_org_code);
		mTripTrainDstStnCode = (TextView) view.findViewById(R.id.tv_trip_train_dst_code);
		srcStnDate = (TextView) view.findViewById(R.id.departDate);
		destnStnDate = (TextView) view.findViewById(R.id.arriveDate);
		mTripClass = (TextView) view.findViewById(R.id.tv_pnr_train_class);
		mBoardingCity = (TextView) view.findViewById(R.id.tv_pnr_train_origin);
		mDeboardingCity = (TextView) view.findViewById(R.id.tv_pnr_train_dst);
		mTrainIcon = (ImageView) view.findViewById(R.id.iv_train_icon);

		addCustomFonts(view);
	}

	/**
	 * Values use the value typeface and labels use the label typeface, both from FontUtils.
	 */
	private void addCustomFonts(final View view)
	{

		mTripTrainNo.setTypeface(FontUtils.getValueTypeface());
		mTripSrc.setTypeface(FontUtils.getValueTypeface());
		mTripDest.setTypeface(FontUtils.getValueTypeface());
		mTripDepart.setTypeface(FontUtils.getValueTypeface());
		mTripArrive.setTypeface(FontUtils.getValueTypeface());
		mTripClass.setTypeface(FontUtils.getValueTypeface());
		mTripChartStatus.setTypeface(FontUtils.getValueTypeface());
		mTripDelay.setTypeface(FontUtils.getValueTypeface());

		mLastChecked.setTypeface(FontUtils.getLabelTypeface());
		serailNoLbl.setTypeface(FontUtils.getLabelTypeface());
		currentStatusLbl.setTypeface(FontUtils.getLabelTypeface());
		bookingStatusLbl.setTypeface(FontUtils.getLabelTypeface());
		coachPositionLbl.setTypeface(FontUtils.getLabelTypeface());
		mTripTrainOriginStnCode.setTypeface(FontUtils.getLabelTypeface());
		mTripTrainDstStnCode.setTypeface(FontUtils.getLabelTypeface());
		srcStnDate.setTypeface(FontUtils.getValueTypeface());
		destnStnDate.setTypeface(FontUtils.getValueTypeface());
		mBoardingCity.setTypeface(FontUtils.getValueTypeface());
		mDeboardingCity.setTypeface(FontUtils.getValueTypeface());

		TextView tvDeparture = (TextView) view.findViewById(R.id.tv_trip_train_depart_lbl);
		tvDeparture.setTypeface(FontUtils.getLabelTypeface());

		TextView tvArrival = (TextView) view.findViewById(R.id.tv_trip_train_arrive_lbl);
		tvArrival.setTypeface(FontUtils.getLabelTypeface());

	}

	/**
	 * Fills the screen from a trip; called from onCreateView and after each successful refresh.
	 * Most fields are only written when the value is non-null, so on a refresh a missing value
	 * keeps the earlier text. It also rebuilds passenger rows and starts the prediction fetch.
	 */
	private void renderTripDetails(View view, final TrainItinerary trip)
	{

		if (null != trip.getBoardingStationCode())
		{
			mTripTrainOriginStnCode.setText(trip.getBoardingStationCode());
		}

		if (null != trip.getDeboardingStationCode())
		{
			mTripTrainDstStnCode.setText(trip.getDeboardingStationCode());
		}

		if (trip.getTrainBoardCity() != null)
		{
			mBoardingCity.setText(trip.getTrainBoardCity());
		}

		if (trip.getTrainEmbarkCity() != null)
		{
			mDeboardingCity.setText(trip.getTrainEmbarkCity());
		}

		if (trip.getTrainNumber() != null)
		{
			mTripTrainNo.setText(trip.getTrainNumber());
		}

		if (trip.getTrainName() != null)
		{
			mTripTrainName.setText(trip.getTrainName());
		}
		else
		{
			mTripTrainName.setText("");
		}

		// Only positive fares are shown, prefixed with the rupee sign, for example "₹1250".
		if (trip.getFare() > 0)
		{
			tvFare.setText("\u20b9" + trip.getFare());
		}

		if (trip != null && trip.getBoardingStationName() != null)
		{
			mTripSrc.setText(trip.getBoardingStationName());
		}

		if (trip != null && trip.getDeboardingStationName() != null)
		{
			mTripDest.setText(trip.getDeboardingStationName());
		}

		mTripClass.setText(trip.getFareClassName());

		// A journey time that formats to exactly 00:00 in Asia/Kolkata is treated as unknown and
		// shown as "N/A", together with the departure date and platform.
		if (trip != null && trip.getJourneyDate() != null && !"00:00".equals(DateUtils.formatDate(trip.getJourneyDate(), "HH:mm", "Asia/Kolkata")))
		{
			mTripDepart.setText(DateUtils.formatDate(trip.getJourneyDate(), "HH:mm", "Asia/Kolkata"));
			srcStnDate.setText(DateUtils.formatDate(trip.getJourneyDate(), "dd MMM", "Asia/Kolkata"));
			if (trip != null && trip.getDepartPlatform() != null)

			{
				tvDepartPlatform.setText(getResources().getString(R.string.expected_platform) + trip.getDepartPlatform());
				tvDepartPlatform.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mTripDepart.setText("N/A");
		}

		// Arrival time is only trusted once the schedule has been updated; otherwise "N/A".
		if (trip != null && trip.getScheduledDeboardTime() != null && trip.isScheduleUpdated())
		{
			mTripArrive.setText(DateUtils.formatDate(trip.getScheduledDeboardTime(), "HH:mm", "Asia/Kolkata"));
			destnStnDate.setText(DateUtils.formatDate(trip.getScheduledDeboardTime(), "dd MMM", "Asia/Kolkata"));
			if (trip != null && trip.getArrivePlatform() != null)
			{
				tvArrivePlatform.setText(getResources().getString(R.string.expected_platform) + trip.getArrivePlatform());
				tvArrivePlatform.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mTripArrive.setText("N/A");
		}

		// If both source and destination station has free wifi.
		if (mTrip.isBoardingStationHasWifi() && mTrip.isDeboardingStationHasWifi())
		{
			// Current time is before departure
			if (new Date().before(ItineraryHelper.getDepartDate(mTrip)))
			{
				renderWifiDetails(view, mTrip.getBoardingStationCode());
			}
			// Current time is after departure
			else
			{
				renderWifiDetails(view, mTrip.getDeboardingStationCode());
			}

		}
		else if (mTrip.isBoardingStationHasWifi())
		{
			renderWifiDetails(view, mTrip.getBoardingStationCode());
		}
		else if (mTrip.isDeboardingStationHasWifi())
		{
			renderWifiDetails(view, mTrip.getDeboardingStationCode());
		}

		// Chart state text is always set, whether or not the trip is active.
		mTripChartStatus.setText(trip.isChartPrepared() ? getResources().getString(R.string.chart_prepared) : getResources().getString(R.string.chart_not_prepared));

		// The delay line needs both the trip's own show flag and an actual delay.
		if (trip.showDelayStatus() && trip.isDelayed())
		{
			mTripDelay.setTextColor(getActivity().getResources().getColor(R.color.wait_color));
			mTripDelay.setText(getString(R.string.train_delayed) + " - " + trip.getDepartureDelay());
			mTripDelay.setVisibility(View.VISIBLE);
			mTrainIcon.setImageResource(R.drawable.ic_train_red);
		}
		else
		{
			mTripDelay.setVisibility(View.GONE);
		}

		if (trip.getLastUpdated() != null)
		{
			mLastChecked.setText(String.format(getResources().getString(R.string.synced), (new PrettyTime()).format(trip.getLastUpdated())));
		}
		else
		{
			mLastChecked.setText(R.string.unable_not_synced);
		}

		// Passenger rows must exist before the prediction fetch, since its callback indexes these
		// rows.
		renderPassengerDetails(trip);

		// Fetch PNR prediction for unconfirmed PNRs.
		fetchAndRenderPnrPrediction(trip);

		// Cancellation details only apply to active, uncancelled trips: after chart preparation
		// the charge text becomes "no refund", before it the current charge is shown when known.
		if (!trip.isCanceled() && trip.isActive())
		{
			if (trip.isChartPrepared())
			{
				((TextView) view.findViewById(R.id.tv_cancellation_charge)).setText(R.string.no_refund);
			}
			else
			{
				if (trip.getCurrentCancellationCharge() != null)
				{
					((TextView) view.findViewById(R.id.tv_cancellation_charge)).setText("\u20b9" + trip.getCurrentCancellationCharge());

					view.findViewById(R.id.ll_cancellation_details).setVisibility(View.VISIBLE);

					// The details button only reaches the host in TRAIN mode; otherwise it is made
					// invisible, which keeps its layout space.
					if (MyPNR.getInstance().getMode() == MyPNR.Mode.TRAIN)
					{
						view.findViewById(R.id.btn_cancellation_details).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(final View v)
							{

								if (callbacks != null)
								{
									callbacks.onCancellationDetailsRequested(trip);
								}
							}
						});
					}
					else
					{
						view.findViewById(R.id.btn_cancellation_details).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Names the station in the wifi banner, shows the banner and opens a web view with setup
	 * instructions when "know more" is tapped.
	 */
	private void renderWifiDetails(View view, String stationCode)
	{

		tvWifiDetails.setText(String.format(getString(R.string.free_wifi_available_at), stationCode));
		view.findViewById(R.id.ll_wifi_details_container).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btn_know_more).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(getActivity(), GenericWebViewActivity.class);
				intent.putExtra("KEY_TITLE", getResources().getString(R.string.how_enable_free_wifi));
				intent.putExtra("KEY_URL", NetworkUtils.getBaseUrl() + "/standalone-project-resource/trainAppStatic/trainWifi.html?mobileApp=true");
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds one row per passenger. A first pass decides whether any passenger has a coach
	 * position, so the coach column can be shown for every row once a single passenger needs it.
	 */
	private void renderPassengerDetails(TrainItinerary trip)
	{

		// Clearing first stops a refresh from appending a second set of rows.
		passengerListContainer.removeAllViews();
		boolean isCoachPositionRequired = false;
		Iterator<TrainPax> paxIterator = trip.getPassengers().iterator();
		while (paxIterator.hasNext())
		{
			TrainPax passenger = paxIterator.next();
			if (StringUtils.isNotEmpty(passenger.getCoachPosition()))
			{
				coachPositionLbl.setVisibility(View.VISIBLE);
				isCoachPositionRequired = true;
				break;
			}

		}

		List<TrainPax> passengerList = new ArrayList<>(trip.getPassengers());
		for (TrainPax passenger : passengerList)
		{
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.passenger_info, null);
			if (null != passenger)
			{
				TextView passengerNameLbl = (TextView) view.findViewById(R.id.passenger_name);
				passengerNameLbl.setTypeface(FontUtils.getValueTypeface());
				// The word "Passenger" is stripped, so "Passenger 1" shows as "1".
				passengerNameLbl.setText(passenger.getName().replace("Passenger", "").trim());

				TextView passengerCurrentStatus = (TextView) view.findViewById(R.id.passenger_current_status);
				passengerCurrentStatus.setTypeface(FontUtils.getValueTypeface());
				passengerCurrentStatus.setText(passenger.getStatus());
				passengerCurrentStatus.setTextColor(getResources().getColor(PNRStatusEnum.getStatusColor(passenger.getStatus())));

				TextView passengerBookingStatus = (TextView) view.findViewById(R.id.passenger_booking_status);
				passengerBookingStatus.setTypeface(FontUtils.getValueTypeface());
				passengerBookingStatus.setText(passenger.getSeat());

				// Row-local coach cell, distinct from the header field of the same name.
				TextView coachPositionLbl = (TextView) view.findViewById(R.id.coach_position);
				if (StringUtils.isNotEmpty(passenger.getCoachPosition()))
				{
					coachPositionLbl.setTypeface(FontUtils.getValueTypeface());
					coachPositionLbl.setText(passenger.getCoachPosition());
					coachPositionLbl.setVisibility(View.VISIBLE);
				}
				else if (isCoachPositionRequired)
				{
					// Shown empty when another passenger has a coach position, so the columns stay
					// aligned.
					coachPositionLbl.setVisibility(View.VISIBLE);
				}
				else
				{
					coachPositionLbl.setVisibility(View.GONE);
				}

				if(StringUtils.isNotEmpty(passenger.getSeatType()))
				{
					view.findViewById(R.id.tv_seat_type).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.tv_seat_type)).setText(passenger.getSeatType());
				}

				// The row is tagged with the passenger's status.
				view.setTag(passenger.getStatus());

				// Null passengers are skipped, so the row count can be lower than the passenger
				// count.
				passengerListContainer.addView(view);
			}
		}
	}

	/**
	 * Rebuilds the whole menu for the trip. Both alarm items are always added, and
	 * onPrepareOptionsMenu decides which one is visible.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{

		super.onCreateOptionsMenu(menu, inflater);
		// Clears anything already in the menu so only this fragment's items remain.
		menu.clear();

		menu.add(0, ID_MENU_STATION_ALARM_OFF, ID_MENU_STATION_ALARM_OFF, R.string.alarm_off).setIcon(R.drawable.ic_action_alarm_off)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, ID_MENU_STATION_ALARM_ON, ID_MENU_STATION_ALARM_ON, R.string.alarm_on).setIcon(R.drawable.ic_alarm_on)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Refresh appears for active trips, or for any trip in a debuggable build; its action view
		// is the shared refresh view, so taps go to refreshStatus.
		if (mTrip != null && (AppInfo.isDebuggable(getActivity()) || mTrip.isActive()))
		{
			menu.add(0, ID_MENU_REFRESH, ID_MENU_REFRESH, R.string.refresh)
					.setActionView(refreshActionItem)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menu.add(0, ID_MENU_SHOW_SMS, ID_MENU_SHOW_SMS, R.string.show_sms).setIcon(R.drawable.ic_action_show_sms)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Share goes to the overflow for this one package name and is shown when room allows in
		// every other app.
		if ("com.jalrono.train.ixitrain".equals(getActivity().getPackageName()))
		{
			menu.add(0, ID_MENU_SHARE, ID_MENU_SHARE, R.string.share).setIcon(R.drawable.ic_action_share)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		else
		{
			menu.add(0, ID_MENU_SHARE, ID_MENU_SHARE, R.string.share).setIcon(R.drawable.ic_action_share)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, ID_MENU_NOTIFICATION_ENABLED, ID_MENU_NOTIFICATION_ENABLED, R.string.notify_me)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.findItem(ID_MENU_NOTIFICATION_ENABLED).setCheckable(true);
		menu.add(0, ID_MENU_DELETE, ID_MENU_DELETE, R.string.delete).setIcon(R.drawable.ic_action_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// The SMS item is only visible when the trip has SMS text.
		MenuItem smsItem = menu.findItem(ID_MENU_SHOW_SMS);
		if (null != mTrip && StringUtils.isNotEmpty(mTrip.getSmsText()))
		{
			smsItem.setVisible(true);
		}
		else
		{
			smsItem.setVisible(false);
		}

	}

	/**
	 * Runs after each invalidateOptionsMenu call and syncs the notify check state and alarm items
	 * with the current trip.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{

		if (mTrip == null || mTrip.isNotify())
		{
			menu.findItem(ID_MENU_NOTIFICATION_ENABLED).setChecked(true);
		}
		else
		{
			menu.findItem(ID_MENU_NOTIFICATION_ENABLED).setChecked(false);
		}

		if (mTrip.isActive())
		{
			// With an alarm set, the ALARM_ON item is shown and tapping it disables the alarm;
			// without one, ALARM_OFF is shown and tapping it opens the set-alarm dialog. Inactive
			// trips show neither.
			if (stationAlarmHelper.isAlarmSet())
			{
				menu.findItem(ID_MENU_STATION_ALARM_OFF).setVisible(false);
				menu.findItem(ID_MENU_STATION_ALARM_ON).setVisible(true);
			}
			else
			{
				menu.findItem(ID_MENU_STATION_ALARM_ON).setVisible(false);
				menu.findItem(ID_MENU_STATION_ALARM_OFF).setVisible(true);
			}
		}
		else
		{
			menu.findItem(ID_MENU_STATION_ALARM_ON).setVisible(false);
			menu.findItem(ID_MENU_STATION_ALARM_OFF).setVisible(false);
		}
	}

	/**
	 * Handles this fragment's items and returns true for them; unknown ids go to the superclass.
	 * Tracking failures are caught so that they never block the action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean status = true;
		int id = item.getItemId();

		if (id == ID_MENU_SHOW_SMS)
		{
			showSMSDialog(item.getActionView());
			try
			{
				JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_show_sms");
			}
			catch (Exception ex)
			{

			}
		}
		else if (id == ID_MENU_DELETE)
		{
			delete(item.getActionView());
			try
			{
				JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_delete_train");
			}
			catch (Exception ex)
			{

			}
		}
		else if (id == ID_MENU_SHARE)
		{
			shareStatus(getActivity(), mTrip);
			try
			{
				JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_share_train");
			}
			catch (Exception ex)
			{

			}
		}
		else if (id == ID_MENU_NOTIFICATION_ENABLED)
		{
			// The new value is the opposite of the current check state, saved first and then
			// mirrored on the item.
			updateTripNotification(!item.isChecked());
			item.setChecked(!item.isChecked() ? true : false);
			String notification = String.valueOf(item.isChecked());
		}
		else if (id == ID_MENU_STATION_ALARM_OFF)
		{
			showSetAlarmDialog();
		}
		else if (id == ID_MENU_STATION_ALARM_ON)
		{
			stationAlarmHelper.disableStationAlarm();
			getActivity().invalidateOptionsMenu();
		}
		else
		{
			status = super.onOptionsItemSelected(item);
		}

		return status;
	}

	/**
	 * Asks for confirmation before enabling the alarm. Confirming enables it and opens a progress
	 * dialog that the helper's callbacks close; cancelling disables any alarm.
	 */
	private void showSetAlarmDialog()
	{

		Dialog alertDialog = new Dialog(getActivity());

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(getResources().getString(R.string.disclaimer)).setCancelable(false)
				.setMessage(Html.fromHtml(getResources().getString(R.string.feature_is_in_beta)))
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						stationAlarmHelper.enableStationAlarm();
						getActivity().invalidateOptionsMenu();
						dialog.dismiss();
						// The progress dialog opens after enabling; onStationAlarmEnabled or
						// onError dismisses it.
						showProgressDialog();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						stationAlarmHelper.disableStationAlarm();
						getActivity().invalidateOptionsMenu();
						dialog.dismiss();
					}
				});

		dialogBuilder.create().show();
	}

	/**
	 * Replaces the progressDialog reference, so only the latest dialog can be closed by
	 * hideProgressDialog.
	 */
	private void showProgressDialog()
	{

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * Safe to call when nothing is open; the reference is cleared only after a dialog that was
	 * showing is dismissed.
	 */
	private void hideProgressDialog()
	{

		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows the stored SMS text with its sender as the title; the share button reuses shareStatus
	 * for the same trip.
	 */
	protected void showSMSDialog(final View v)
	{

		Dialog alertDialog = new Dialog(getActivity());

		JalronoTracker.getInstance().trackEvent(getActivity(), this.getActivity().getClass().getSimpleName(), "show_train_sms", "trip", mTrip.getPnr());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.sms_dialog, null);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(view);

		TextView smsTv = (TextView) view.findViewById(R.id.sms_text);
		smsTv.setText(mTrip.getSmsText());
		dialogBuilder.setTitle(mTrip.getSmsSender()).setCancelable(true).setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				shareStatus(getActivity(), mTrip);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();
			}
		});

		dialogBuilder.create().show();

	}

	/**
	 * Asks for confirmation, then soft-deletes the trip, syncs it, broadcasts the change and
	 * closes the host activity.
	 */
	public void delete(View v)
	{

		Dialog alertDialog = new Dialog(getActivity());
		JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "delete_train_pnr", "trip", mTrip.getPnr());

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		dialogBuilder.setMessage(R.string.are_you_sure_to_delete_trip).setTitle(R.string.delete).setCancelable(true).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				// Deletion is soft. The row is kept, flagged deleted and silenced, then sent to
				// the backend. If the row can't be written, the trip stays as it was and the
				// screen stays open.
				final boolean notify = mTrip.isNotify();
				mTrip.setNotify(false);
				mTrip.setDeleted(true);

				try
				{
					OrmDatabaseHelper.getInstance(getActivity()).getTrainItineraryDao().update(mTrip);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					mTrip.setNotify(notify);
					mTrip.setDeleted(false);
					SuperToast.create(getActivity(), "Could not delete this trip. Please try again.", 3500).show();
					return;
				}

				// Sending Deleted Trips to BackEnd
				final Context context = getActivity().getApplicationContext();
				new AsyncTask<TrainItinerary, Void, Void>() {
					@Override
					protected Void doInBackground(TrainItinerary... params)
					{
						new TripSyncHelper(context).sendTrip(params[0]);
						return null;
					}
				}.execute(mTrip);

				dialog.dismiss();

				Intent intent = new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				// Closes the host screen, since the trip it shows is now deleted.
				getActivity().finish();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Starts a status update and returns true; returns false with no trip, and shows a no-internet
	 * toast and returns false when offline.
	 */
	public boolean refreshStatus()
	{

		if (mTrip != null)
		{
			if (NetworkUtils.isConnected(getActivity()))
			{
				mLastChecked.setText(R.string.checking_status);
				Bundle args = new Bundle();
				args.putSerializable(KEY_TRIP, mTrip);

				getLoaderManager().restartLoader(ID_LOADER_UPDATE_TRIP, args, loaderCallbacks).forceLoad();
				return true;
			}
			else
			{
				AppUtils.showNoInternetToast(getActivity());
			}
		}
		return false;
	}

	/**
	 * Requests predictions only for unconfirmed, uncancelled, active trips without a prepared
	 * chart, and only when the helper can build a request.
	 */
	private void fetchAndRenderPnrPrediction(TrainItinerary itinerary)
	{

		if (!itinerary.isConfirmed() && !itinerary.isCanceled() && itinerary.isActive() && !itinerary.isChartPrepared())
		{
			PnrPredictionRequest pnrPredictionRequest = PnrPredictionHelper.getPnrpRedictionRequestForTrainItinerary(itinerary);
			if (pnrPredictionRequest != null)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable(KEY_PNR_PREDICTION_REQUEST, pnrPredictionRequest);
				getLoaderManager().restartLoader(ID_LOADER_PNR_PREDICTION, bundle, pnrPredictionResponseLoaderCallbacks).forceLoad();
			}
		}
	}

	/**
	 * Optional; every use of callbacks checks for null, so without a host these events are
	 * dropped.
	 */
	public void setCallbacks(Callbacks callbacks)
	{

		this.callbacks = callbacks;
	}

	/**
	 * Loads the cover image id for a station in the background. Any failure, whether network,
	 * parsing or a missing key, is printed and yields null.
	 */
	private static class TrainCoverImageLoader extends AsyncTaskLoader<String>
	{

		private String	railwayStationCode;

		public TrainCoverImageLoader(Context context, String railwayStationCode)
		{

			super(context);
			this.railwayStationCode = railwayStationCode;
		}

		@Override
		public String loadInBackground()
		{

			String railwayStationUrl = UrlBuilder.getRailwayStationByCodeUrl(railwayStationCode, "oid");
			String oid = null;
			try
			{
				String response = CacheManager.getInstance().get(String.class, railwayStationUrl);
				JSONObject coverImageObj = new JSONObject(response);
				// Reads the id from the response's "_id" object under the "$oid" key.
				oid = coverImageObj.getJSONObject("_id").getString("$oid");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return oid;

		}

	}

	/**
	 * Host hooks for the cover image id, a trends tap with the chosen passenger, and a request for
	 * cancellation details.
	 */
	public interface Callbacks
	{

		void onCoverImageOidLoaded(String oid);

		void onTrendsClick(TrainItinerary trip, TrainPax passenger);

		void onCancellationDetailsRequested(TrainItinerary trip);

	}

}
