/*
 * Immutable state for the meeting screen: account, relay snapshot, lists, panel and option
 * choices, flags, a timestamp and a token. The main constructor stores its 22 arguments and
 * derives locked and leaveAllowed from relay and connecting. copy$default builds a changed copy,
 * taking the old page's value wherever a mask bit is set. equals compares all 22 constructor
 * fields, and hashCode folds the same 22 fields with multiplier 31.
 */
package unnamed;

import java.util.List;

public final class MeetingPage {
    public final AccountSnapshot account;
    /**
     * While true, leaveAllowed is false whatever the relay says.
     */
    public final boolean connecting;
    public final MeetingSnapshot relay;
    public final List tables;
    public final String title;
    public final String subtitle;
    public final boolean isMuted;
    public final List people;
    public final List pages;
    public final ReplacementQuestion pageFlow;
    public final RelayCatalog leftPanel;
    public final RelayCatalog rightPanel;
    public final RelayOption header;
    public final RelayOption footer;
    public final boolean isFinal;
    public final String note;
    public final boolean isLoading;
    public final boolean isRefreshing;
    public final long timestamp;
    public final List<MeetingResumeSelection> items;
    public final List<MeetingCleanupSelection> attachments;
    public final String token;
    // The leave step reads the page as the meeting room: it is locked when the meeting is, and
    // leaving is offered while a meeting is shown that has not ended and no connect is running.
    public final boolean locked;
    public final boolean leaveAllowed;

    public MeetingPage(AccountSnapshot account, boolean connecting, MeetingSnapshot relay, List tables, String title, String subtitle, boolean isMuted, List people, List pages, ReplacementQuestion pageFlow, RelayCatalog leftPanel, RelayCatalog rightPanel, RelayOption header, RelayOption footer, boolean isFinal, String note, boolean isLoading, boolean isRefreshing, long timestamp, List items, List attachments, String token) {
        this.account = account;
        this.connecting = connecting;
        this.relay = relay;
        this.tables = tables;
        this.title = title;
        this.subtitle = subtitle;
        this.isMuted = isMuted;
        this.people = people;
        this.pages = pages;
        this.pageFlow = pageFlow;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.header = header;
        this.footer = footer;
        this.isFinal = isFinal;
        this.note = note;
        this.isLoading = isLoading;
        this.isRefreshing = isRefreshing;
        this.timestamp = timestamp;
        this.items = items;
        this.attachments = attachments;
        this.token = token;
        // A null relay makes both derived flags false; for example, a relay that is present and
        // not ended gives leaveAllowed true only while connecting is false.
        this.locked = relay != null && relay.locked;
        this.leaveAllowed = relay != null && !relay.ended && !connecting;
    }

    /**
     * Empty page: every reference is null except the five lists, which all share EmptyListType.S. Booleans
     * are false and timestamp is 0.
     */
    public MeetingPage() {
        // locked and leaveAllowed come out false here because relay is null.
        this(null, false, null, EmptyListType.S, null, null, false, EmptyListType.S, EmptyListType.S, null, null, null, null, null, false, null, false, false, 0L, EmptyListType.S, EmptyListType.S, null);
    }

    /**
     * Bits of mask follow the parameter order, from 1 for account up to 2097152 for token. A set
     * bit keeps meetingPage's field and ignores the argument, while a clear bit takes the
     * argument. Mask 0 takes every argument, as the constructor would. Mask 4194299, which is all
     * 22 bits except 4, keeps every field but relay.
     */
    public static MeetingPage copy$default(MeetingPage meetingPage, AccountSnapshot account, boolean connecting, MeetingSnapshot relay, List tables, String title, String subtitle, boolean isMuted, List people, List pages, ReplacementQuestion pageFlow, RelayCatalog leftPanel, RelayCatalog rightPanel, RelayOption header, RelayOption footer, boolean isFinal, String note, boolean isLoading, boolean isRefreshing, long timestamp, List items, List attachments, String token, int mask) {
        AccountSnapshot newAccount = (mask & 1) != 0 ? meetingPage.account : account;
        boolean newConnecting = (mask & 2) != 0 ? meetingPage.connecting : connecting;
        MeetingSnapshot newRelay = (mask & 4) != 0 ? meetingPage.relay : relay;
        List newTables = (mask & 8) != 0 ? meetingPage.tables : tables;
        String newTitle = (mask & 16) != 0 ? meetingPage.title : title;
        String newSubtitle = (mask & 32) != 0 ? meetingPage.subtitle : subtitle;
        boolean newIsMuted = (mask & 64) != 0 ? meetingPage.isMuted : isMuted;
        List newPeople = (mask & 128) != 0 ? meetingPage.people : people;
        List newPages = (mask & 256) != 0 ? meetingPage.pages : pages;
        ReplacementQuestion newPageFlow = (mask & 512) != 0 ? meetingPage.pageFlow : pageFlow;
        RelayCatalog newLeftPanel = (mask & 1024) != 0 ? meetingPage.leftPanel : leftPanel;
        RelayCatalog newRightPanel = (mask & 2048) != 0 ? meetingPage.rightPanel : rightPanel;
        RelayOption newHeader = (mask & 4096) != 0 ? meetingPage.header : header;
        RelayOption newFooter = (mask & 8192) != 0 ? meetingPage.footer : footer;
        boolean newIsFinal = (mask & 16384) != 0 ? meetingPage.isFinal : isFinal;
        String newNote = (mask & 32768) != 0 ? meetingPage.note : note;
        boolean newIsLoading = (mask & 65536) != 0 ? meetingPage.isLoading : isLoading;
        boolean newIsRefreshing = (mask & 131072) != 0 ? meetingPage.isRefreshing : isRefreshing;
        long newTimestamp = (mask & 262144) != 0 ? meetingPage.timestamp : timestamp;
        List newItems = (mask & 524288) != 0 ? meetingPage.items : items;
        List newAttachments = (mask & 1048576) != 0 ? meetingPage.attachments : attachments;
        String newToken = (mask & 2097152) != 0 ? meetingPage.token : token;
        // Going through the constructor recomputes locked and leaveAllowed from the chosen relay
        // and connecting.
        return new MeetingPage(newAccount, newConnecting, newRelay, newTables, newTitle, newSubtitle, newIsMuted, newPeople, newPages, newPageFlow, newLeftPanel, newRightPanel, newHeader, newFooter, newIsFinal, newNote, newIsLoading, newIsRefreshing, newTimestamp, newItems, newAttachments, newToken);
    }

