// Part of the stand-in for the relay that users run, for runs and tests here: the membership service of the relay's
// provision endpoint (/relay-membership/v1/...). It keeps the relay's members (the device keys of credentials made
// for this relay), single-use challenges with their 60-second windows and the invitations it granted; it checks the
// credentials, the members' signed challenges and the owner's claim signature, and answers from that state.
package stubs.relay;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

public final class MembershipService implements InvitationService.Members {
    public static final String PATH = "/relay-membership/v1/";
    static final String TRANSPORT = "DRARANEX-RELAY-MEMBERSHIP-TRANSPORT/1";
    /** How long a challenge may be answered, in milliseconds. */
    static final long WINDOW = 60_000L;
    /** How long an invitation's grant lasts, in milliseconds: a setting of the relay's owner. */
    public long invitationMillis = 600_000L;
    /** The ordinal of the provision endpoint's kind, as the app's challenge names it. */
    static final long PROVISION = 5;

    final RelayStandIn relay;
    final File membersFile;
    final SecureRandom random = new SecureRandom();
    /** The members' device keys, in hex. */
    final Set<String> members = new LinkedHashSet<>();
    /** Challenges not answered yet, by their nonce in hex. */
    final Map<String, Issued> challenges = new HashMap<>();
    final Map<String, Issued> ownerChallenges = new HashMap<>();
    /** Granted invitations by invite id in hex: {0: secret, 1: invitee account, 2: expiry in ms}. */
    final Map<String, TreeMap<Long, Object>> invitations = new HashMap<>();

    /** A challenge as it was sent, with the credential and the membership operation it was made for. */
    static final class Issued {
        final byte[] challenge;
        final byte[] credential;
        final byte[] operation;
        final long expires;

        Issued(byte[] challenge, byte[] credential, byte[] operation, long expires) {
            this.challenge = challenge;
            this.credential = credential;
            this.operation = operation;
            this.expires = expires;
        }
    }

    MembershipService(RelayStandIn relay) throws IOException {
        this.relay = relay;
        this.membersFile = new File(relay.folder, "members");
        if (this.membersFile.exists()) {
            this.members.addAll(Files.readAllLines(this.membersFile.toPath()));
        }
    }

    public boolean serves(String path) {
        return path.startsWith(PATH) && Arrays.asList("challenge", "access", "owner-challenge", "owner-claim", "admit", "invite")
                .contains(path.substring(PATH.length()));
    }

