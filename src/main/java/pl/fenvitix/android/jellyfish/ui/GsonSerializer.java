/*
 * Turns objects into JSON with one reusable Gson instance. Date values are written with a pattern
 * that includes milliseconds and a numeric zone offset such as +0100.
 */
package pl.fenvitix.android.jellyfish.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonSerializer {

    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    public GsonSerializer() {
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
