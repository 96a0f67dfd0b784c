/*
 * An immutable value describing a recovery file's state for display. It records whether the file
 * is current, whether the user must act, a message, an optional destination label, and the
 * automatic, saving and paused flags. equals, hashCode and toString cover all seven fields.
 */
package unnamed;

public final class RecoveryFileStatus {
    public final boolean fileCurrent;
    public final boolean needsUserAction;
    public final String message;
    public final String destinationLabel;
    public final boolean automatic;
    public final boolean saving;
    public final boolean paused;

    public RecoveryFileStatus(boolean fileCurrent, boolean needsUserAction, String message, String destinationLabel, boolean automatic, boolean saving, boolean paused) {
        this.fileCurrent = fileCurrent;
        this.needsUserAction = needsUserAction;
        this.message = message;
        this.destinationLabel = destinationLabel;
        this.automatic = automatic;
        this.saving = saving;
        this.paused = paused;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecoveryFileStatus)) {
            return false;
        }
        RecoveryFileStatus recoveryFileStatus = (RecoveryFileStatus) obj;
        // message is compared with equals directly, so this object's message must be non-null.
        // destinationLabel may be null and is compared through Objects2.areEqual.
        return this.fileCurrent == recoveryFileStatus.fileCurrent && this.needsUserAction == recoveryFileStatus.needsUserAction && this.message.equals(recoveryFileStatus.message) && Objects2.areEqual(this.destinationLabel, recoveryFileStatus.destinationLabel) && this.automatic == recoveryFileStatus.automatic && this.saving == recoveryFileStatus.saving && this.paused == recoveryFileStatus.paused;
    }

    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31. A null label contributes 0.
        int hash = HashUtil.hashString(HashUtil.hashBoolean(Boolean.hashCode(this.fileCurrent) * 31, 31, this.needsUserAction), 31, this.message);
        String label = this.destinationLabel;
        int result = HashUtil.hashBoolean(HashUtil.hashBoolean((hash + (label == null ? 0 : label.hashCode())) * 31, 31, this.automatic), 31, this.saving);
        // paused is added last, without a further multiply.
        return Boolean.hashCode(this.paused) + result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("RecoveryFileStatus(fileCurrent=");
        sb.append(this.fileCurrent);
        sb.append(", needsUserAction=");
        sb.append(this.needsUserAction);
        sb.append(", message=");
        // One call appends the message, the label separator, the label and the automatic
        // separator.
        HashUtil.appendAllParts(sb, this.message, ", destinationLabel=", this.destinationLabel, ", automatic=");
        sb.append(this.automatic);
        sb.append(", saving=");
        sb.append(this.saving);
        sb.append(", paused=");
        sb.append(this.paused);
        sb.append(")");
        return sb.toString();
    }
}
