package org.draranex.app;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test stand-ins for the phone's document plumbing, which Robolectric lacks: a proxy file
 * descriptor (StorageManager.openProxyFileDescriptor) serves the callback's bytes from a private
 * temporary file, and a plain PDF renderer counts a document's pages and sizes them from their
 * MediaBox; it paints nothing, so each page shows as the white sheet the caller erased.
 * Use them with @Config(shadows = {DeviceDocuments.Proxy.class, DeviceDocuments.Renderer.class, DeviceDocuments.Page.class}).
 */
public final class DeviceDocuments {
    private DeviceDocuments() {
    }

    @Implements(android.os.storage.StorageManager.class)
    public static class Proxy extends ShadowStorageManager {
        @Implementation
        protected ParcelFileDescriptor openProxyFileDescriptor(int mode, ProxyFileDescriptorCallback callback, Handler handler)
                throws IOException {
            try {
                byte[] bytes = new byte[(int) callback.onGetSize()];
                int done = 0;
                while (done < bytes.length) {
                    byte[] chunk = new byte[Math.min(65536, bytes.length - done)];
                    int read = callback.onRead(done, chunk.length, chunk);
                    if (read <= 0) throw new IOException("Short read");
                    System.arraycopy(chunk, 0, bytes, done, read);
                    done += read;
                }
                File file = File.createTempFile("proxy", null);
                file.deleteOnExit();
                Files.write(file.toPath(), bytes);
                return ParcelFileDescriptor.open(file, mode);
            } catch (ErrnoException e) {
                throw new IOException(e);
            } finally {
                callback.onRelease();
            }
        }
    }

    @Implements(PdfRenderer.class)
    public static class Renderer {
        @RealObject PdfRenderer real;
        String text;
        int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            if (!text.startsWith("%PDF-")) {
                throw new IOException("file not in PDF format or corrupted");
            }
            Matcher page = Pattern.compile("/Type\\s*/Page(?![a-z])").matcher(text);
            while (page.find()) pages++;
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            if (index < 0 || index >= pages) throw new IllegalArgumentException("Invalid page index");
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {
        int index;
        int width = 595;
        int height = 842;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            Renderer document = Shadow.extract(renderer);
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)\\s*]").matcher(document.text);
            if (box.find()) {
                width = Integer.parseInt(box.group(1));
                height = Integer.parseInt(box.group(2));
            }
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
