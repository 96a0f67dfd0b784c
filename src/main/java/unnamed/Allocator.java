package unnamed;

/** Named so far only as a type by the code that compiles; its members come with the callers that use them. */
public class Allocator extends BufferAllocator {
}
