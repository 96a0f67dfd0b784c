package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * A small tileable grain texture, drawn once from a fixed seed and kept in BitmapCache: faint warm
 * specks over transparency, lighter (fine) or heavier (coarse) grain.
 */
public final class PaperTexture {
    private PaperTexture() {
    }

    public static synchronized Bitmap bitmap(boolean fine) {
        String key = fine ? "paper-texture-fine" : "paper-texture-coarse";
        Bitmap cached = (Bitmap) BitmapCache.entries.get(key);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        int size = 96;
        int[] pixels = new int[size * size];
        Random random = new Random(fine ? 1L : 2L);
        int maxAlpha = fine ? 22 : 40;
        for (int i = 0; i < pixels.length; i++) {
            int alpha = random.nextInt(maxAlpha + 1);
            // Warm specks on light paper; every other one a little darker.
            pixels[i] = random.nextBoolean() ? Color.argb(alpha, 255, 244, 220) : Color.argb(alpha, 96, 62, 30);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        BitmapCache.entries.put(key, bitmap);
        return bitmap;
    }
}
