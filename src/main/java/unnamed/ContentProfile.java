package unnamed;

/**
 * What a live table can carry: the legacy profile (text and photos) or the product profile
 * (text, photos and PDF documents, with comments, reserved things and tickets).
 */
public enum ContentProfile {
    LEGACY_TEXT_PHOTO_V1,
    PRODUCT_TEXT_PHOTO_PDF_V1
}
