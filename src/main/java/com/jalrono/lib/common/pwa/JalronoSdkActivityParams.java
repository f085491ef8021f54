package com.jalrono.lib.common.pwa;

import java.io.Serializable;

/** What a web page screen opens: its address. */
public class JalronoSdkActivityParams implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