    /** The answer to a POST at [path] with [body] and the request's membership header; null when it is refused. */
    public synchronized byte[] answer(String path, String membership, byte[] body) {
        try {
            switch (path.substring(PATH.length())) {
                case "challenge":
                    return challenge(body);
                case "access":
                    return authorized(path, body, token(membership)) == null ? null : new byte[] {1};
                case "owner-challenge":
                    return ownerChallenge(body);
                case "owner-claim":
                    return ownerClaim(body);
                case "admit":
                    return admit(path, body, token(membership));
                default:
                    return invite(path, body, token(membership));
            }
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    /**
     * Whether [membership], the decoded x-draranex-membership header of a request, admits [body] to [path]: it answers
     * a challenge that this relay gave a member for that request, unused and in its window. Each answer counts once.
     */
    @Override
    public synchronized boolean admits(String path, byte[] body, byte[] membership) {
        try {
            return authorized(path, body, membership) != null;
        } catch (RuntimeException malformed) {
            return false;
        }
    }

    static byte[] token(String membership) {
        return membership == null ? null : Base64.getDecoder().decode(membership);
    }

    /**
     * A member's challenge: the request carries the member's credential, the digest of the request it wants to make
     * and the membership operation bound to that digest. Non-members are refused.
     */
    byte[] challenge(byte[] body) {
        TreeMap<?, ?> frame = frame(body, 2);
        byte[] credential = (byte[]) frame.get(2L);
        byte[] operation = (byte[]) frame.get(4L);
        TreeMap<?, ?> op = (TreeMap<?, ?>) Cbor.decode(operation);
        byte[] device = deviceKey(credential);
        if (!"SAMPLEAPP-RELAY-MEMBERSHIP-OP/1".equals(op.get(0L)) || !Arrays.equals((byte[]) op.get(2L), (byte[]) frame.get(3L))
                || !this.members.contains(hex(device))) {
            return null;
        }
        long now = System.currentTimeMillis();
        expire(this.challenges, now);
        byte[] nonce = new byte[32];
        this.random.nextBytes(nonce);
        TreeMap<?, ?> record = (TreeMap<?, ?>) Cbor.decode((byte[]) setup().get(1L));
        TreeMap<?, ?> owner = (TreeMap<?, ?>) Cbor.decode(ownerDescriptor());
        String principal = hex((byte[]) ((TreeMap<?, ?>) Cbor.decode(credential)).get(1L));
        byte[] challenge = Cbor.encode(Cbor.map(
                0, "DRARANEX-RELAY-MEMBERSHIP-CHALLENGE/1",
                1, principal,
                2, hex(RelayV2Service.sha256(ownerDescriptor())),
                3, record.get(2L),
                4, PROVISION,
                5, op.get(1L),
                6, issuer(credential),
                7, hex(RelayV2Service.sha256(credential)),
                8, hex(RelayV2Service.sha256(operation)),
                9, owner.get(3L),
                10, nonce,
                11, now,
                12, now + WINDOW));
        this.challenges.put(hex(nonce), new Issued(challenge, credential, operation, now + WINDOW));
        return Cbor.encode(Cbor.map(0, TRANSPORT, 1, 1, 2, challenge, 3, operation));
    }

    /** The challenge that [membership] answers for this request, used up; null when it answers none. */
    Issued authorized(String path, byte[] body, byte[] membership) {
        if (membership == null) {
            return null;
        }
        TreeMap<?, ?> proof = (TreeMap<?, ?>) Cbor.decode(membership);
        byte[] challenge = (byte[]) proof.get(1L);
        Issued issued = this.challenges.remove(hex((byte[]) ((TreeMap<?, ?>) Cbor.decode(challenge)).get(10L)));
        boolean answered = "DRARANEX-RELAY-MEMBERSHIP-PROOF/1".equals(proof.get(0L)) && issued != null
                && Arrays.equals(issued.challenge, challenge) && System.currentTimeMillis() <= issued.expires
                && Arrays.equals(issued.credential, (byte[]) proof.get(2L))
                && Arrays.equals((byte[]) ((TreeMap<?, ?>) Cbor.decode(issued.operation)).get(2L), requestDigest(path, body))
                && verify(deviceKey(issued.credential), "EXAMPLEAPP-RELAY-BOOTSTRAP-PROOF/1", challenge, (byte[]) proof.get(3L))
                && this.members.contains(hex(deviceKey(issued.credential)));
        return answered ? issued : null;
    }

    /** The owner's challenge for a device that holds a credential for this relay. */
    byte[] ownerChallenge(byte[] credential) {
        deviceKey(credential);
        long now = System.currentTimeMillis();
        expire(this.ownerChallenges, now);
        byte[] nonce = new byte[32];
        this.random.nextBytes(nonce);
        byte[] claim = Cbor.encode(Cbor.map(
                0, "DRARANEX-RELAY-OWNER-CLAIM/1",
                1, ((TreeMap<?, ?>) Cbor.decode(credential)).get(1L),
                2, RelayV2Service.sha256(ownerDescriptor()),
                3, RelayV2Service.sha256(this.relay.ownerLink),
                4, credential,
                5, nonce,
                6, now,
                7, now + WINDOW));
        this.ownerChallenges.put(hex(nonce), new Issued(claim, credential, null, now + WINDOW));
        return claim;
    }

    /** The owner's claim: signed by the owner's identity key of the owner link, it makes that device a member. */
    byte[] ownerClaim(byte[] body) {
        TreeMap<?, ?> proof = (TreeMap<?, ?>) Cbor.decode(body);
        byte[] claim = (byte[]) proof.get(1L);
        Issued issued = this.ownerChallenges.remove(hex((byte[]) ((TreeMap<?, ?>) Cbor.decode(claim)).get(5L)));
        if (!"DRARANEX-RELAY-OWNER-CLAIM/1/PROOF".equals(proof.get(0L)) || issued == null || !Arrays.equals(issued.challenge, claim)
                || System.currentTimeMillis() > issued.expires
                || !verify(ownerIdentityKey(), "DRARANEX-RELAY-OWNER-CLAIM-SIGNATURE/1", claim, (byte[]) proof.get(2L))) {
            return null;
        }
        addMember(deviceKey(issued.credential));
        return Cbor.encode(Cbor.map(0, "EXAMPLEAPP-RELAY-OWNER-CLAIM/1/RESULT", 1, "CLAIMED",
                2, ((TreeMap<?, ?>) Cbor.decode(issued.credential)).get(1L), 3, HexFormat.of().parseHex(issuer(issued.credential))));
    }

    /** A member admits the device of the credential in [body], with membership operation 2 naming that credential. */
    byte[] admit(String path, byte[] body, byte[] membership) {
        Issued issued = authorized(path, body, membership);
        if (issued == null) {
            return null;
        }
        TreeMap<?, ?> op = (TreeMap<?, ?>) Cbor.decode(issued.operation);
        if (!Long.valueOf(2).equals(op.get(1L)) || !Arrays.equals((byte[]) op.get(3L), body)) {
            return null;
        }
        addMember(deviceKey(body));
        return new byte[] {1};
    }

    /** A member's invitation {2: invite id (16 bytes), 3: invitee account}: a grant with its secret and expiry. */
    byte[] invite(String path, byte[] body, byte[] membership) {
        if (authorized(path, body, membership) == null) {
            return null;
        }
        TreeMap<?, ?> request = frame(body, 0);
        byte[] inviteId = (byte[]) request.get(2L);
        long account = (Long) request.get(3L);
        if (inviteId.length != 16 || account < 1) {
            return null;
        }
        byte[] secret = new byte[32];
        this.random.nextBytes(secret);
        long now = System.currentTimeMillis();
        long expires = now + this.invitationMillis;
        for (Iterator<TreeMap<Long, Object>> granted = this.invitations.values().iterator(); granted.hasNext(); ) {
            if ((Long) granted.next().get(2L) < now) {
                granted.remove();
            }
        }
        this.invitations.put(hex(inviteId), Cbor.map(0, secret, 1, account, 2, expires));
        return Cbor.encode(Cbor.map(0, TRANSPORT, 1, 1, 2, secret, 3, inviteId, 4, expires));
    }

    /** Drops the challenges whose window has passed. */
    static void expire(Map<String, Issued> issued, long now) {
        for (Iterator<Issued> each = issued.values().iterator(); each.hasNext(); ) {
            if (each.next().expires < now) {
                each.remove();
            }
        }
    }

    void addMember(byte[] device) {
        if (this.members.add(hex(device))) {
            try {
                Files.write(this.membersFile.toPath(), this.members);
            } catch (IOException failed) {
                throw new java.io.UncheckedIOException(failed);
            }
        }
    }

    /** A membership transport frame of [type]. */
    static TreeMap<?, ?> frame(byte[] body, long type) {
        TreeMap<?, ?> frame = (TreeMap<?, ?>) Cbor.decode(body);
        if (!TRANSPORT.equals(frame.get(0L)) || !Long.valueOf(type).equals(frame.get(1L))) {
            throw new IllegalArgumentException("not a membership frame of type " + type);
        }
        return frame;
    }

    /**
     * The device key of a credential made for this relay: {0: tag, 1: the relay's service id, 2: device key,
     * 3: epoch, 4: the relay's key, 5: the device key's signature over the other fields}.
     */
    byte[] deviceKey(byte[] credential) {
        TreeMap<?, ?> fields = (TreeMap<?, ?>) Cbor.decode(credential);
        byte[] device = (byte[]) fields.get(2L);
        TreeMap<Object, Object> signed = new TreeMap<>();
        signed.putAll(fields);
        signed.remove(5L);
        try {
            if ("SAMPLEAPP-RELAY-DEVICE/1".equals(fields.get(0L))
                    && Arrays.equals((byte[]) fields.get(1L), HexFormat.of().parseHex(this.relay.serviceId()))
                    && Arrays.equals((byte[]) fields.get(4L), this.relay.publicKey()) && !Arrays.equals(device, this.relay.publicKey())
                    && verify(device, "SAMPLEAPP-RELAY-DEVICE-SIGNATURE/1", Cbor.encode(signed), (byte[]) fields.get(5L))) {
                return device;
            }
        } catch (Exception failed) {
            throw new IllegalArgumentException(failed);
        }
        throw new IllegalArgumentException("not a device credential for this relay");
    }

    /** The principal of a credential bound to its device key, as the app's certificate names its issuer. */
    static String issuer(byte[] credential) {
        TreeMap<?, ?> fields = (TreeMap<?, ?>) Cbor.decode(credential);
        return hex(RelayV2Service.sha256("SAMPLEAPP-RELAY-PRINCIPAL/1\0".getBytes(StandardCharsets.UTF_8), (byte[]) fields.get(1L), (byte[]) fields.get(2L)));
    }

    /** The signing key of the owner's identity, from the device certificate of the owner link. */
    byte[] ownerIdentityKey() {
        TreeMap<?, ?> link = (TreeMap<?, ?>) Cbor.decode(this.relay.ownerLink);
        TreeMap<?, ?> certificate = (TreeMap<?, ?>) Cbor.parse((byte[]) link.get(2L));
        byte[] spki = Base64.getUrlDecoder().decode((String) ((TreeMap<?, ?>) certificate.get("identity")).get("signingPublicKey"));
        return Arrays.copyOfRange(spki, spki.length - 32, spki.length);
    }

    TreeMap<?, ?> setup() {
        return (TreeMap<?, ?>) Cbor.decode(this.relay.setup);
    }

    byte[] ownerDescriptor() {
        return (byte[]) setup().get(2L);
    }

    /** The digest that binds a membership operation to one request: "POST", the path and the body, each length-prefixed. */
    static byte[] requestDigest(String path, byte[] body) {
        byte[][] parts = {"POST".getBytes(StandardCharsets.UTF_8), path.getBytes(StandardCharsets.UTF_8), body};
        byte[][] framed = new byte[7][];
        framed[0] = "DRARANEX-RELAY-HTTP-REQUEST/1\0".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 3; i++) {
            framed[1 + 2 * i] = java.nio.ByteBuffer.allocate(4).putInt(parts[i].length).array();
            framed[2 + 2 * i] = parts[i];
        }
        return RelayV2Service.sha256(framed);
    }

    static boolean verify(byte[] key, String context, byte[] message, byte[] signature) {
        Ed25519Signer verifier = new Ed25519Signer();
        verifier.init(false, new Ed25519PublicKeyParameters(key, 0));
        byte[] prefix = (context + "\0").getBytes(StandardCharsets.UTF_8);
        verifier.update(prefix, 0, prefix.length);
        verifier.update(message, 0, message.length);
        return signature != null && signature.length == 64 && verifier.verifySignature(signature);
    }

    static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
