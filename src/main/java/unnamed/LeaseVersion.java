/*
 * Lists three lease versions; the shown code gives them no behavior.
 */
package unnamed;

public enum LeaseVersion {
	SHORT_LEASE_V1,
	WITNESSED_LEASE_V2,
	PRESENCE_BOUND_V3
}
