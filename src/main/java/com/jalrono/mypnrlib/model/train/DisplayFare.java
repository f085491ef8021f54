package com.jalrono.mypnrlib.model.train;

import java.io.Serializable;
import java.util.List;

/** One line of a fare as the server words it ("Base fare", "₹1,245"), with the lines it is made of. */
public class DisplayFare implements Serializable {

    private String text;

    private String value;

    private List<DisplayFare> breakup;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<DisplayFare> getBreakup() {
        return breakup;
    }
}
