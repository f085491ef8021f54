/*
 * Renders a list that mixes three kinds of rows: a "no upcoming trips" placeholder, collapsible
 * section headers, and trip cards for flight, train and hotel itineraries. Each getView call
 * inflates a fresh row, looks up its views into a holder, and shows or hides groups of views by
 * the item's runtime type. Trip items and headers carry one-shot flags that the caller sets before
 * a redraw: getView plays a slide or rotate animation once, then clears the flag so later redraws
 * show the settled state. The trip menu offers share, soft delete and back, and delete and back
 * send a local trips-updated broadcast. A static helper builds the pluralised guest and room text
 * for hotel cards.
 */
package com.jalrono.mypnrlib.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.fragment.FlightPnrDetailFragment;
import com.jalrono.mypnrlib.fragment.HotelPnrDetailFragment;
import com.jalrono.mypnrlib.fragment.TrainPnrDetailFragment;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.BookingStatus;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the abstract Item type; getView tells the row kinds apart with instanceof checks
 * rather than view types.
 */
public class TripListAdapter extends ArrayAdapter<TripListAdapter.Item> {

	public final String TAG = TripListAdapter.class.getSimpleName();
	/**
	 * Used for resources, animations, database helpers, image loading, sharing and local
	 * broadcasts, both in getView and in the click listeners it creates.
	 */
	private Context context;
	/**
	 * The same list reference that is handed to the superclass, so getList exposes the adapter's
	 * own backing list.
	 */
	private List<Item> datalist;
	/**
	 * Sizes the six-slot status array of the first passenger table, and getView's loop over that
	 * table uses a literal 6, so the two must stay equal.
	 */
	private final int MAX_PAX_COUNT = 6;
	/**
	 * Adapter-wide arrow angle shared by every header, kept at 0 or 180: from 0 a header click
	 * animates 0 to 180 and stores 180, and the next click animates 180 to 360 and stores 0.
	 */
	private int rotationAngle = 0;

	/**
	 * TripListAdapter Constructor
	 * 
	 * @param context context
	 * @param datalist items to show
	 */

	public TripListAdapter(final Context context, List<Item> datalist) {
		// Passes resource id 0 because getView is overridden and inflates its own layouts.
		super(context, 0, datalist);
		this.datalist = datalist;
		this.context = context;

	}

	/**
	 * Returns the List
	 * 
	 * @return List<Item>
	 */

	public List getList() {
		return datalist;
	}

