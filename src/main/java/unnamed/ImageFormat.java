/*
 * Enumerates three image formats: grey PNG, light PNG and JPEG.
 */
package unnamed;

public enum ImageFormat {
    GREY_PNG,
    LIGHT_PNG,
    JPEG;

    ImageFormat() {
    }
}
