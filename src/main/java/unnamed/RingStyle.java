package unnamed;

/**
 * The colours of an avatar ring in one state: fill, ring (stroke), text, and how much of the ring
 * is dashed (0 solid, 1 fully dashed). Transitions interpolate between two of these.
 */
public final class RingStyle {
    public final int fillColor;
    public final int strokeColor;
    public final int textColor;
    public final float dashProgress;
    /** The stroke colour and dash amount again, under the names the ring animator reads. */
    public final int ringColor;
    public final float ringWidth;

    public RingStyle(int fillColor, int strokeColor, int textColor, float dashProgress) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.textColor = textColor;
        this.dashProgress = dashProgress;
        this.ringColor = strokeColor;
        this.ringWidth = dashProgress;
    }
}
