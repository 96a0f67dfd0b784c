package unnamed;

/** The content profile a live table speaks: text, photos and PDF documents, version 1. */
public enum ProductType {
    PRODUCT_TEXT_PHOTO_PDF_V1
}
