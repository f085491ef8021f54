/*
 * Shows a list of per-day seat prediction results with a small disclaimer footer and a banner ad,
 * and lets the user share them as plain text from the action mode menu. newInstance packs a title
 * and the prediction list into the arguments Bundle. onCreateView inflates the layout and finds
 * the ListView through addDisclaimerFooter, and onViewCreated then reads the list back and binds
 * it to the adapter. The share action turns the same list into text through createShareIntent and
 * buildShareText, which also reads the title from the arguments.
 */
package com.jalrono.train.ixitrain.pnrprediction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.components.fragments.BaseActionModeFragment;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.PnrPredictionListItem;
import com.jalrono.train.ixitrain.model.PnrPredictionResponseDay;
import com.jalrono.train.ixitrain.pnr_prediction.PnrPredictionAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PnrPredictionFragment extends BaseActionModeFragment {

    private static final String TAG = PnrPredictionFragment.class.getSimpleName();

    private PnrPredictionAdapter adapter;

    public static final String CANONICAL_NAME = PnrPredictionFragment.class.getCanonicalName();

    /**
     * Read from the arguments in onViewCreated; until then it is null and the share action does
     * nothing.
     */
    private ArrayList<PnrPredictionResponseDay> predictionResponses;

    /**
     * The title is the source and destination joined by " - ", for example "A - B". The list is
     * cast to ArrayList so it can be stored as a Serializable, so callers must pass an ArrayList
     * or the cast throws ClassCastException.
     */
    public static PnrPredictionFragment newInstance(String source, String destination,
        List<PnrPredictionResponseDay> responses) {
        PnrPredictionFragment fragment = new PnrPredictionFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", source + " - " + destination);
        args.putSerializable(
            "KEY_PERDICTION_RESPONSES",
            (ArrayList<PnrPredictionResponseDay>) responses
        );
        fragment.setArguments(args);
        return fragment;
    }

    private ListView lvPnrPredictions;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_train_availability_prediction, null);
        // Besides adding the footer, this assigns lvPnrPredictions, which onViewCreated uses, so
        // the call has to stay in onCreateView. It also puts the footer in place before the
        // adapter is set, which older ListView versions require.
        addDisclaimerFooter(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        predictionResponses = (ArrayList<PnrPredictionResponseDay>) getArguments().getSerializable(
            "KEY_PERDICTION_RESPONSES"
        );
        adapter = new PnrPredictionAdapter(
            getActivity(), R.layout.row_pnr_prediction_status, predictionResponses
        );
        lvPnrPredictions.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        BannerAdFragment.attach(getFragmentManager(), R.id.fl_ad_container_fragment, BannerAdFragment.Size.BANNER);
    }

    private void addDisclaimerFooter(View view) {
        lvPnrPredictions = (ListView) view.findViewById(R.id.lv_prediction_responses);
        View footer =
            getActivity().getLayoutInflater()
                .inflate(android.R.layout.simple_list_item_1, null);
        TextView tvDisclaimer = (TextView) footer.findViewById(android.R.id.text1);
        tvDisclaimer.setTextSize(10);
        tvDisclaimer.setText(R.string.prediction_disclaimer_test);
        tvDisclaimer.setTypeface(FontUtils.getTypeface());
        // Passing false makes the disclaimer row non-selectable, so tapping it does not act like a
        // prediction row.
        lvPnrPredictions.addFooterView(footer, null, false);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The prediction menu items are inflated before the superclass handles the rest of action
        // mode creation.
        getActivity().getMenuInflater().inflate(R.menu.menu_prediction, menu);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return super.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case R.id.menu_share:
            // Nothing is shared when the list was never loaded. If no app can take the chooser
            // intent, the exception is only printed.
            if (predictionResponses != null) {
                try {
                    Intent shareIntent = createShareIntent(predictionResponses);
                    shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_via));
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
            // The share item counts as handled in every case, so it is never passed to the
            // superclass.
            handled = true;
            break;

        default:
            handled = super.onActionItemClicked(mode, item);
            break;
        }
        return handled;
    }

    /**
     * Builds an ACTION_SEND intent with the app name as the subject and the formatted prediction
     * text as the body, typed text/plain so text-sharing apps can receive it.
     */
    private Intent createShareIntent(final ArrayList<PnrPredictionResponseDay> predictionResponses) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(
            Intent.EXTRA_TEXT, buildShareText(predictionResponses)
        )
        .setType("text/plain");
        return shareIntent;
    }

    /**
     * Starts with a header line from the_prediction formatted with the stored title, then writes
     * one block per day: the first item's travel date as "EEE, dd MMM", one line per item as
     * "<class>- <seat status>, <confirm chances>", and a blank line. For example, a day with items
     * for classes X and Y yields a date line, an X line, a Y line and an empty line, while a day
     * with no items adds only two line breaks. The text ends with a blank line and the
     * to_enjoy_awesome string.
     */
    private String buildShareText(final ArrayList<PnrPredictionResponseDay> predictionResponses) {
        StringBuilder predictionString = new StringBuilder();
        predictionString.append(
            String.format(
                getString(R.string.the_prediction), getArguments().getString(
                    "KEY_TITLE"
                )
            )
        ).append("\n");
        for (int count = 0; count < predictionResponses.size(); count++) {
            for (int j = 0; j < predictionResponses.get(count).getPnrPredictionListItems().size(); j++) {
                PnrPredictionListItem item =
                    predictionResponses.get(count).getPnrPredictionListItems().get(j);
                if (j == 0) {
                    predictionString.append(
                        DateUtils.formatDate(item.getTravelDate(), "EEE, dd MMM")
                    );
                }
                predictionString.append("\n");
                predictionString.append(item.getBookingClass() + "- ");
                predictionString.append(
                    item.getSeatStatus()
                        + ", "
                        + String.format(getString(R.string.confirm_chances),
                            AppUtils.getLikelihoodLabel(item.getPrediction()))
                );
            }
            predictionString.append("\n");
            predictionString.append("\n");
        }
        predictionString.append("\n").append(getString(R.string.to_enjoy_awesome));
        return predictionString.toString();
    }

}
