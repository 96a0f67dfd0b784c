/*
 * Serves as a tagged-variant base class: the int kind, fixed by whichever constructor runs,
 * chooses how equals and toString behave, and delegate holds an object whose type each method
 * assumes by casting it. The frame-writing and index methods forward unchanged to delegate as a
 * FrameWriter or IndexLookup, finishClose treats it as a ControlDemandFrameHolder, and the
 * tagged-object decoding methods treat it as the Class the decoded object must match. Methods with
 * no behaviour here throw UnsupportedOperationException or return a fixed value, so a subclass or
 * the matching kind must supply them before they are called.
 */
package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public abstract class DelegatingHandler implements ChallengeVerifier, FrameWriter, IndexLookup {
    /**
     * Selects behaviour in equals and toString; the constructors set 2, 3, 5, 6 or 7, and only the
     * (int, Object) constructor can produce any other value, including 0 with its identity
     * equality.
     */
    public final int kind;
    /**
     * Its runtime type must fit the method called: a mismatch shows up as ClassCastException at
     * that method's cast, not at construction.
     */
    public final Object delegate;

    public DelegatingHandler(final CborEncoder delegate) {
        this.kind = 3;
        this.delegate = delegate;
    }

    /**
     * Kind 2 rejects a null keyParameter and one whose enabled flag is set, then keeps it; crypto
     * is not stored.
     */
    public DelegatingHandler(final Object crypto, final FlagOption keyParameter) {
        this.kind = 2;
        if (keyParameter == null) {
            ThrowHelpers.throwNullPointer("'publicKey' cannot be null");
            throw null;
        }
        if (keyParameter.enabled) {
            ErrorReporter.report("'publicKey' must be public");
            throw null;
        }
        this.delegate = keyParameter;
    }

    /**
     * NullChecks rejects a null writer before it is kept, so forwarding calls on an instance built
     * here never see a null delegate.
     */
    public DelegatingHandler(final FrameWriter frameWriter) {
        this.kind = 5;
        NullChecks.checkNotNull(frameWriter, "listener");
        this.delegate = frameWriter;
    }

    public DelegatingHandler(final IndexLookup delegate) {
        this.kind = 6;
        NullChecks.checkNotNull(delegate, "estimatorHandle");
        this.delegate = delegate;
    }

    public DelegatingHandler(final int kind, final Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Kind 7 with a null delegate, which toString renders in its SUCCESS form.
     */
    public DelegatingHandler() {
        this.kind = 7;
        this.delegate = null;
    }

    @Override
    public boolean equals(final Object o) {
        // Only kind 0 is handled explicitly; every other kind falls back to the superclass equals.
        switch (this.kind) {
            default: {
                return super.equals(o);
            }
            case 0: {
                return this == o;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 7: {
                final Throwable cause = (Throwable)this.delegate;
                // Kind 7 reads delegate as an optional failure cause: for a subclass named
                // Handler, null prints Handler(SUCCESS) and a cause prints Handler( followed by
                // the cause's toString and a closing parenthesis.
                return cause == null ? getClass().getSimpleName().concat("(SUCCESS)")
                        : new StringBuilder(getClass().getSimpleName()).append('(').append(cause).append(')').toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Default hooks return fixed values, while verify and the other stubs below throw
     * UnsupportedOperationException until overridden.
     */
    public JitterSource prepare(final JitterSource jitterSource) {
        return null;
    }

    @Override
    public CertificateBase prepare(final CertificateBase certificate) {
        return null;
    }

    @Override
    public boolean verify(final CertificateBase certificate, final byte[] data) {
        throw new UnsupportedOperationException();
    }

    public boolean isReady() {
        return true;
    }

    public void onStart(final Channel4 channel4) throws HintedException {
    }

    public void onEnd(final Channel4 channel4) throws HintedException {
    }

    /**
     * Closes the held stream and sink, attaches the channel's promise to the stream's node, then
     * closes the node's entries of nonzero kind; the promise is completed here only when the map
     * is in mode 1.
     */
    public void finishClose(final Channel4 channel4) throws IOException {
        final ControlDemandFrameHolder controlDemandFrameHolder = (ControlDemandFrameHolder)this.delegate;
        final StreamSink stream = controlDemandFrameHolder.stream;
        stream.close();
        controlDemandFrameHolder.sink.close();
        final NodeStore byteClient = stream.node();
        // The channel must be a Connection3, whose promise becomes or joins the node's handle.
        final ChannelPromise promise = ((Connection3)channel4).promise();
        final NotificationReceiveEndpoint notificationReceiveEndpoint = byteClient.endpoint;
        NullChecks.checkNotNull(promise, "promise");
        final EventHandle handle = byteClient.handle;
        // With no handle, or a finished one, the new promise replaces it; a different handle that
        // is still pending is linked to the promise through Notifier2.link instead.
        if (handle != null) {
            if (handle != promise) {
                if (!handle.isDone()) {
                    Notifier2.link(true, byteClient.handle, promise);
                }
                else {
                    byteClient.handle = promise;
                }
            }
        }
        else {
            byteClient.handle = promise;
        }
        final CountedMap map = byteClient.map;
        // In mode 1 the promise is completed with null and the entries are not iterated.
        if (map.mode == 1) {
            promise.complete(null);
            return;
        }
        final Iterator iterator = map.entries.iterator();
        final int count = notificationReceiveEndpoint.number;
        // When the endpoint counter is 0 it is raised before the loop, and release runs in finally
        // even if a close throws; each entry of nonzero kind is handed to closeAndRemove together
        // with the iterator.
        if (count == 0) {
            notificationReceiveEndpoint.number = count + 1;
            try {
                while (true) {
                    final EntryIterator2 entries = (EntryIterator2)iterator;
                    if (!entries.hasNext()) {
                        return;
                    }
                    entries.advance();
                    final AbstractStream abstractStream = (AbstractStream)entries.current();
                    if (abstractStream.kind != 0) {
                        abstractStream.closeAndRemove(iterator);
                    }
                }
            }
            finally {
                notificationReceiveEndpoint.release();
            }
        }
        // With a nonzero counter, sessions of nonzero kind are closed without closeAndRemove and
        // without touching the counter.
        while (true) {
            final EntryIterator2 entries = (EntryIterator2)iterator;
            if (!entries.hasNext()) {
                return;
            }
            entries.advance();
            final Session session = (Session)entries.current();
            if (((AbstractStream)session).kind != 0) {
                session.close();
            }
        }
    }

    public void init() {
    }

    public void initCipher() throws NoSuchAlgorithmException {
        throw new UnsupportedOperationException();
    }

    public int getDataLength() {
        throw new UnsupportedOperationException();
    }

    public void setLimit(final long p0) {
        throw new UnsupportedOperationException();
    }

    public void updateWindow(final long p0) {
        throw new UnsupportedOperationException();
    }

    public void sendFrame(final boolean p0, final AbstractByteBuf p1, final int p2, final FrameWriter p3) throws HintedException {
        throw new UnsupportedOperationException();
    }

    public void writeHeaders(final Channel4 p0, final AbstractByteBuf p1, final List p2) {
        throw new UnsupportedOperationException();
    }

    /**
     * Every FrameWriter and IndexLookup override below passes its arguments unchanged to delegate
     * and returns its result, so they work only when delegate implements that interface, as with
     * kinds 5 and 6.
     */
    @Override
    public void writeWindowUpdate(final Channel4 channel4, final int n, final long n2, final AbstractByteBuf abstractByteBuf) throws HintedException {
        ((FrameWriter)this.delegate).writeWindowUpdate(channel4, n, n2, abstractByteBuf);
    }

    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeHeaders(final Channel4 channel4, final int n, final EntryList list, final int n2, final boolean b) throws HintedException {
        ((FrameWriter)this.delegate).writeHeaders(channel4, n, list, n2, b);
    }

    @Override
    public void writePriority(final Channel4 channel4, final int n, final int n2, final short n3, final boolean b) {
        ((FrameWriter)this.delegate).writePriority(channel4, n, n2, n3, b);
    }

    @Override
    public int writeData(final Channel4 channel4, final int n, final AbstractByteBuf abstractByteBuf, final int n2, final boolean b) throws HintedException {
        return ((FrameWriter)this.delegate).writeData(channel4, n, abstractByteBuf, n2, b);
    }

    @Override
    public void writePing(final Channel4 channel4, final int n, final int n2) throws HintedException {
        ((FrameWriter)this.delegate).writePing(channel4, n, n2);
    }

    @Override
    public void writeSettings(final Channel4 channel4, final IndexedMap indexedMap) throws HintedException {
        ((FrameWriter)this.delegate).writeSettings(channel4, indexedMap);
    }

    @Override
    public void writeFrame(final Channel4 channel4, final byte b, final int n, final FrameFlags tree, final AbstractByteBuf abstractByteBuf) {
        ((FrameWriter)this.delegate).writeFrame(channel4, b, n, tree, abstractByteBuf);
    }

    @Override
    public int indexOf(final Object o) {
        return ((IndexLookup)this.delegate).indexOf(o);
    }

    @Override
    public void writeSettingsAck(final Channel4 channel4) {
        ((FrameWriter)this.delegate).writeSettingsAck(channel4);
    }

    @Override
    public void writeGoAway(final Channel4 channel4, final long n) {
        ((FrameWriter)this.delegate).writeGoAway(channel4, n);
    }

    @Override
    public void writeHeadersWithPriority(final Channel4 channel4, final int n, final EntryList list, final int n2, final short n3, final boolean b, final int n4, final boolean b2) throws HintedException {
        ((FrameWriter)this.delegate).writeHeadersWithPriority(channel4, n, list, n2, n3, b, n4, b2);
    }

    @Override
    public void writeRstStream(final Channel4 channel4, final int n, final long n2) {
        ((FrameWriter)this.delegate).writeRstStream(channel4, n, n2);
    }

    @Override
    public void writePingAck(final Channel4 channel4, final long n) {
        ((FrameWriter)this.delegate).writePingAck(channel4, n);
    }

    @Override
    public void writePushPromise(final Channel4 channel4, final int n, final int n2, final EntryList list, final int n3) throws HintedException {
        ((FrameWriter)this.delegate).writePushPromise(channel4, n, n2, list, n3);
    }

    /**
     * Builds an object from the raw contents and returns it only if it is an instance of the Class
     * held in delegate; otherwise the described object is reported and null is returned.
     */
    public Asn1Object decodeObject(final byte[] array) {
        final Asn1Object fromBytes = Asn1Object.fromContents(array);
        if (((Class)this.delegate).isInstance(fromBytes)) {
            return fromBytes;
        }
        ErrorReporter.report("unexpected object: ".concat(FieldElement.describe(fromBytes)));
        return null;
    }

    /**
     * Both implicit hooks throw IllegalStateException here, and decodeTagged calls them for tagged
     * kinds 3 and 4, so those kinds fail unless a subclass overrides them.
     */
    public Asn1Object implicitConstructed(final Asn1Sequence asn1Sequence) {
        throw new IllegalStateException("unexpected implicit constructed encoding");
    }

    public Asn1Object implicitPrimitive(final FixedBytes fixedBytes) {
        throw new IllegalStateException("unexpected implicit primitive encoding");
    }

    /**
     * Turns a tagged object into an instance of the Class in delegate; b true demands an explicit
     * tag, b false an implicit one, and taggedObject.kind rather than this.kind drives the
     * branches.
     */
    public Asn1Object decodeTagged(final Asn1TaggedObject taggedObject, final boolean b) {
        final Class clazz = (Class)this.delegate;
        Objects2.requireNonNull(taggedObject);
        final int kind = taggedObject.kind;
        final Asn1Item value = taggedObject.value;
        Asn1Object object;
        // Explicit path: the tag must be explicit and its inner value already of the expected
        // class.
        if (b) {
            if (!taggedObject.isExplicit()) {
                ThrowHelpers.throwIllegalState("object implicit - explicit expected.");
                return null;
            }
            object = value.toObject();
            if (!clazz.isInstance(object)) {
                ThrowHelpers.throwIllegalState("unexpected explicit encoding");
                return null;
            }
        }
        else {
            // Implicit path: kind 1 marks an explicit tag and is refused.
            if (1 == kind) {
                ThrowHelpers.throwIllegalState("object explicit - implicit expected.");
                return null;
            }
            object = value.toObject();
            // Kind 3 rewraps the inner object as a sequence chosen by mode (0 gives
            // SequenceEncoder2, 1 DerSequence with 0, any other DerSequence with 1) before handing
            // it to implicitConstructed.
            if (kind == 3) {
                Asn1Sequence sequence;
                DerSequence derSequence;
                switch (taggedObject.mode) {
                    case 0: {
                        sequence = new SequenceEncoder2(object);
                        break;
                    }
                    case 1: {
                        derSequence = new DerSequence(object, 0);
                        sequence = derSequence;
                        derSequence.cachedLength = -1;
                        break;
                    }
                    default: {
                        derSequence = new DerSequence(object, 1);
                        sequence = derSequence;
                        derSequence.cachedLength = -1;
                        break;
                    }
                }
                object = this.implicitConstructed(sequence);
            }
            else if (kind == 4) {
                if (object instanceof Asn1Sequence) {
                    object = this.implicitConstructed((Asn1Sequence)object);
                }
                else {
                    object = this.implicitPrimitive((FixedBytes)object);
                }
            }
            else if (!clazz.isInstance(object)) {
                ThrowHelpers.throwIllegalState("unexpected explicit encoding");
                return null;
            }
        }
        // This last check also covers hook results, so a subclass hook returning the wrong type is
        // reported here rather than returned.
        if (clazz.isInstance(object)) {
            return object;
        }
        ErrorReporter.report("unexpected object: ".concat(FieldElement.describe(object)));
        return null;
    }
}
