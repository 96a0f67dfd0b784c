/*
 * Lists the three image detail levels: FULL, THUMB and DETAIL.
 */
package unnamed;

public enum ImageDetail {
   FULL,
   THUMB,
   DETAIL;

}
