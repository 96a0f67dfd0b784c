/*
 * Eight sync states, from NOT_READY through CLOSED, without extra data.
 */
package unnamed;

public enum SyncStatus { NOT_READY, CONTACT, STALE, STORAGE, CAPACITY, SERVICE, PROVISIONING, CLOSED }
