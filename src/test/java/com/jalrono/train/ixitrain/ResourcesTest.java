package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jalrono.train.ixitrain.seatavailability.adapter.LabelSpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The app's resources reach the program: a layout of src/main/res inflated by the app's own adapter. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void spinnerAdapterInflatesItsLayoutFromAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        LabelSpinnerAdapter adapter = new LabelSpinnerAdapter(context, Arrays.asList("SL", "3A"));

        View view = adapter.getView(1, null, new FrameLayout(context));

        TextView text = (TextView) view;
        assertEquals("3A", text.getText().toString());
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(120 * density), text.getMinWidth());
    }
}
