package unnamed;

public final class ProofSigner implements Transform {
   public final int kind;
   public final RelayServiceOwner owner;
   public final RelayLease state;
   public final DirectoryLease signer;

   public ProofSigner(RelayServiceOwner owner, RelayLease state, DirectoryLease signer, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.state = state;
      this.signer = signer;
   }

   @Override
   public final Object sign(Object input) {
      switch (this.kind) {
         case 0: {
            byte[] bytes = (byte[]) input;
            bytes.getClass();
            byte[] proof;
            synchronized (this.owner.lock) {
               boolean allowed = !this.owner.closed && this.state.active && RelayServiceOwner.isFresh(this.state, ((Number) this.owner.clock.get()).longValue());
               if (!allowed) {
                  throw new RelayServiceException(ErrorKind2.CLOSED);
               }
               if (this.signer == null) {
                  throw new RelayServiceException(ErrorKind2.TRUST);
               }
               synchronized (this.signer) {
                  proof = this.signer.sign("EXAMPLEAPP-RELAY-BOOTSTRAP-PROOF/1\u0000", bytes);
               }
            }
            return proof;
         }
         default: {
            byte[] bytes = (byte[]) input;
            bytes.getClass();
            byte[] proof;
            synchronized (this.owner.lock) {
               boolean allowed = !this.owner.closed && this.state.active && RelayServiceOwner.isFresh(this.state, ((Number) this.owner.clock.get()).longValue());
               if (!allowed) {
                  throw new RelayServiceException(ErrorKind2.CLOSED);
               }
               if (this.signer == null) {
                  throw new RelayServiceException(ErrorKind2.TRUST);
               }
               synchronized (this.signer) {
                  proof = this.signer.sign("EXAMPLEAPP-RELAY-ADMISSION-PROOF/1\u0000", bytes);
               }
            }
            return proof;
         }
      }
   }
}
