/*
 * Four session versions, in declaration order from LEGACY_V1 to RPG_MEMBER_V4.
 */
package unnamed;

public enum SessionVersion {
    LEGACY_V1,
    RPG_CONTINUITY_V2,
    RPG_SESSION_V3,
    RPG_MEMBER_V4;
}
