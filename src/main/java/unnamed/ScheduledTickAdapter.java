/*
 * Forwards window and limit updates to one of two targets fixed at construction. Kind 0 drives a
 * ChannelPipeline and kind 1 drives a ChannelSourceRef, and the matching lookup goes to the
 * superclass.
 */
package unnamed;

public final class ScheduledTickAdapter extends DelegatingHandler {
    public final int kind2;
    public final Object target;

    public ScheduledTickAdapter(ChannelPipeline channelPipeline, IndexLookup lookup) {
        super(lookup);
        this.kind2 = 0;
        this.target = channelPipeline;
    }

    public ScheduledTickAdapter(ChannelSourceRef channelSourceRef) {
        // The lookup comes from the source itself, so both calls must succeed before the adapter
        // exists.
        super(channelSourceRef.lookup());
        this.kind2 = 1;
        this.target = channelSourceRef;
    }

    @Override
    public final void updateWindow(long j) {
        int kind = this.kind2;
        Object obj = this.target;
        switch (kind) {
            // The pipeline receives two extra true arguments for a window update and one for a
            // limit update, while the source receives only the value.
            case 0:
                ((ChannelPipeline) obj).applyWindow(j, true, true);
                break;
            // Any kind other than 0 is treated as a ChannelSourceRef; the constructors only ever
            // set 0 or 1.
            default:
                ((ChannelSourceRef) obj).applyWindow(j);
                break;
        }
    }

    @Override
    public final void setLimit(long j) {
        int kind = this.kind2;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ((ChannelPipeline) obj).applyLimit(j, true);
                break;
            default:
                ((ChannelSourceRef) obj).applyLimit(j);
                break;
        }
    }
}
