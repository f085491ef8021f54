package com.jalrono.train.ixitrain.addpnr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalrono.lib.utils.AppUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.R;

/**
 * The add-PNR form over the trips screen: the PNR typed is looked up and added to the trips
 * ({@link MyPNR#addTrainPnr}); the added trip, or the one already stored, goes to the host.
 */
public class AddPnrFragment extends Fragment implements MyPNR.TrainPnrCallbacks {

    public static final String TAG = AddPnrFragment.class.getSimpleName();

    public interface Callbacks {
        void onPnrAdded(TrainItinerary itinerary, boolean isPNRAddedManually);
    }

    private transient Callbacks callbacks;

    private transient View progressView;

    private transient View addButton;

    public static AddPnrFragment newInstance() {
        return new AddPnrFragment();
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_pnr, container, false);
        final EditText etPnr = (EditText) view.findViewById(R.id.et_pnr);
        progressView = view.findViewById(R.id.pb_pnr_lookup);
        addButton = view.findViewById(R.id.btn_add_pnr);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity());
                MyPNR.getInstance().addTrainPnr(getActivity(), etPnr.getText().toString().trim(), AddPnrFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onTrainPnrLookupStarted(String pnr) {
        progressView.setVisibility(View.VISIBLE);
        addButton.setEnabled(false);
    }

    @Override
    public void onTrainPnrLookupComplete(String pnr, TrainItinerary itinerary) {
        if (!isAdded()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        addButton.setEnabled(true);
        if (itinerary != null) {
            close();
            if (callbacks != null) {
                callbacks.onPnrAdded(itinerary, true);
            }
        }
    }

    @Override
    public void onTrainPnrAlreadyExists(TravelItinerary itinerary) {
        close();
        if (callbacks != null) {
            callbacks.onPnrAdded((TrainItinerary) itinerary, false);
        }
    }

    public void onBackPressed() {
        close();
    }

    private void close() {
        getFragmentManager().popBackStack(TAG, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
