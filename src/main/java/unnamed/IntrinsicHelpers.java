package unnamed;

/**
 * ResourceUtils under another name.
 */
public abstract class IntrinsicHelpers extends ResourceUtils {
}
