package unnamed;

/** The base of PoolArena: the arena that SessionFactory3.createSession and SlotChunkFactory take; its callers use it as a type only. */
public class ArenaBase {
}
