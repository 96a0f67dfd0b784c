package unnamed;

import java.util.Arrays;

/**
 * Image work run under a handle or a cancel guard. Mode 1 encodes a later page of a paged
 * document within the bytes still left in its container (MultiModeCodec.encodeUnderLimit). Mode 3
 * decodes a thumbnail whose short edge is at most targetShortEdge: a photo directly, a paged
 * document from its first page, checking the guard between steps. Mode 5 runs a preview step
 * against the private vault for a screen: the screen's token is checked first (a stale screen
 * fails), then work gets the vault.
 */
public final class ThumbnailTask implements Action2, BiFunction2 {
    public final int mode;
    public final ImageSource picture;
    public final MultiModeCodec codec;
    public final byte[] data;
    public final DocumentType kind;
    public final int limit;
    public final org.draranex.app.DraraNexActivity activity;
    public final Transform work;

    public ThumbnailTask(ImageSource picture, MultiModeCodec codec, int budget, int mode) {
        this.mode = mode;
        this.picture = picture;
        this.codec = codec;
        this.limit = budget;
        this.data = null;
        this.kind = null;
        this.activity = null;
        this.work = null;
    }

    public ThumbnailTask(byte[] data, DocumentType kind, int targetShortEdge, int mode) {
        this.mode = mode;
        this.data = data;
        this.kind = kind;
        this.limit = targetShortEdge;
        this.picture = null;
        this.codec = null;
        this.activity = null;
        this.work = null;
    }

    public ThumbnailTask(org.draranex.app.DraraNexActivity activity, int token, Transform work) {
        this.mode = 5;
        this.activity = activity;
        this.limit = token;
        this.work = work;
        this.picture = null;
        this.codec = null;
        this.data = null;
        this.kind = null;
    }

    @Override
    public final Object invoke(Object value) {
        if (this.mode == 1) {
            return codec.encodeUnderLimit(picture, limit);
        }
        if (this.mode == 5) {
            activity.checkToken(limit);
            return work.invoke(value);
        }
        MediaCancelGuard guard = (MediaCancelGuard) value;
        Task check = new ReflectiveAction(0, guard, MediaCancelGuard.class, "checkNotCancelled", "checkNotCancelled()V", 4);
        if (kind == DocumentType.PHOTO) {
            // A photo (up to 256 KiB, as it was kept) is decoded directly, as the tables decode
            // theirs; the frame checks below are for the pages of a paged document.
            check.invoke();
            return BitmapUtils.decodeImage(data, null, this);
        }
        BundleReader bundle = kind == DocumentType.PAGES ? BundleReader.open(false, data) : null;
        byte[] image = bundle != null ? bundle.readPage(0) : data;
        try {
            check.invoke();
            FrameInfo info = PngCodec.readInfo(image);
            int shortEdge = Math.min(info.width, info.height);
            int longEdge = Math.max(info.width, info.height);
            // The long edge is scaled with the short one, never up: 4000x3000 for 300 gives 400.
            int maxEdge = shortEdge <= limit ? longEdge : (int) Math.max(1L, (long) longEdge * limit / shortEdge);
            return BitmapUtils.decodeScaled(image, maxEdge, check);
        } finally {
            if (bundle != null) {
                Arrays.fill(image, (byte) 0);
                bundle.wipe();
            }
        }
    }

    /** A photo's decoded size: its short edge at most limit, never scaled up. */
    @Override
    public Object combine(Object width, Object height) {
        int shortEdge = Math.min((Integer) width, (Integer) height);
        int longEdge = Math.max((Integer) width, (Integer) height);
        return BitmapUtils.computeScaledSize((Integer) width, (Integer) height,
                shortEdge <= limit ? longEdge : (int) Math.max(1L, (long) longEdge * limit / shortEdge));
    }
}
