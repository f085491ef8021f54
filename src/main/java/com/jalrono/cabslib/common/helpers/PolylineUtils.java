/*
 * Turns an encoded polyline string into map coordinates, and a coordinate list into a styled
 * PolylineOptions path; decodePolyline's output fits buildPolylineOptions' input.
 */
package com.jalrono.cabslib.common.helpers;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class PolylineUtils {

    // Decodes an encoded polyline string into its list of coordinates
    public static List<LatLng> decodePolyline(String ipolyline) {
        List<LatLng> retVal = new ArrayList();
        int index = 0;
        int len = ipolyline.length();
        int lat = 0;
        int lng = 0;
        // Each point is two variable-length numbers, latitude then longitude, each a delta on the
        // previous value, divided by 1E5. For "A@", 'A' gives 2, an even zigzag value meaning +1,
        // and '@' gives 1, odd meaning -1, so the single point is (0.00001, -0.00001).
        while (index < len) {

            int b;
            int shift = 0;
            int result = 0;
            int dlat = 0;
            int dlng = 0;

            // Each char minus 63 is a 6-bit chunk whose low 5 bits are data, least significant
            // first, while 0x20 means another chunk follows. A string that ends mid-number throws
            // StringIndexOutOfBoundsException.
            do {
                b = ipolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;

            do {
                b = ipolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));

            retVal.add(p);

        }
        return retVal;
    }

    public static PolylineOptions buildPolylineOptions(List<LatLng> ieachPolylineBreakUp) {
        PolylineOptions completePolyLine = new PolylineOptions().width(10).color(Color.parseColor("#52A2D9")).geodesic(true);
        // Adds each consecutive pair, so n points give 2(n-1) vertices with interior points
        // repeated; fewer than two points leave the line empty.
        for (int i = 0; i < ieachPolylineBreakUp.size() - 1; i++) {
            LatLng startPoint = ieachPolylineBreakUp.get(i);
            LatLng endPoint = ieachPolylineBreakUp.get(i + 1);
            completePolyLine.add(new LatLng(startPoint.latitude, startPoint.longitude), new LatLng(endPoint.latitude, endPoint.longitude)).width(10).color(Color.parseColor("#52A2D9")).geodesic(true);
        }
        return completePolyLine;
    }

}
