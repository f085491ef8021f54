/*
 * Serializable holder for a list of PnrPredictionListItem, so it can travel in Intent extras or
 * Bundles; the list is stored and returned as given.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PnrPredictionResponseDay implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after compatible class changes.
     */
    private static final long serialVersionUID = 7673537328444758508L;

    private ArrayList<PnrPredictionListItem> pnrPredictionListItems;

    public ArrayList<PnrPredictionListItem> getPnrPredictionListItems() {
        return pnrPredictionListItems;
    }

    public void setPnrPredictionListItems(ArrayList<PnrPredictionListItem> pnrPredictionListItems) {
        this.pnrPredictionListItems = pnrPredictionListItems;
    }

}
