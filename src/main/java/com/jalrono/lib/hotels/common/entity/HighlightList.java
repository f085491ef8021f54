package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

public class HighlightList implements Serializable {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
