/*
 * Eleven stage constants, from CREATE_OFFER to STATUS, in declaration order.
 */
package unnamed;

public enum OfferStage {
    CREATE_OFFER, ACCEPT_OFFER, INGEST_CONTROL, OBSERVE_RETURN, CONFIRM,
    INGEST_RELATION, SHARE_PENDING, CANCEL, ROTATE, RENEW, STATUS
}
