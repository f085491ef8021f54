/*
 * Builds service URLs from static scheme and host fields, and checks whether the device has a
 * connected network. The static setters overwrite values that the URL getters read on each call,
 * so a change affects every URL built afterwards in the process. The network check asks the
 * Android connectivity service for the active network.
 */
package com.jalrono.sdk.flight.base.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the service URLs and utility methods to check for network status.
 */
public class NetworkConfig {

  public static final String TAG = NetworkConfig.class.getSimpleName();

  private static String scheme = "https";
  private static String host = "www.flights.example";
  private static String edgeHost = "edge.flights.example";
  /**
   * The image host carries a path segment, so getImageUrl returns the scheme, host and path
   * together.
   */
  private static String imageHost = "images.flights.example/node_image";


  private String switchEnvironmentAction = "com.jalrono.flights.sdk.SWITCH_ENVIRONMENT";

  /** The setting trainapp.base_url, where it is set, takes the place of the flight host. */
  public static String getBaseUrl() {
    // The property is looked up on every call, so it also overrides any value passed to setHost.
    return System.getProperty("trainapp.base_url", scheme + "://" + host);
  }

  public static String getEdgeUrl() {
    return scheme + "://" + edgeHost;
  }

  public static String getImageUrl() {
    return scheme + "://" + imageHost;
  }

  public static void setScheme(String scheme) {
    NetworkConfig.scheme = scheme;
  }

  public static void setHost(String host) {
    NetworkConfig.host = host;
  }

  public static void setEdgeHost(String edgeHost) {
    NetworkConfig.edgeHost = edgeHost;
  }

  public static void setImageHost(String imageHost) {
    NetworkConfig.imageHost = imageHost;
  }

  public static NetworkInfo getActiveNetworkInfo(Context context) {

    ConnectivityManager manager = (ConnectivityManager) context
      .getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager.getActiveNetworkInfo();
  }

  public static boolean isNetworkConnected(Context context) {

    NetworkInfo activeNetwork = getActiveNetworkInfo(context);
    // A null network is treated as not connected.
    return activeNetwork != null && activeNetwork.isConnected();
  }
}
