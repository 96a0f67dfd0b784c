package unnamed;

/** What the document reader hands to the screen: rendered pages, a failure, or nothing. */
public class IncomingResult {
}
