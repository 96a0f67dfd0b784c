package org.draranex.app;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Test stand-in for the phone's JPEG encoder: the host build of the graphics library that Robolectric
 * runs adds an sRGB colour profile (an APP2 segment) to every JPEG that Bitmap.compress writes; the
 * phone's encoder is taken to write none for an sRGB bitmap, so this stand-in leaves the APP2
 * segments out and keeps every other byte. Use it with @Config(shadows = DevicePhotos.class) and
 * native graphics.
 */
@Implements(value = Bitmap.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class DevicePhotos extends ShadowNativeBitmap {
    @RealObject private Bitmap real;

    @Implementation
    protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        if (!Reflector.reflector(Encoder.class, real).compress(format, quality, encoded)) {
            return false;
        }
        try {
            write(encoded.toByteArray(), format == Bitmap.CompressFormat.JPEG, stream);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The host encoder itself. */
    @ForType(Bitmap.class)
    interface Encoder {
        @Direct
        boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream);
    }

    private static void write(byte[] bytes, boolean jpeg, OutputStream stream) throws IOException {
        if (!jpeg || bytes.length < 4 || (bytes[0] & 255) != 0xFF || (bytes[1] & 255) != 0xD8) {
            stream.write(bytes);
            return;
        }
        stream.write(bytes, 0, 2);
        int pos = 2;
        while (pos + 4 <= bytes.length && (bytes[pos] & 255) == 0xFF && (bytes[pos + 1] & 255) != 0xDA) {
            int length = 2 + ((bytes[pos + 2] & 255) << 8 | bytes[pos + 3] & 255);
            if ((bytes[pos + 1] & 255) != 0xE2) {
                stream.write(bytes, pos, length);
            }
            pos += length;
        }
        stream.write(bytes, pos, bytes.length - pos);
    }
}
