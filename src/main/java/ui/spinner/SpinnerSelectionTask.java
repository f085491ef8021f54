/*
 * Captures a spinner and a position at construction and passes both to MaterialSpinner's static a
 * when run, so that call happens whenever the Runnable is executed.
 */
package ui.spinner;

import fr.ganfra.materialspinner.MaterialSpinner;

public class SpinnerSelectionTask implements Runnable {
    public final MaterialSpinner spinner;
    public final int position;

    public SpinnerSelectionTask(MaterialSpinner spinner, int position) {
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public void run() {
        MaterialSpinner.a(spinner, position);

    }
}
