package com.jalrono.train.ixitrain.entertainment2.news.data;

import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCategory;

import java.io.Serializable;

/**
 * Intermediate representation of the news data.
 */
public final class NewsIM implements Serializable {

    /**
     * This is a public mutable field. It stays null until a caller assigns it.
     */
    public NewsCategory category;
}
