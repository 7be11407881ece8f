// Part of the AMap search stand-in (com.amap.api.services): the small data file of Hong Kong places that PoiSearch,
// GeocodeSearch and the location client search instead of AMap's servers. Read from stubs/amap/places.json in the
// working folder, else from places.json on the class path.
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Places {

    public static class Place {
        public String name, nameZh, address, addressZh, district, districtZh;
        public double lat, lng;

        public String name(boolean english) { return english ? name : nameZh; }

        public String address(boolean english) { return english ? address : addressZh; }

        public String district(boolean english) { return english ? district : districtZh; }
    }

    private static List<Place> sPlaces;

    public static synchronized List<Place> all() {
        if (sPlaces == null) {
            File file = new File("stubs/amap/places.json");
            try (InputStream in = file.exists() ? new FileInputStream(file) : Places.class.getClassLoader().getResourceAsStream("places.json")) {
                if (in == null) throw new IllegalStateException("places.json not found");
                sPlaces = Arrays.asList(new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Place[].class));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sPlaces;
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The nearest place within radius metres, or null. */
    public static Place nearest(double lat, double lng, double radius) {
        Place best = null;
        double bestDistance = radius;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Places whose name or address (either language) contains the keyword, ignoring case. */
    public static List<Place> search(String keyword) {
        List<Place> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) return found;
        for (Place p : all()) {
            String text = (p.name + "\n" + p.nameZh + "\n" + p.address + "\n" + p.addressZh).toLowerCase(Locale.ROOT);
            if (text.contains(key)) found.add(p);
        }
        return found;
    }
}
