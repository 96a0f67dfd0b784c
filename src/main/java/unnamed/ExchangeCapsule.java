package unnamed;

import java.util.Arrays;

public abstract class ExchangeCapsule {
    public static final byte[] PREFIX = CborCodec.encode("INPERSON-RECOVERY-RECIPROCAL-EXCHANGE-HPKE-v1\u0000");

    public static byte[] seal(SessionKeyHolder responsePkg, String kind, byte[] plaintext) {
        boolean popChallenge = kind.equals("POP_CHALLENGE");
        RecoveryAccountDescriptor target = popChallenge ? (RecoveryAccountDescriptor) ((RecoveryReturnProposal)responsePkg.target).secondary.popAccount : (RecoveryAccountDescriptor) ((RecoveryReturnProposal)responsePkg.target).secondary.exchangeAccount;

        try {
        	byte[] prefix = ExchangeCapsule.PREFIX;
            String suiteId = "INPERSON-RECOVERY-RECIPROCAL-EXCHANGE/1";
            
            String infoTag = "RECOVERY_RECIPROCAL_EXCHANGE_CAPSULE";

            byte[] sealed = Objects2.sealEnvelope(plaintext, target, prefix, 
            		Objects2.buildContext(prefix, kind, target, responsePkg), 
            		suiteId, 1, infoTag);
            return sealed;
        } finally {
            Arrays.fill(plaintext, 0, plaintext.length, (byte)0);
        }
    }
}
