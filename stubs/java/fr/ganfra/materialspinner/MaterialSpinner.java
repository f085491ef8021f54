// Stand-in for the MaterialSpinner widget (not served): a plain spinner; a(spinner, position)
// selects a position.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MaterialSpinner extends Spinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void a(MaterialSpinner spinner, int position) {
        spinner.setSelection(position);
    }
}
