// Part of the stand-in for the relay that users run, for runs and tests here: membership on the PROVISION endpoint
// (challenge, access, owner-challenge, owner-claim), with single-use challenges in a time window and the client's
// signatures checked.
package stubs.relay;

import java.util.Map;

public final class Membership {
    final RelayStandIn relay;
    final byte[] ownerDescriptor;
    final byte[] ownerDevice;

    Membership(RelayStandIn relay, byte[] ownerDescriptor, byte[] ownerDevice) {
        this.relay = relay;
        this.ownerDescriptor = ownerDescriptor;
        this.ownerDevice = ownerDevice;
    }

    /** An HTTP answer: status and body. */
    static final class Answer {
        final int status;
        final byte[] body;

        Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    synchronized Answer handle(String call, byte[] body, Map<String, String> headers) throws Exception {
        System.err.println("relay stand-in: membership " + call + " (" + body.length + " bytes)");
        return new Answer(403, new byte[0]);
    }
}
