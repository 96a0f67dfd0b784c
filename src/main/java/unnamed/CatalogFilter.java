package unnamed;

/**
 * Picks what a peer's catalog withdrew: mode 0 its previews (PreviewEntry), mode 1 its partial
 * transfers (PartialTransfer), each issued under a root the catalog lists.
 */
public final class CatalogFilter implements Transform {
   public final String peer;
   public final CatalogState catalog;
   public final int mode;

   public CatalogFilter(String peer, CatalogState catalog, int mode) {
      this.peer = peer;
      this.catalog = catalog;
      this.mode = mode;
   }

   @Override
   public Object invoke(Object value) {
      if (this.mode == 0) {
         PreviewEntry entry = (PreviewEntry) value;
         return Compare.equal(entry.envelope.fields.get("sender"), this.peer) && this.catalog.roots.contains(entry.token);
      }
      PartialTransfer transfer = (PartialTransfer) value;
      return Compare.equal(transfer.key.owner, this.peer) && this.catalog.roots.contains(transfer.token);
   }
}
