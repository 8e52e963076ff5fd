/*
 * Lists the font files under assets/fonts and creates typefaces from them on demand. Each typeface
 * is cached by name, so a font is read from assets once. release only empties the cache; the
 * manager stays usable and reloads fonts on the next request.
 */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The fonts in assets/fonts, named by file name. Typefaces are created once and kept until
 * release.
 */
public class FontManager {

    private final AssetManager assets;
    private final HashMap<String, Typeface> cache = new HashMap<>();

    public FontManager(Resources resources) {
        assets = resources.getAssets();
    }

    public ArrayList<String> getFontNames() {
        try {
            // asList wraps the array in a fixed-size list, so it is copied into an ArrayList
            // callers can change. Any listing failure gives an empty list.
            return new ArrayList<>(Arrays.asList(assets.list("fonts")));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Returns null for a name that is not a loadable font. */
    public Typeface getTypeface(String name) {
        Typeface typeface = cache.get(name);
        // A name that failed to load was never cached, so each later call tries again and returns
        // null again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(assets, "fonts/" + name);
                cache.put(name, typeface);
            } catch (Exception ignored) {
            }
        }
        return typeface;
    }

    public void release() {
        cache.clear();
    }
}
