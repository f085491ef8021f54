package com.jalrono.mypnrlib.model.train;

import java.io.Serializable;

/** The note shown over a fare that app money covers in full, and the text of its pay button. */
public class DisplayHeader implements Serializable {

    private String title;

    private String subtitle;

    private String payCta;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPayCta() {
        return payCta;
    }
}
