package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.Set;

public class GooglePlace implements Serializable {

    private String id;
    private String title;
    private String subTitle;
    private Set<String> types;

    public GooglePlace(String id, String title, String subTitle, Set<String> types) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.types = types;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
