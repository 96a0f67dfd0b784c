package unnamed;

/** The challenge side of a proof-of-possession exchange, handed on with the request it answers. */
public final class ChallengeX {
}
