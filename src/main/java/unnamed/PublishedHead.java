/*
 * Immutable record of a published head: a generation, an active slot, a slot state, a context id
 * and a frame digest. Each value is also exposed under a second name, and contextId under three.
 * These alias fields hold the same references as the primary fields. equals, hashCode and toString
 * use only the primary fields and compare byte arrays by content, so heads built from equal arrays
 * are equal.
 */
package unnamed;

import java.util.Arrays;

public final class PublishedHead {

    public final long generation;
    public final int activeSlot;
    public final SlotState4 state;
    public final byte[] contextId;
    public final byte[] publishedSlotFrameDigest;
    // Callers also read activeSlot as slot, state as counter, contextId as chainHash and id, and
    // publishedSlotFrameDigest as headHash.
    public final int slot;
    public final SlotState4 counter;
    public final byte[] chainHash;
    public final byte[] id;
    public final byte[] headHash;

    public PublishedHead(long generation, int activeSlot, SlotState4 state, byte[] contextId, byte[] publishedSlotFrameDigest) {
        this.generation = generation;
        // Chained assignment stores the same reference in every alias. A change to contextId's
        // array through any alias shows through all of them, and the caller's arrays are kept as
        // passed.
        this.activeSlot = this.slot = activeSlot;
        this.state = this.counter = state;
        this.contextId = this.chainHash = this.id = contextId;
        this.publishedSlotFrameDigest = this.headHash = publishedSlotFrameDigest;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PublishedHead)) return false;

        PublishedHead other = (PublishedHead)o;
        if (generation != other.generation) return false;
        if (activeSlot != other.activeSlot) return false;
        // state is compared with ==, while the two arrays are compared by content.
        return state == other.state
                && Arrays.equals(contextId, other.contextId)
                && Arrays.equals(publishedSlotFrameDigest,
                other.publishedSlotFrameDigest);
    }

    @Override
    public final int hashCode() {
        // The hash is built left to right with multiplier 31 over generation, slot, state,
        // contextId and digest, the same fields that equals compares.
        int hash = Long.hashCode(generation) * 31;
        hash = HashUtil.hashInts(activeSlot, hash, 31);
        hash = (state.hashCode() + hash) * 31;
        hash = HashUtil.hashBytes(contextId, hash, 31);
        return Arrays.hashCode(publishedSlotFrameDigest) + hash;
    }

    @Override
    public final String toString() {
        String id = Arrays.toString(contextId);
        String digest = Arrays.toString(publishedSlotFrameDigest);
        // Arrays.toString prints the id and the digest as their byte values.
        return "C0PublishedHead(generation=" + generation
                + ", activeSlot=" + activeSlot
                + ", state=" + state
                + ", contextId=" + id
                + ", publishedSlotFrameDigest=" + digest
                + ")";
    }
}
