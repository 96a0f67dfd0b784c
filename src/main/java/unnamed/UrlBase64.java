/*
 * One shared URL-safe Base64 encoder that leaves out trailing padding characters.
 */
package unnamed;

import java.util.Base64;

public abstract class UrlBase64 {

    public static final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();

}
