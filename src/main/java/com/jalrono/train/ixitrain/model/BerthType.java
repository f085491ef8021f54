package com.jalrono.train.ixitrain.model;

import java.util.List;
import java.io.Serializable;

public class BerthType implements Serializable {

    private String berthType;
    private List<String> images;

    public String getBerthType() {
        return berthType;
    }

    public void setBerthType(String berthType) {
        this.berthType = berthType;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