	/**
	 * Ignores convertView and inflates a new row on every call, so no binding state or running
	 * animation carries over between positions. The branches must set the visibility of every view
	 * group they rely on, because each row starts from the layout's defaults.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TravelItem.TravelItemViewHolder itemHolder;
		View view;
		// Train trips use their own row layout, while flights, hotels, headers and the placeholder
		// all share the generic trip layout.
		if (getItem(position) instanceof TravelItem) {
			if (((TravelItem) getItem(position)).getItinerary() instanceof TrainItinerary) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.pnr_row_train_trip, null);
			} else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.pnr_row_trip, null);
			}
		} else {
			view = LayoutInflater.from(getContext()).inflate(R.layout.pnr_row_trip, null);
		}

		// The holder is rebuilt from findViewById each time and is not stored as the view's tag.
		itemHolder = getTravelItemViewHolder(view);

		// Placeholder row: only the message is shown, and its click listener is cleared.
		if (getItem(position) instanceof NoUpcomingItem) {

			itemHolder.tvNoUpcomingTrips.setVisibility(View.VISIBLE);
			itemHolder.tvNoUpcomingTrips.setOnClickListener(null);
			itemHolder.llMenuView.setVisibility(View.GONE);
			itemHolder.llHeaderLayout.setVisibility(View.GONE);
			itemHolder.llMainView.setVisibility(View.GONE);

		} else if (getItem(position) instanceof TravelHeader) {

			final TravelHeader travelHeader = (TravelHeader) getItem(position);

			itemHolder.tvNoUpcomingTrips.setVisibility(View.GONE);
			itemHolder.llHeaderLayout.setVisibility(View.VISIBLE);
			itemHolder.llMainView.setVisibility(View.GONE);
			itemHolder.llMenuView.setVisibility(View.GONE);

			// A header click makes the caller set this flag: the arrow rotates 180 degrees from
			// the shared angle over 500 ms, and the flag is cleared so the next redraw does not
			// animate again. On other redraws the drawable is picked from the expanded state
			// instead.
			if (travelHeader.isFromHeaderClick()) {

				ObjectAnimator animator = ObjectAnimator.ofFloat(itemHolder.ivHeaderArrow, "rotation",
						new float[] { rotationAngle, rotationAngle + 180 });
				animator.setDuration(500);
				animator.start();
				rotationAngle += 180;
				// Keeps the shared angle within 0 to 359, so it never grows across repeated
				// clicks.
				rotationAngle = rotationAngle % 360;
				travelHeader.setFromHeaderClick(false);

			} else {
				if (travelHeader.isExpanded()) {
					itemHolder.ivHeaderArrow.setImageResource(R.drawable.ic_arrow_up);
				} else {
					itemHolder.ivHeaderArrow.setImageResource(R.drawable.ic_arrow_down);
				}
			}

		} else if (getItem(position) instanceof TravelItem) {

            itemHolder.tvNoUpcomingTrips.setVisibility(View.GONE);
            itemHolder.llHeaderLayout.setVisibility(View.GONE);

			final  TravelItem travelItem = (TravelItem) getItem(position);
            final Itinerary trip = travelItem.getItinerary();

            // Menu mode swaps the trip card for the share, delete and back actions.
            if (travelItem.isMenuMode()) {
				// A long click sets this one-shot flag: the menu slides in from the right while
				// the card slides out to the left, once. Later redraws in menu mode just set the
				// final visibilities with no animation.
				if (travelItem.isFromItemLongClick()) {
					slideViewInRight(itemHolder.llMenuView);
					slideViewOutLeft(itemHolder.llMainView);
					travelItem.setIsFromItemLongClick(false);
				} else {
					itemHolder.llMainView.setVisibility(View.INVISIBLE);
					itemHolder.llMenuView.setVisibility(View.VISIBLE);
				}

				// Turns off the row's own click handling while the menu is shown.
				view.setClickable(false);
                // Shares through the detail screen that matches the concrete itinerary type. An
                // itinerary of any other type does nothing on share.
                itemHolder.shareAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (trip instanceof FlightItinerary) {
                            FlightPnrDetailFragment.share(context, (FlightItinerary) trip);
                        } else if (trip instanceof TrainItinerary) {
                            TrainPnrDetailFragment.shareStatus(context, (TrainItinerary) trip);
                        } else if (trip instanceof HotelItinerary) {
                            HotelPnrDetailFragment.share(context, (HotelItinerary) trip);
                        }
                    }
                });

                // Trips created from the IXIBOOK source get no delete button; all other sources
                // get the soft-delete listener below.
                if (Itinerary.CreationSource.IXIBOOK != trip.getCreationSource()) {
                    itemHolder.deleteAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete is a soft delete. It sets the flag and updates the existing
                            // row through the DAO that matches the concrete type, and this list is
                            // not edited here. On SQLException the flag is cleared again, and no
                            // broadcast or toast follows.
                            trip.setDeleted(true);
                            try {
                                if (trip instanceof FlightItinerary) {
                                    OrmDatabaseHelper.getInstance(context).getFlightItineraryDao().update((FlightItinerary) trip);
                                } else if (trip instanceof TrainItinerary) {
                                    OrmDatabaseHelper.getInstance(context).getTrainItineraryDao().update((TrainItinerary) trip);
                                } else if (trip instanceof HotelItinerary) {
                                    OrmDatabaseHelper.getInstance(context).getHotelItineraryDao().update((HotelItinerary) trip);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                trip.setDeleted(false);
                                return;
                            }
                            // broadcast TRIP UPDATED
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
                            // Reached only when no SQLException was thrown, and the toast stays
                            // for 2000 ms.
                            SuperToast.create(context, context.getString(R.string.trip_deleted), 2000).show();
                        }
                    });
                    itemHolder.deleteAction.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.deleteAction.setVisibility(View.GONE);
                }

                // Slides the card back in from the left and the menu out to the right, then sends
                // the trips-updated broadcast. The item's menu-mode flag is left as it is by this
                // handler.
                itemHolder.backAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slideViewInLeft(itemHolder.llMainView);
                        slideViewOutRight(itemHolder.llMenuView);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
                    }
                });

			} else {

				// Leaving menu mode after a long click plays the reverse slide once and clears the
				// flag. Otherwise the card is shown directly.
				if (travelItem.isFromItemLongClick()) {
					slideViewInLeft(itemHolder.llMainView);
					slideViewOutRight(itemHolder.llMenuView);
					travelItem.setIsFromItemLongClick(false);
				} else {
					itemHolder.llMenuView.setVisibility(View.GONE);
					itemHolder.llMainView.setVisibility(View.VISIBLE);
				}

				// Any exception while binding a trip card is printed, and the row is returned
				// bound only up to the failing step.
				try {
					// Every itinerary that is not a hotel is cast to TravelItinerary here, and one
					// that isn't would throw and land in the catch below. Rows that need no user
					// data get the normal card colour up front.
					if (!(trip instanceof HotelItinerary) && !((TravelItinerary) trip).requiresUserData()) {
						itemHolder.llMainView.setCardBackgroundColor(getContext().getResources().getColor(
								R.color.app_card_background_color));
					}
					// Flight card: shows the airport codes and arrow, and hides the views used
					// only by train rows.
					if (trip instanceof FlightItinerary) {
						final FlightItinerary flightItinerary = (FlightItinerary) trip;

						itemHolder.flightIconView.setVisibility(View.VISIBLE);
						itemHolder.trainIconView.setVisibility(View.GONE);
						itemHolder.hotelIconView.setVisibility(View.GONE);
						itemHolder.progressSpinner.setVisibility(View.INVISIBLE);
						itemHolder.ivPax.setVisibility(View.GONE);
						itemHolder.table1Layout.setVisibility(View.GONE);
						itemHolder.table2Layout.setVisibility(View.GONE);
						itemHolder.ivAlarm.setVisibility(View.GONE);
						itemHolder.ivArrow.setVisibility(View.VISIBLE);
						itemHolder.originAirportCode.setVisibility(View.VISIBLE);
						itemHolder.destAirportCode.setVisibility(View.VISIBLE);
						if(flightItinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
							itemHolder.ivIxibookIcon.setVisibility(View.VISIBLE);
						} else {
							itemHolder.ivIxibookIcon.setVisibility(View.GONE);
						}

						// Only IXIBOOK flights show a booking status text, with its colour taken
						// from the computed booking status.
						if (flightItinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
							BookingStatus bookingStatus = MyPNRLibUtils.getBookingStatus(flightItinerary);
							itemHolder.bookingStatusTextView.setText(MyPNRLibUtils.getFlightItineraryStatusText(flightItinerary));
							itemHolder.bookingStatusTextView.setTextColor(MyPNRLibUtils.getBookingStatusColor(getContext(), bookingStatus));

						} else {
							// Later branches override this: the user-data branch sets the status
							// GONE, and the other branch sets it VISIBLE again.
							itemHolder.bookingStatusTextView.setVisibility(View.INVISIBLE);
						}

						  // Today or tomorrow shows the current segment's departure time appended
						  // as-is, for example "Today at " followed by that time. Any other day
						  // shows the journey date as "d MMM", for example "5 Mar".
						  if (DateUtils.isToday(flightItinerary.getJourneyDate())) {
							itemHolder.dateTextView.setText("Today at " + flightItinerary.getCurrentTripSegment().getDepartTime());
						} else if (DateUtils.isTomorrow(flightItinerary.getJourneyDate())) {
							itemHolder.dateTextView.setText("Tomorrow at " + flightItinerary.getCurrentTripSegment().getDepartTime());
						} else
							itemHolder.dateTextView.setText(((TravelItinerary) trip).getJourneyDateStr("d MMM"));


					    // The route runs from the first onward segment's departure to the last
					    // one's arrival, so segments A→B then B→C show A and C. An empty list
					    // throws on get(0) and falls into the outer catch.
					    List<FlightSegment> flightseg = flightItinerary.getOnwardSegments();
					    FlightSegment onwardOriginSegment = flightseg.get(0);
					    FlightSegment onwardDestSegment = flightseg.get(flightseg.size() - 1);

                        // Loads the thumbnail for the final arrival airport, showing the portrait
                        // placeholder until it arrives or if loading fails.
                        String url = ImageUtils.getAirportImageUrl(onwardDestSegment.getArriveAirportCode(), ImageUtils.Transform.THUMB);
						Picasso.with(context)
                                .load(url)
                                .placeholder(R.drawable.pnr_placeholder_trip_portrait)
								.into(itemHolder.tripDestinationImg);

					   itemHolder.originAirportCode.setText(onwardOriginSegment.getDepartAirportCode());
					   itemHolder.destAirportCode.setText(onwardDestSegment.getArriveAirportCode());

						// Trips missing user data get a tinted card and the fill prompt, and the
						// booking status is hidden.
						if (flightItinerary.requiresUserData()) {

							itemHolder.llMainView.setCardBackgroundColor(Color.parseColor("#FFE6E8"));
							itemHolder.statusFill.setVisibility(View.VISIBLE);
							itemHolder.bookingStatusTextView.setVisibility(View.GONE);

							// For return trips the title is the PNR, and the details come from the
							// current trip segment rather than from the first onward segment.
							if (flightItinerary.isReturn()) {
								itemHolder.tvTripTitle.setText(flightItinerary.getPnr());

								FlightSegment flightSegment = flightItinerary.getCurrentTripSegment();
								// Details rule: airline code and flight number when both are
								// non-empty, for example "AI" and "101" give "AI 101". With only a
								// code it shows name plus code, and otherwise the airline name
								// alone.
								if (StringUtils.isNotEmpty(flightSegment.getAirlineCode()) && StringUtils.isNotEmpty(flightSegment.getFlightNumber())) {
									itemHolder.tvTripDetails.setText(flightSegment.getAirlineCode() + " " + flightSegment.getFlightNumber());
								} else if (StringUtils.isNotEmpty(flightSegment.getAirlineCode())) {
									itemHolder.tvTripDetails.setText(flightSegment.getAirlineName() + " " + flightSegment.getAirlineCode());
								} else {
									itemHolder.tvTripDetails.setText(flightSegment.getAirlineName());
								}

							} else {
								// Title uses the trip_to format with the final destination,
								// falling back to the PNR when that destination is null.
								if (onwardDestSegment.getDestination() != null) {
									itemHolder.tvTripTitle.setText(String.format(context.getResources().getString(R.string.trip_to), onwardDestSegment.getDestination()));
								} else {
									itemHolder.tvTripTitle.setText(flightItinerary.getPnr());
								}

								if (StringUtils.isNotEmpty(onwardOriginSegment.getAirlineCode()) && StringUtils.isNotEmpty(onwardOriginSegment.getFlightNumber())) {
									itemHolder.tvTripDetails.setText(onwardOriginSegment.getAirlineCode() + " " + onwardOriginSegment.getFlightNumber());
								} else if (StringUtils.isNotEmpty(onwardOriginSegment.getAirlineCode())) {
									itemHolder.tvTripDetails.setText(onwardOriginSegment.getAirlineName() + " " + onwardOriginSegment.getAirlineCode());
								} else {
									itemHolder.tvTripDetails.setText(onwardOriginSegment.getAirlineName());
								}
							}
						} else {
							// Same title and details rule as the one-way user-data case. This
							// branch then restores the normal card colour, hides the fill prompt
							// and shows the status.
							if (onwardDestSegment.getDestination() != null) {
								itemHolder.tvTripTitle.setText(String.format(context.getResources().getString(R.string.trip_to), onwardDestSegment.getDestination()));
							} else {
								itemHolder.tvTripTitle.setText(flightItinerary.getPnr());
							}

							if (StringUtils.isNotEmpty(onwardOriginSegment.getAirlineCode()) && StringUtils.isNotEmpty(onwardOriginSegment.getFlightNumber())) {
								itemHolder.tvTripDetails.setText(onwardOriginSegment.getAirlineCode() + " " + onwardOriginSegment.getFlightNumber());
							} else if (StringUtils.isNotEmpty(onwardOriginSegment.getAirlineCode())) {
								itemHolder.tvTripDetails.setText(onwardOriginSegment.getAirlineName() + " " + onwardOriginSegment.getAirlineCode());
							} else {
								itemHolder.tvTripDetails.setText(onwardOriginSegment.getAirlineName());
							}
							itemHolder.llMainView.setCardBackgroundColor(getContext().getResources().getColor(
									R.color.app_card_background_color));
							itemHolder.statusFill.setVisibility(View.GONE);
							itemHolder.bookingStatusTextView.setVisibility(View.VISIBLE);
						}
					} else if (trip instanceof TrainItinerary) {
						// Train card. The row uses the train layout, and this branch does not
						// touch the flight or hotel icons or the airport views.
						final TrainItinerary trainItinerary = (TrainItinerary) trip;

						try {
							// Shows the alarm icon when at least one train alarm request row has
							// this PNR. The query runs on every bind, and if it throws, the icon
							// keeps its layout default.
							if (!DatabaseHelper.getInstance(getContext()).getTrainAlarmRequestDao().queryBuilder().where().eq("pnr", trainItinerary.getPnr()).query().isEmpty()) {
								itemHolder.ivAlarm.setVisibility(View.VISIBLE);
							} else {
								itemHolder.ivAlarm.setVisibility(View.GONE);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						


						itemHolder.ivPax.setVisibility(View.VISIBLE);
						// The time comes from the journey date itself, as in "Tomorrow at 14:30".
						// Other days use "d MMM 'at' HH:mm", where the quoted 'at' is a literal,
						// for example "5 Mar at 14:30".
						if (DateUtils.isToday(trainItinerary.getJourneyDate())) {
							itemHolder.dateTextView.setText("Today at " + DateUtils.formatDate(trainItinerary.getJourneyDate(), "HH:mm"));
						} else if (DateUtils.isTomorrow(trainItinerary.getJourneyDate())) {
							itemHolder.dateTextView.setText("Tomorrow at " + DateUtils.formatDate(trainItinerary.getJourneyDate(), "HH:mm"));
						} else {
							itemHolder.dateTextView.setText(DateUtils.formatDate(trainItinerary.getJourneyDate(), "d MMM 'at' HH:mm"));
						}
					
						// The thumbnail is keyed by the deboarding station code.
						String url = ImageUtils.getStationImageUrl(trainItinerary.getDeboardingStationCode(), ImageUtils.Transform.THUMB);
						Picasso.with(context).load(url)
								.placeholder(R.drawable.pnr_placeholder_trip_portrait)
								.into(itemHolder.tripDestinationImg);

						// Title picks the first non-null of embark city, deboarding station name
						// and deboarding station code, each placed in the trip_to format.
						if (trainItinerary.getTrainEmbarkCity() != null) {
							itemHolder.tvTripTitle.setText(String.format(context.getResources().getString(R.string.trip_to),trainItinerary.getTrainEmbarkCity()));
						} else if (trainItinerary.getDeboardingStationName() != null) {							
							itemHolder.tvTripTitle.setText(String.format(context.getResources().getString(R.string.trip_to), trainItinerary.getDeboardingStationName()));
						} else {							
							itemHolder.tvTripTitle.setText(String.format(context.getResources().getString(R.string.trip_to), trainItinerary.getDeboardingStationCode()));
						}

						itemHolder.tvTripDetails.setText(trainItinerary.getTrainName() + "  " + trainItinerary.getTrainNumber());
						
						itemHolder.llMainView.setCardBackgroundColor(getContext().getResources().getColor(
                                R.color.app_card_background_color));

                        // Active trains show DELAYED in the wait colour or ON TIME in green, with
                        // the text uppercased. Inactive trains hide the status.
                        if (trainItinerary.isActive()) {
							if (trainItinerary.isDelayed()) {
								itemHolder.bookingStatusTextView.setTextColor(context.getResources().getColor(R.color.wait_color));
								itemHolder.bookingStatusTextView.setText(context.getString(R.string.delayed).toUpperCase());
							} else {
								itemHolder.bookingStatusTextView.setTextColor(context.getResources().getColor(R.color.green_on_time));
								itemHolder.bookingStatusTextView.setText(context.getString(R.string.on_time).toUpperCase());
							}
						} else {
							itemHolder.bookingStatusTextView.setVisibility(View.GONE);
						}

						// Copies the passengers into a list so they can be read by index.
						List<TrainPax> listTrainPax = new ArrayList<TrainPax>(trainItinerary.getPassengers());

						// Exactly four passengers use the second table with its four slots. Any
						// other count uses the first table.
						if (listTrainPax.size() == 4) {
							itemHolder.table1Layout.setVisibility(View.GONE);
							itemHolder.table2Layout.setVisibility(View.VISIBLE);

							for (int i = 0; i < 4; i++) {
				                TrainPax trainPax = listTrainPax.get(i);
				                // A status the enum recognises takes the enum's colour, and an
				                // unknown one falls back to the confirmation colour. The text is
				                // the passenger's list-view status either way.
				                PNRStatusEnum pnrStatusEnum = PNRStatusEnum.getStatus(trainPax.getStatus());
				                if(pnrStatusEnum != null) {
				                	itemHolder.table2StatusArray[i].setVisibility(View.VISIBLE);
				                	itemHolder.table2StatusArray[i].setText(trainPax.getStatusForListview());			                	
				                	itemHolder.table2StatusArray[i].setTextColor(ContextCompat.getColor(getContext(), pnrStatusEnum.getColor()));
				                	
				                }
				                else {
				                	itemHolder.table2StatusArray[i].setVisibility(View.VISIBLE);				                	
				                	itemHolder.table2StatusArray[i].setText(trainPax.getStatusForListview());
				                	itemHolder.table2StatusArray[i].setTextColor(ContextCompat.getColor(context, R.color.confirmation_color));
				                }
			                }
						} else {
							itemHolder.table2Layout.setVisibility(View.GONE);
							itemHolder.table1Layout.setVisibility(View.VISIBLE);

							// The second row of the first table appears only for more than three
							// passengers. For example, 5 passengers show the row, fill slots 0 to
							// 4 and hide slot 5.
							if(listTrainPax.size() > 3){
								itemHolder.table1Row.setVisibility(View.VISIBLE);
							}
							else{
								itemHolder.table1Row.setVisibility(View.GONE);
							}
							
							// Walks all six slots so unused ones are hidden. Zero passengers hide
							// every slot, and past six only the first six are shown.
							for(int i = 0; i < 6; i++) {
								
								if(i < listTrainPax.size()) {
									TrainPax trainPax = listTrainPax.get(i);									
					                PNRStatusEnum pnrStatusEnum = PNRStatusEnum.getStatus(trainPax.getStatus());					                
					                if(pnrStatusEnum != null) {
					                	itemHolder.table1StatusArray[i].setVisibility(View.VISIBLE);
					                	itemHolder.table1StatusArray[i].setText(trainPax.getStatusForListview());				                	
					                	itemHolder.table1StatusArray[i].setTextColor(ContextCompat.getColor(getContext(), pnrStatusEnum.getColor()));
					                	
					                }
					                else {
					                	itemHolder.table1StatusArray[i].setVisibility(View.VISIBLE);				                	
					                	itemHolder.table1StatusArray[i].setText(trainPax.getStatusForListview());
					                	itemHolder.table1StatusArray[i].setTextColor(ContextCompat.getColor(context, R.color.confirmation_color));
					                }
								}
								else {
									itemHolder.table1StatusArray[i].setVisibility(View.GONE);
								}
			                }							
						}
					} else if (trip instanceof HotelItinerary) {
						itemHolder.hotelIconView.setVisibility(View.VISIBLE);
						itemHolder.flightIconView.setVisibility(View.GONE);
						itemHolder.trainIconView.setVisibility(View.GONE);
						itemHolder.progressSpinner.setVisibility(View.INVISIBLE);
						itemHolder.ivPax.setVisibility(View.GONE);
						itemHolder.table1Layout.setVisibility(View.GONE);
                        itemHolder.table2Layout.setVisibility(View.GONE);
						itemHolder.ivAlarm.setVisibility(View.GONE);
						itemHolder.ivArrow.setVisibility(View.GONE);
						itemHolder.originAirportCode.setVisibility(View.GONE);
						itemHolder.destAirportCode.setVisibility(View.GONE);

						HotelItinerary hotelItinerary = (HotelItinerary) trip;
						if(hotelItinerary.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
							itemHolder.ivIxibookIcon.setVisibility(View.VISIBLE);
						} else {
							itemHolder.ivIxibookIcon.setVisibility(View.GONE);
						}

						// Inactive and cancelled shows CANCELLED in red and also hides the IXIBOOK
						// icon. Inactive but not cancelled shows STAYED, and active shows BOOKED.
						if (!trip.isActive()) {
							if (trip.isCanceled()) {
								itemHolder.ivIxibookIcon.setVisibility(View.GONE);
								itemHolder.bookingStatusTextView.setText("CANCELLED");
								itemHolder.bookingStatusTextView.setTextColor(ContextCompat.getColor(getContext(),
										R.color.red));
							} else {
								itemHolder.bookingStatusTextView.setText("STAYED");
								itemHolder.bookingStatusTextView.setTextColor(ContextCompat.getColor(context,
										R.color.confirmation_color));
						}
						} else {
							itemHolder.bookingStatusTextView.setText("BOOKED");
							itemHolder.bookingStatusTextView.setTextColor(ContextCompat.getColor(context,
									R.color.confirmation_color));
						}
						
                        // The thumbnail is keyed by the hotel entity id.
                        String url = ImageUtils.getEntityImageUrl(hotelItinerary.getHotel().getmId(), ImageUtils.Transform.THUMB);
						Picasso.with(context)
                                .load(url)
                                .placeholder(R.drawable.pnr_placeholder_trip_portrait)
								.into(itemHolder.tripDestinationImg);

						itemHolder.tvTripTitle.setText("Stay at " + hotelItinerary.getHotel().getName());



						String dateStr;
						// Check-in and check-out are formatted in the hotel's own time zone when
						// one is set, otherwise with the default zone, giving for example "5 Mar -
						// 7 Mar".
						if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getTimeZone())) {
							dateStr = DateUtils.formatDate(hotelItinerary.getBooking().getCheckInDate(), "d MMM", hotelItinerary
									.getHotel().getTimeZone())
									+ " - "
									+ DateUtils.formatDate(hotelItinerary.getBooking().getCheckOutDate(), "d MMM", hotelItinerary
											.getHotel().getTimeZone());
						} else {
							dateStr = DateUtils.formatDate(hotelItinerary.getBooking().getCheckInDate(), "d MMM") + " - "
									+ DateUtils.formatDate(hotelItinerary.getBooking().getCheckOutDate(), "d MMM");
						}
						itemHolder.dateTextView.setText(dateStr);
						// Guest and room text comes from the static helper at the end of the
						// class.
						itemHolder.tvTripDetails.setText(getHotelDetailString(hotelItinerary.getBooking().getAdultCount(), hotelItinerary
								.getBooking().getChildCount(), hotelItinerary.getBooking().getRoomCount()));
					}
                } catch (Exception e) {
					e.printStackTrace();
                }
			}
		}
        return view;
	}

	/**
	 * Looks up every holder field in the inflated row. An id the layout lacks leaves that field
	 * null, so a branch that uses it must only run with a layout that has it.
	 */
	private TravelItem.TravelItemViewHolder getTravelItemViewHolder(View view) {
		TravelItem.TravelItemViewHolder itemHolder;
		itemHolder = new TravelItem.TravelItemViewHolder();
		itemHolder.tvNoUpcomingTrips = (TextView) view.findViewById(R.id.tv_no_upcoming_view);
		itemHolder.llHeaderLayout =  view.findViewById(R.id.cv_header_layout);
		itemHolder.tvPreviousTripsLabel =  (TextView) view.findViewById(R.id.tv_previous_trips_labels);
		itemHolder.ivHeaderArrow =  (ImageView) view.findViewById(R.id.iv_list_header_arrow);
		itemHolder.llMainView = (CardView) view.findViewById(R.id.cv_main_view);
		itemHolder.llMenuView = (LinearLayout) view.findViewById(R.id.ll_menu_view);
		itemHolder.tvTripTitle = (TextView) view.findViewById(R.id.tv_trip_title);
		itemHolder.trainIconView = (ImageView) view.findViewById(R.id.iv_train_type_icon);
		itemHolder.flightIconView = (ImageView) view.findViewById(R.id.iv_flight_type_icon);
		itemHolder.hotelIconView = (ImageView) view.findViewById(R.id.iv_hotel_type_icon);
		itemHolder.progressSpinner = view.findViewById(R.id.progress_spinner);
		itemHolder.statusFill = (TextView) view.findViewById(R.id.status_fill);
		itemHolder.tvTripDetails = (TextView) view.findViewById(R.id.tv_trip_details);
		itemHolder.dateTextView = (TextView) view.findViewById(R.id.tv_trip_date);
		itemHolder.tripDestinationImg = (ImageView) view.findViewById(R.id.iv_trip_destination_img);
		itemHolder.ivPax = (ImageView) view.findViewById(R.id.iv_pax);
		itemHolder.table1Layout = (TableLayout) view.findViewById(R.id.tableLayout1);
		itemHolder.table1Row = (TableRow) view.findViewById(R.id.tableRow2);
		// Six slots, matching MAX_PAX_COUNT and the ids status0 to status5.
		itemHolder.table1StatusArray = new TextView[MAX_PAX_COUNT];
		itemHolder.table1StatusArray[0] = (TextView) view.findViewById(R.id.status0);
		itemHolder.table1StatusArray[1] = (TextView) view.findViewById(R.id.status1);
		itemHolder.table1StatusArray[2] = (TextView) view.findViewById(R.id.status2);
		itemHolder.table1StatusArray[3] = (TextView) view.findViewById(R.id.status3);
		itemHolder.table1StatusArray[4] = (TextView) view.findViewById(R.id.status4);
		itemHolder.table1StatusArray[5] = (TextView) view.findViewById(R.id.status5);
		itemHolder.table2Layout = (TableLayout) view.findViewById(R.id.tableLayout2);
		// Four slots, the fixed size used by the exactly-four-passenger case.
		itemHolder.table2StatusArray = new TextView[4];
		itemHolder.table2StatusArray[0] = (TextView) view.findViewById(R.id.t2_status0);
		itemHolder.table2StatusArray[1] = (TextView) view.findViewById(R.id.t2_status1);
		itemHolder.table2StatusArray[2] = (TextView) view.findViewById(R.id.t2_status2);
		itemHolder.table2StatusArray[3] = (TextView) view.findViewById(R.id.t2_status3);
		itemHolder.ivAlarm =  (ImageView) view.findViewById(R.id.iv_alarm);
		itemHolder.ivIxibookIcon =  (ImageView) view.findViewById(R.id.iv_ixibook_icon);
		itemHolder.bookingStatusTextView = (TextView) view.findViewById(R.id.tv_trip_booking_status);
		itemHolder.shareAction = (ImageButton) view.findViewById(R.id.ib_share_action);
		itemHolder.deleteAction = (ImageButton) view.findViewById(R.id.ib_delete_action);
		itemHolder.backAction = (ImageButton) view.findViewById(R.id.ib_back_action);
		itemHolder.originAirportCode = (TextView) view.findViewById(R.id.tv_origin_airport_code);
		itemHolder.destAirportCode = (TextView) view.findViewById(R.id.tv_dest_airport_code);
		itemHolder.ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);

