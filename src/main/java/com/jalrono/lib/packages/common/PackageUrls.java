/*
 * Builds request URLs for the package screens by appending fixed paths and query strings to
 * NetworkUtils.getBaseUrl(), which is read on every call. Only the leads path is fixed once, when
 * the class loads. Some methods percent-encode query values with URLEncoder or UrlUtils, and the
 * others append them as given.
 */
package com.jalrono.lib.packages.common;

import android.text.TextUtils;

import com.jalrono.lib.packages.common.entity.PackageSearchRequest;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PackageUrls
{

    /**
     * Evaluated once during class initialization, so the ixi_src value is whatever CacheManager
     * held at that moment. Later changes are not reflected in getLeadsUrl.
     */
    private static final String leadsPath = "/api/v2/packageleads/?ixi_src="
            + CacheManager.getInstance().getIxiSrc();

    public static String getFeaturesUrl(String[] key)
    {
        StringBuilder urlBuilder = new StringBuilder(NetworkUtils.getBaseUrl());
        urlBuilder.append("/rest/content/packages/features?");
        try {
            // The keys are joined first and then the whole string is encoded, so the commas become
            // %2C: {"a","b"} gives keys=a%2Cb.
            urlBuilder.append("keys=" +
                    URLEncoder.encode(TextUtils.join(",", key), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If this exception occurs, the keys parameter is left out and the URL ends with '?'.
            // Java always supports UTF-8, so this branch is not reached in practice.
            e.printStackTrace();
        }
        return urlBuilder.toString();
    }

    public static String getPackageIdsUrl(String[] keys, PackageSearchRequest request)
    {
        StringBuilder urlBuilder = new StringBuilder(NetworkUtils.getBaseUrl());
        urlBuilder.append("/rest/content/packages/id?");
        try {
            urlBuilder.append("keys=" + URLEncoder.encode(TextUtils.join(",", keys), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // limit=250 is always sent, whatever the request holds.
        urlBuilder.append("&limit=250");

        // A null request gives a URL with only keys and limit. destinationId is appended as is,
        // while the theme is encoded, so "Hill Station" becomes themeFilter=Hill+Station.
        if (request != null) {
            if (StringUtils.isNotEmpty(request.getDestinationId())) {
                urlBuilder.append("&destinationoid=" + request.getDestinationId());
            }
            if (StringUtils.isNotEmpty(request.getTheme())) {
                try {
                    urlBuilder.append("&themeFilter=" +
                            URLEncoder.encode(request.getTheme(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return urlBuilder.toString();
    }

    public static String getPackageOidUrl(long oid)
    {
        StringBuilder urlBuilder = new StringBuilder(NetworkUtils.getBaseUrl());
        urlBuilder.append("/rest/content/packages/oid/");
        urlBuilder.append(oid);
        return urlBuilder.toString();
    }

    public static String getAutoCompleteUrl(String searchTerm)
    {
        return NetworkUtils.getBaseUrl() +
                "/action/content/zeus/autocomplete?searchFor=packagesAutoComplete&query="
                + searchTerm;
    }

    public static String getLeadsUrl()
    {
        return NetworkUtils.getBaseUrl() + leadsPath;
    }

    public static String getTpAutoCompleteUrl(String searchTerm)
    {
        return NetworkUtils.getBaseUrl() +
                "/action/content/zeus/autocomplete?searchFor=tpAutoComplete&query="
                + UrlUtils.encode(searchTerm) + "&neCategories=Destination&useNLP=true";
    }

    public static String getNearbyCityUrl(double lat, double lon)
    {
        return NetworkUtils.getBaseUrl() +
                "/rest/content/namedentity/v2/nearby"
                + "/aroundNamedEntity?sort=po&order=dsc&longlat=" + lat + "," +
                lon + "&type=City&keys=r%2C_oid&limit=1&skip=0&radiusInKm=10";
    }

    public static String getSourcesUrl()
    {
        return NetworkUtils.getBaseUrl() + "/api/v2/packageleads/sources";
    }

    public static String getDestinationsUrl()
    {
        return NetworkUtils.getBaseUrl() + "/api/v2/packageleads/destinations";
    }
}
