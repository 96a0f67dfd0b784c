/*
 * Mutable record of one connection's negotiated settings: versions, cipher suite, secrets and
 * random values, certificates, extension lists, cipher objects and alert codes, all held in public
 * fields that other code fills in and reads. Numeric fields start at -1 or 0 and object fields at
 * null, so readers must check for these unset values. closeQuietly is the one method, and it
 * closes a Result3 only when one is given.
 */
package unnamed;

import java.util.Vector;

public final class ConnectionParameters {

    /**
     * A value of -1 here, as in compressionMethod, maxFragmentLength, peerVersion, sessionId,
     * pskIndex, keyLength and recordSize, means not set yet; cipherSuite, epochIndex and the alert
     * fields start at 0 instead.
     */
    public int version = -1;
    public boolean isServer = false;
    public boolean extendedMasterSecret = false;
    public boolean truncatedHmac = false;
    public int cipherSuite = 0;
    public short compressionMethod = -1;
    public int maxFragmentLength = -1;
    public int peerVersion = -1;
    public int sessionId = -1;
    public int pskIndex = -1;
    public Result3 localCertificate = null;
    public Result3 peerCertificate = null;
    public Result3 localSigner = null;
    public Result3 peerVerifier = null;
    public Result3 keyExchange = null;
    public Result3 signatureAlgorithm = null;
    public Result3 extensionData = null;
    public Result3 serverName = null;
    public byte[] masterSecret = null;
    public byte[] clientRandom = null;
    public byte[] serverRandom = null;
    public byte[] verifyData = null;
    public byte[] pskIdentity = null;
    public byte[] sessionTicket = null;
    public boolean resumable = false;
    public boolean encryptThenMac = false;
    public boolean clientAuthRequested = false;
    public Constants protocolContext = null;
    public Vector clientExtensions = null;
    public Vector serverExtensions = null;
    public int[] cipherSuites = null;
    public Vector supportedGroups = null;
    public int[] pointFormats = null;
    public int keyLength = -1;
    public Event readCipher = null;
    public Event writeCipher = null;
    public SuiteNames hashState = null;
    public int recordSize = -1;
    public int epochIndex = 0;
    public short alertLevel = 0;
    public short alertDescription = 0;
    public byte[] exporterSecret = null;
    public byte[] resumptionSecret = null;

    /**
     * Null arguments are skipped, so a Result3 field still at its null default can be passed
     * straight in.
     */
    public static void closeQuietly(Result3 closeable) {
        if (closeable != null) {
            closeable.close();
        }
    }
}
