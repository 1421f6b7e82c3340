// Stand-in for the APICloud engine's utility class (host program): CSS colours, dp to pixels and
// images from local paths.
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

public class UZUtility {

    /** #rgb, #rrggbb, #rrggbbaa, rgb(r,g,b), rgba(r,g,b,a) or a colour name; anything else is transparent. */
    public static int parseCssColor(String css) {
        String s = css == null ? "" : css.trim().toLowerCase();
        try {
            if (s.startsWith("#") && s.length() == 4) {
                return Color.rgb(hex(s, 1) * 17, hex(s, 2) * 17, hex(s, 3) * 17);
            }
            if (s.startsWith("#") && s.length() == 9) {
                int rgb = (int) Long.parseLong(s.substring(1, 7), 16);
                return (Integer.parseInt(s.substring(7), 16) << 24) | rgb;
            }
            if (s.startsWith("rgb")) {
                String[] parts = s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            return Color.parseColor(s);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    private static int hex(String s, int index) {
        return Character.digit(s.charAt(index), 16);
    }

    public static int dipToPix(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Bitmap getLocalImage(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Drawable makeDrawable(String path, AppInfo appInfo) {
        Bitmap bitmap = getLocalImage(appInfo.makeRealPath(path));
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