		return itemHolder;
	}
	
	/**
	 * Overrides the loaded animation's duration with 200 ms. The view becomes VISIBLE only when
	 * the animation ends, so the caller should not depend on visibility during the slide.
	 */
	private void slideViewInRight(final View v) {
	    Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
	    animation.setDuration(200);
	    animation.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	            v.setVisibility(View.VISIBLE);
	        }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	    });
	    v.startAnimation(animation);
	}

	/**
	 * Slide-out variant: the view ends INVISIBLE rather than GONE, so the card and menu keep their
	 * layout space while stacked.
	 */
	private void slideViewOutRight(final View v) {
	    Animation animation = AnimationUtils.loadAnimation(context,R.anim.slide_out_right);
	    animation.setDuration(200);
	    animation.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	            v.setVisibility(View.INVISIBLE);
	        }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	    });
	    v.startAnimation(animation);
	}
	
	/**
	 * Mirror of the right slide-in, entering from the left. It is used to bring the trip card
	 * back.
	 */
	private void slideViewInLeft(final View v) {
	    Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
	    animation.setDuration(200);
	    animation.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	            v.setVisibility(View.VISIBLE);
	        }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	    });
	    v.startAnimation(animation);
	}

	/**
	 * Mirror of the right slide-out, leaving to the left. It is used to move the card aside when
	 * the menu opens.
	 */
	private void slideViewOutLeft(final View v) {
	    Animation
	            animation = AnimationUtils.loadAnimation(context,
	            R.anim.slide_out_left);
	    animation.setDuration(200);
	    animation.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	            v.setVisibility(View.INVISIBLE);
	        }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	    });
	    v.startAnimation(animation);
	}
	

	/**
	 * Common base for list rows. A subclass not handled in getView gets the generic layout with
	 * its default visibilities and no binding.
	 */
	public abstract static class Item {
	}
	
	/**
	 * Trip row state: the itinerary plus the menu-mode flag and the one-shot long-click flag that
	 * getView reads and clears.
	 */
	public static class TravelItem extends Item {
        private Itinerary itinerary;
        private boolean isMenuMode = false;
        /**
         * Set true just before a redraw so the next bind animates the menu swap. getView resets it
         * to false after starting the slides.
         */
        private boolean isFromItemLongClick = false;

        public boolean isFromItemLongClick() {
            return isFromItemLongClick;
        }

        public void setIsFromItemLongClick(boolean isFromLongClick) {
            isFromItemLongClick = isFromLongClick;
        }
        public boolean isMenuMode() {
            return isMenuMode;
        }

        public void setIsMenuMode(boolean isMenuMode) {
            this.isMenuMode = isMenuMode;
        }

		public Itinerary getItinerary() {
			return itinerary;
		}

		public void setItinerary(Itinerary itinerary) {
			this.itinerary = itinerary;
		}

		/**
		 * Per-row references to the looked-up views. A new holder is created for every getView
		 * call.
		 */
		static class TravelItemViewHolder {
	        View llHeaderLayout;
	        TextView tvPreviousTripsLabel;
	        ImageView ivHeaderArrow;
	        CardView llMainView;
	        LinearLayout llMenuView;
	        TextView tvTripDetails;
	        TextView tvTripTitle;
	        TextView dateTextView;
	        ImageView tripDestinationImg;
	        TextView bookingStatusTextView;
	        ImageView trainIconView, flightIconView, hotelIconView;
	        TextView statusFill;
	        View progressSpinner;
	        ImageView ivPax;
	        TableLayout table1Layout;
	        TableRow table1Row;
	        TextView[] table1StatusArray;
	        TableLayout table2Layout;
	        TextView[] table2StatusArray;
	        ImageView ivAlarm, ivIxibookIcon;
	        ImageButton shareAction, deleteAction, backAction;

	        TextView originAirportCode, destAirportCode;
	        ImageView ivArrow;

	        TextView tvNoUpcomingTrips;
		}
	}

    /**
     * Stateless marker for the placeholder row.
     */
    public static class NoUpcomingItem extends Item {

    }

    /**
     * Header row state. The expanded flag picks the arrow drawable, and the click flag requests
     * one rotation that getView then clears.
     */
    public static class TravelHeader extends Item {
        private String header;
        private boolean expanded;
        private boolean isFromHeaderClick;

        public boolean isFromHeaderClick() {
            return isFromHeaderClick;
        }

        public void setFromHeaderClick(boolean isFromHeaderClick) {
            this.isFromHeaderClick = isFromHeaderClick;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean isExpanded) {
            this.expanded = isExpanded;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }
    }

	/*
	 * Returns the stay detail string
	 */
	public static String getHotelDetailString(final int adultCount, final int childCount, final int roomCount) {
		// ChoiceFormat with limits 0, 1 and 2 maps counts below 1 to the plural, counts from 1 up
		// to 2 to the singular, and 2 or more to the plural. For example 2, 1, 1 gives "2 Adults,
		// 1 Child, 1 Room". A negative count is below the first limit and also takes the plural.
		String hotelDetail = "";

		if (adultCount > 0 && childCount > 0 && roomCount > 0) {

			// The third limit evaluates to 2.0, where the plural starts again.
			double[] adultLimits = { 0, 1, 1 + 1.0 };
			String[] adultStrings = { " Adults", " Adult", " Adults" };
			ChoiceFormat adultChoiceFormat = new ChoiceFormat(adultLimits, adultStrings);

			double[] childLimits = { 0, 1, 1 + 1.0 };
			String[] childStrings = { " Children", " Child", " Children" };
			ChoiceFormat childChoiceFormat = new ChoiceFormat(childLimits, childStrings);

			double[] roomLimits = { 0, 1, 1 + 1.0 };
			String[] roomStrings = { " Rooms", " Room", " Rooms" };
			ChoiceFormat roomChoiceFormat = new ChoiceFormat(roomLimits, roomStrings);

			hotelDetail = adultCount + adultChoiceFormat.format(adultCount) + ", " + childCount + childChoiceFormat.format(childCount)
					+ ", "+ roomCount + roomChoiceFormat.format(roomCount);

		} else {
			// Children are left out whenever any of the three counts is zero or less. For example
			// adults 2, children 0, rooms 1 gives "2 Adults, 1 Room", and adults 2, children 3,
			// rooms 0 gives "2 Adults, 0 Rooms".
			double[] adultLimits = { 0, 1, 1 + 1.0 };
			String[] adultStrings = { " Adults", " Adult", " Adults" };
			ChoiceFormat adultChoiceFormat = new ChoiceFormat(adultLimits, adultStrings);

			double[] roomLimits = { 0, 1, 1 + 1.0 };
			String[] roomStrings= { " Rooms", " Room", " Rooms" };
			ChoiceFormat roomChoiceFormat = new ChoiceFormat(roomLimits, roomStrings);

			hotelDetail = adultCount + adultChoiceFormat.format(adultCount) + ", "+ roomCount + roomChoiceFormat.format(roomCount);
		}
		return hotelDetail;
	}

}
