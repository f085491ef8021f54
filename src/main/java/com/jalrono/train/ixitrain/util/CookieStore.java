/*
 * Keeps cookies in two map levels, first by host with its first label stripped, then by cookie
 * name, each cookie being a map of attributes that also holds its value under its own name.
 * getCookiesFor builds a Cookie header string for a URL, keeping only cookies whose path prefixes
 * the URL path and whose expires value has not passed. toJson flattens the top-level map for save,
 * which writes it to private shared preferences.
 */
package com.jalrono.train.ixitrain.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class CookieStore {

    /**
     * Raw types: host key mapped to a map from cookie name to that cookie's attribute map, as
     * getCookiesFor casts them.
     */
    private Map cookieMap = new HashMap();
    /**
     * Parses expires values written as a day name followed by dd-MMM-yyyy, a time and a zone,
     * using the default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss z");

    public CookieStore() {

    }

    // Drops the first label of the domain when it contains more than one '.'
    private String stripSubdomain(String domain) {
        return domain.indexOf('.') != domain.lastIndexOf('.') ? domain.substring(domain.indexOf('.') + 1) : domain;
    }

    /**
     * A null expires value means a cookie with no expiry, which is always sent.
     */
    private boolean isNotExpired(String expiration) {
        if (expiration != null) {
            Date now = new Date();
            Date exp;
            try {
                exp = dateFormat.parse(expiration);
            } catch (ParseException e) {
                // Log the exception
                e.printStackTrace();
                // Treat unparseable cookies as expired
                return false;
            }
            // Only a strictly later now counts as expired; an expiry equal to the current instant
            // is still sent.
            if (now.compareTo(exp) > 0) {
                // Cookie expired
                return false;
            }
        }
        return true;
    }

    // Returns true if <code>path</code> is a subdirectory of
    // <code>topPath</code>
    private boolean pathMatches(String topPath, String path) {
        // A null or "/" cookie path matches every URL path; otherwise the URL path must begin with
        // the cookie path, compared character by character.
        return topPath == null || topPath.equals("/") || path.regionMatches(0, topPath, 0, topPath.length());
    }

    public String getCookiesFor(String pathStr) {
        String resultString = "";

        try {
            URL url = new URL(pathStr);
            String host = stripSubdomain(url.getHost());
            String path = url.getPath();

            // The lookup uses the stripped host, so a cookie is found only if it was stored under
            // that same stripped key.
            Map hostCookies = (Map) cookieMap.get(host);
            if (hostCookies == null) {
                // If there aren't any, return an empty string
                return "";
            }

            StringBuffer result = new StringBuffer();

            for (Iterator iterator = hostCookies.keySet().iterator(); iterator.hasNext();) {
                String name = (String) iterator.next();
                Map cookie = (Map) hostCookies.get(name);
                // Check cookie path
                if (pathMatches((String) cookie.get("path"), path)) {
                    // Check expiration
                    if (isNotExpired((String) cookie.get("expires"))) {
                        // Got one
                        result.append(name).append("=").append((String) cookie.get(name));
                        if (iterator.hasNext()) {
                            result.append("; ");
                        }
                    }
                }
            }
            // Cookies come out in the inner map's key order, as name=value pairs.
            resultString = result.toString();

        } catch (IOException e) {
        } catch (Exception e) {
        }

        // A malformed URL or any other exception leaves the result at "", the same as a host with
        // no cookies.
        return resultString;
    }

    public String toString() {
        // Return a string suitable for re-creating the map
        return cookieMap.toString();
    }

    public String toJson() {
        String jsonStr = "";
        try {
            JSONObject joCookieMap = new JSONObject();
            Iterator iterKeys = cookieMap.keySet().iterator();
            while (iterKeys.hasNext()) {
                Object key = iterKeys.next();
                // Each host's inner map is stored as its toString text, so the JSON holds that
                // text and not nested objects.
                joCookieMap.put(key.toString(), cookieMap.get(key).toString());
            }
            jsonStr = joCookieMap.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    public void save(Context context) {
        try {
            // The preference file name and the "cookies" key are where save puts the JSON; any
            // reader has to use the same pair.
            SharedPreferences settings =
                    context.getSharedPreferences("ixiTrainCookies-CD", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("cookies", toJson());
            // Any failure while saving is swallowed, so the caller gets no sign that nothing was
            // written.
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void clearRailDomains() {
        // Both the bare domain key and the enquiry subdomain key are removed, dropping every
        // cookie stored under either.
        cookieMap.remove("indianrail.gov.in");
        cookieMap.remove("enquiry.indianrail.gov.in");
    }

}
