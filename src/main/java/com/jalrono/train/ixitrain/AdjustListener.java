package com.jalrono.train.ixitrain;

/**
 * What the app hands the install attribution service to hear from it
 * ({@link com.jalrono.analytics.module.AdjustModule#setListener}).
 */
public interface AdjustListener {
}
