/*
 * Immutable value holding one account's kit status, label, detail, expiry, contact count, level
 * and several flags. The constructor stores the eleven arguments and derives every other public
 * field from them once, so screens can read the same data under the names they expect. Equality,
 * hashing and the string form work on the eleven stored arguments only. The derived fields need no
 * comparison because they follow from those arguments.
 */
package unnamed;

public final class AccountSnapshot {
    public final KitState   status;
    public final String     label;
    public final String     detail;
    public final Long       expiresAt;
    public final boolean    needsKit;
    public final int        contacts;
    public final boolean    verified;
    public final boolean    prepared;
    public final int        level;
    public final boolean    pinned;
    public final boolean    hidden;
    // Callers also read the label as alias, the detail as the account id and reference, and
    // expiresAt as currentTime; a ready snapshot has status READY and a usable one needs no kit.
    public final String     alias;
    public final String     accountId;
    public final String     accountRef;
    public final Long       currentTime;
    public final boolean    ready;
    public final boolean    usable;
    public final boolean    regenerationRequired;
    // The live screens read the status as state, and detail and expiresAt as relayId and epoch.
    public final KitState   state;
    public final String     relayId;
    public final Long       epoch;
    // The recovery screen reads the hidden flag as byoUnavailable: saving to an own document is not offered.
    public final boolean    byoUnavailable;

    /**
     * Every derived field is fixed here: accountId, accountRef and relayId all take detail; ready
     * is true only for status READY; usable is always the opposite of needsKit, while
     * regenerationRequired equals it.
     */
    public AccountSnapshot(KitState status, String label, String detail, Long expiresAt, boolean needsKit,
                    int contacts, boolean verified, boolean prepared, int level,
                    boolean pinned, boolean hidden) {
        this.status   = status;
        this.label    = label;
        this.detail   = detail;
        this.expiresAt = expiresAt;
        this.needsKit = needsKit;
        this.contacts = contacts;
        this.verified = verified;
        this.prepared = prepared;
        this.level    = level;
        this.pinned   = pinned;
        this.hidden   = hidden;
        this.alias = label;
        this.accountId = this.accountRef = detail;
        this.currentTime = expiresAt;
        this.ready = status == KitState.READY;
        this.usable = !needsKit;
        this.regenerationRequired = needsKit;
        this.state = status;
        this.relayId = detail;
        this.epoch = expiresAt;
        this.byoUnavailable = hidden;
    }

    /**
     * Returns true for the same instance, otherwise only for another AccountSnapshot whose eleven
     * constructor values all match; status is compared by reference, and the nullable label,
     * detail and expiresAt through Objects2.areEqual.
     */
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof AccountSnapshot) {
                AccountSnapshot other = (AccountSnapshot) o;
                if (status == other.status && Objects2.areEqual(label, other.label)
                        && Objects2.areEqual(detail, other.detail) && Objects2.areEqual(expiresAt, other.expiresAt)
                        && needsKit == other.needsKit && contacts == other.contacts && verified == other.verified
                        && prepared == other.prepared && level == other.level && pinned == other.pinned
                        && hidden == other.hidden) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the same eleven values, in the order equals checks them, into a chain that multiplies
     * by 31 after each step; a null label, detail or expiresAt adds 0. status is dereferenced
     * without a null check, so a snapshot built with a null status throws NullPointerException
     * here.
     */
    @Override
    public final int hashCode() {
        int result = status.hashCode() * 31;
        String label = this.label;
        int withLabel = (result + (label == null ? 0 : label.hashCode())) * 31;
        String detail = this.detail;
        int withDetail = (withLabel + (detail == null ? 0 : detail.hashCode())) * 31;
        Long expiresAt = this.expiresAt;
        int withNeedsKit = HashMixer.mixBoolean((withDetail + (expiresAt != null ? expiresAt.hashCode() : 0)) * 31, 31, needsKit);
        int withPrepared = HashMixer.mixBoolean(HashMixer.mixBoolean(HashMixer.mixInt(this.contacts, withNeedsKit, 31), 31, verified), 31, prepared);
        int withPinned = HashMixer.mixBoolean(HashMixer.mixInt(this.level, withPrepared, 31), 31, pinned);
        return Boolean.hashCode(hidden) + withPinned;
    }

    /**
     * Shows only status, needsKit and contacts; label, detail and the other fields are left out.
     */
    @Override
    public final String toString() {
        return "AccountSnapshot(status=" + status + ", needsKit=" + needsKit + ", contacts=" + contacts + ")";
    }
}
