/*
 * Replaces Android's built-in default typefaces for the whole process by loading fonts from the
 * app assets and writing them into the static fields of Typeface through reflection.
 * setDefaultFonts loads each face with createFromAsset, then overwrites DEFAULT, DEFAULT_BOLD, the
 * sDefaults style array, the sSystemFontMap family map, SANS_SERIF, SERIF and MONOSPACE in turn.
 * logFontError gives callers one place to log what it throws. All seven filename constants name
 * the same asset, so every style and family ends up with the same face.
 */
package com.melralor.upn.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FontsOverride {

    /**
     * Each role has its own constant, so a different asset can be used for one role without
     * changing setDefaultFonts.
     */
    private static final String DEFAULT_NORMAL_NORMAL_FONT_FILENAME = "GENTONA.otf";
    private static final String DEFAULT_NORMAL_BOLD_FONT_FILENAME = "GENTONA.otf";
    private static final String DEFAULT_NORMAL_ITALIC_FONT_FILENAME = "GENTONA.otf";
    private static final String DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME = "GENTONA.otf";

    private static final String DEFAULT_SANS_NORMAL_FONT_FILENAME = "GENTONA.otf";

    private static final String DEFAULT_SERIF_NORMAL_FONT_FILENAME = "GENTONA.otf";

    private static final String DEFAULT_MONOSPACE_NORMAL_FONT_FILENAME = "GENTONA.otf";

    /**
     * The writes do not change text views that have already resolved a typeface, so this must run
     * before those views are created to affect them. A missing field throws NoSuchFieldException
     * to the caller, except sSystemFontMap, whose failure is only printed.
     */
    public static void setDefaultFonts(Context context)
            throws NoSuchFieldException, IllegalAccessException {

        // TypeFaces
        final Typeface defaultNormal = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_NORMAL_FONT_FILENAME);

        final Typeface defaultBold = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_FONT_FILENAME);

        final Typeface defaultItalic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_ITALIC_FONT_FILENAME);

        final Typeface defaultBoldItalic = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME);

        // setAccessible is needed because the target fields cannot be written through normal
        // access, and set(null, ...) works because they are static.
        final Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
        DEFAULT.setAccessible(true);
        DEFAULT.set(null, defaultNormal);

        final Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
        DEFAULT_BOLD.setAccessible(true);
        DEFAULT_BOLD.set(null, defaultBold);

        final Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
        sDefaults.setAccessible(true);
        // The order normal, bold, italic, bold-italic matches the Typeface style constants 0 to 3,
        // so Typeface.defaultFromStyle(Typeface.ITALIC) picks index 2, defaultItalic.
        sDefaults.set(null, new Typeface[]{
                defaultNormal, defaultBold, defaultItalic, defaultBoldItalic
        });

        try {
            // The new map replaces the whole system map, so afterwards only the names "sans-serif"
            // and "default" resolve through it.
            final Map<String, Typeface> newMap = new HashMap<String, Typeface>();
            newMap.put("sans-serif", defaultNormal);
            newMap.put("default", defaultNormal);

            final Field sSystemFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            sSystemFontMap.setAccessible(true);
            sSystemFontMap.set(null, newMap);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        final Typeface SANS_SERIF = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_SANS_NORMAL_FONT_FILENAME);

        final Field SANS_SERIF_Field = Typeface.class.getDeclaredField("SANS_SERIF");
        SANS_SERIF_Field.setAccessible(true);
        SANS_SERIF_Field.set(null, SANS_SERIF);

        final Typeface SERIF = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_SERIF_NORMAL_FONT_FILENAME);

        final Field SERIF_Field = Typeface.class.getDeclaredField("SERIF");
        SERIF_Field.setAccessible(true);
        SERIF_Field.set(null, SERIF);

        final Typeface MONOSPACE = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_MONOSPACE_NORMAL_FONT_FILENAME);

        final Field MONOSPACE_Field = Typeface.class.getDeclaredField("MONOSPACE");
        MONOSPACE_Field.setAccessible(true);
        MONOSPACE_Field.set(null, MONOSPACE);
    }

    public static void logFontError(Throwable e) {
        Log.e("font_override", "Error overriding font", e);
    }
}
