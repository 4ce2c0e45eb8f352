/*
 * Loads typefaces from the app's assets by file name and caches them, so each file is read once
 * per manager. The constructor loads the regular and bold files eagerly and stores them under
 * their file names. getTypeface with either of those names therefore returns the same objects as
 * the dedicated getters. getInstance hands out one shared manager.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private static FontManager instance;
    private Context context;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private HashMap<String, Typeface> typefaceCache;

    public FontManager(Context context) {
        this.context = context;
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "arialbd.ttf");
        typefaceCache = new HashMap<String, Typeface>();
        typefaceCache.put("arial.ttf", regularTypeface);
        typefaceCache.put("arialbd.ttf", boldTypeface);
    }

    public static FontManager getInstance(Context context) {
        // The first caller's context is kept; contexts passed later are ignored once the instance
        // exists.
        if (instance == null) {
            instance = new FontManager(context);
        }

        return instance;
    }

    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public Typeface getTypeface(String typeface) {
        // A null name returns null without touching the cache.
        if (typeface == null) {
            return null;
        }

        // Load the asset on first use and cache it
        if (!typefaceCache.containsKey(typeface)) {
            typefaceCache.put(typeface, Typeface.createFromAsset(context.getAssets(), "" + typeface));
        }

        return typefaceCache.get(typeface);
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }
}
