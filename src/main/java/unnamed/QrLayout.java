package unnamed;

/**
 * The room a meeting QR has on screen: the display width, the body padding and the card margin,
 * all in pixels. The QR side is the width less padding and margin on both sides.
 */
public final class QrLayout {
    public final int width;
    public final int padding;
    public final int margin;

    public QrLayout(int width, int padding, int margin) {
        this.width = width;
        this.padding = padding;
        this.margin = margin;
    }
}
