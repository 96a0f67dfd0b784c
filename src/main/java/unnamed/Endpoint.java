package unnamed;

/** Where a route ends: the id of the room or relay endpoint and the generation it is in. */
public final class Endpoint {
    public final Object id;
    public final long generation;

    public Endpoint(Object id, long generation) {
        this.id = id;
        this.generation = generation;
    }

    @Override
    public final String toString() {
        return "Endpoint(generation=" + generation + ")";
    }
}