    @Override
    public final String toString() {
        // Returns a fixed string, so no field, including token and note, shows up in logs or
        // string concatenation.
        return "MeetingPage(REDACTED)";
    }

    /**
     * Compares the 22 constructor fields in declaration order and returns false at the first
     * mismatch; locked and leaveAllowed are not compared themselves.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MeetingPage)) {
            return false;
        }
        MeetingPage meetingPage = (MeetingPage) obj;
        // Reference fields are compared through KotlinIntrinsics.k; booleans and timestamp are
        // compared with !=.
        if (!KotlinIntrinsics.k(this.account, meetingPage.account)) {
            return false;
        }
        if (this.connecting != meetingPage.connecting) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.relay, meetingPage.relay)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.tables, meetingPage.tables)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.title, meetingPage.title)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.subtitle, meetingPage.subtitle)) {
            return false;
        }
        if (this.isMuted != meetingPage.isMuted) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.people, meetingPage.people)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.pages, meetingPage.pages)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.pageFlow, meetingPage.pageFlow)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.leftPanel, meetingPage.leftPanel)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.rightPanel, meetingPage.rightPanel)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.header, meetingPage.header)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.footer, meetingPage.footer)) {
            return false;
        }
        if (this.isFinal != meetingPage.isFinal) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.note, meetingPage.note)) {
            return false;
        }
        if (this.isLoading != meetingPage.isLoading) {
            return false;
        }
        if (this.isRefreshing != meetingPage.isRefreshing) {
            return false;
        }
        // timestamp is a primitive long, so it is compared by value.
        if (this.timestamp != meetingPage.timestamp) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.items, meetingPage.items)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.attachments, meetingPage.attachments)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.token, meetingPage.token)) {
            return false;
        }
        return true;
    }

    /**
     * Builds one running value field by field in equals' order. A nullable reference adds 0 when
     * null, and its hash otherwise, before the multiply by 31. Booleans, the long and the lists go
     * through the hashBoolean, hashLong and hashList helpers, which take the running value, 31 and
     * the field.
     */
    @Override
    public final int hashCode() {
        AccountSnapshot account = this.account;
        // The chain starts from account's hash times 31, or 0 when account is null.
        int hash = HashUtil.hashBoolean((account == null ? 0 : account.hashCode()) * 31, 31, this.connecting);
        MeetingSnapshot relay = this.relay;
        hash = (hash + (relay == null ? 0 : relay.hashCode())) * 31;
        hash = HashHelpers.hashList(this.tables, hash, 31);
        String title = this.title;
        hash = (hash + (title == null ? 0 : title.hashCode())) * 31;
        String subtitle = this.subtitle;
        hash = HashUtil.hashBoolean((hash + (subtitle == null ? 0 : subtitle.hashCode())) * 31, 31, this.isMuted);
        hash = HashHelpers.hashList(this.people, hash, 31);
        hash = HashHelpers.hashList(this.pages, hash, 31);
        ReplacementQuestion pageFlow = this.pageFlow;
        hash = (hash + (pageFlow == null ? 0 : pageFlow.hashCode())) * 31;
        RelayCatalog leftPanel = this.leftPanel;
        hash = (hash + (leftPanel == null ? 0 : leftPanel.hashCode())) * 31;
        RelayCatalog rightPanel = this.rightPanel;
        hash = (hash + (rightPanel == null ? 0 : rightPanel.hashCode())) * 31;
        RelayOption header = this.header;
        hash = (hash + (header == null ? 0 : header.hashCode())) * 31;
        RelayOption footer = this.footer;
        hash = HashUtil.hashBoolean((hash + (footer == null ? 0 : footer.hashCode())) * 31, 31, this.isFinal);
        String note = this.note;
        hash = HashUtil.hashLong(HashUtil.hashBoolean(HashUtil.hashBoolean((hash + (note == null ? 0 : note.hashCode())) * 31, 31, this.isLoading), 31, this.isRefreshing), 31, this.timestamp);
        hash = HashHelpers.hashList(this.items, hash, 31);
        hash = HashHelpers.hashList(this.attachments, hash, 31);
        String token = this.token;
        // token's hash is added last with no multiply, so a null token leaves the running value as
        // it is.
        return hash + (token != null ? token.hashCode() : 0);
    }
}
