package com.jalrono.train.ixitrain.instantrefund;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.HomeFormHostActivity;
import com.jalrono.train.ixitrain.instantrefund.fragment.UpiOptionChangeFragment;
import com.jalrono.train.ixitrain.instantrefund.model.BankAccDetailModel;
import com.jalrono.train.ixitrain.instantrefund.model.PaymentModel;
import com.jalrono.train.ixitrain.instantrefund.model.UpiDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The refund destinations card: the chosen UPI ID and bank account shown, and each tap handed to its listener. */
@RunWith(RobolectricTestRunner.class)
public class UpiOptionChangeFragmentTest {

    private final List<String> taps = new ArrayList<>();

    @Test
    public void showsTheChosenUpiIdAndHandsBackItsChange() {
        View view = show(new PaymentModel(new UpiDetailModel("traveller@bank"), null), UpiOptionChangeFragment.Mode.ALREADY_SETUP);

        assertEquals("traveller@bank", text(view, R.id.tv_upi_id));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_upi_selected).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_add_upi).getVisibility());
        assertEquals("Do you want to change where refunds go?", text(view, R.id.tv_label_upi_change));
        view.findViewById(R.id.tv_change_pay_option).performClick();
        view.findViewById(R.id.btn_add_bank).performClick();
        assertEquals("[upi, bank]", taps.toString());
    }

    @Test
    public void offersToAddUpiWhenOnlyABankAccountIsSet() {
        View view = show(new PaymentModel(null, new BankAccDetailModel("XXXX1234", "BANK0001")), UpiOptionChangeFragment.Mode.SETUP_SUCCESS);

        assertEquals(View.GONE, view.findViewById(R.id.ll_upi_selected).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_add_upi).getVisibility());
        assertEquals("A/c no. XXXX1234", text(view, R.id.tv_account_no));
        assertEquals("IFSC: BANK0001", text(view, R.id.tv_account_ifsc));
        assertEquals("Refunds will now reach you instantly", text(view, R.id.tv_label_upi_change));
        view.findViewById(R.id.btn_add_upi).performClick();
        assertEquals("[upi]", taps.toString());
    }

    private View show(PaymentModel model, UpiOptionChangeFragment.Mode mode) {
        UpiOptionChangeFragment fragment = new UpiOptionChangeFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_PAYMENT_DATA_MODEL", model);
        args.putSerializable("mode", mode);
        fragment.setArguments(args);
        fragment.setListener(new UpiOptionChangeFragment.UpiOptionListener() {
            @Override
            public void onPrimaryClick() {
                taps.add("upi");
            }

            @Override
            public void onSecondaryClick() {
                taps.add("bank");
            }
        });
        HomeFormHostActivity host = Robolectric.buildActivity(HomeFormHostActivity.class).setup().get();
        host.show(fragment);
        return fragment.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
