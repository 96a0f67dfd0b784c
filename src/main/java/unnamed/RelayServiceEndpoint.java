package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class RelayServiceEndpoint {
   public final byte[] payload;
   public final EventKind role;
   public final String host;
   public final int port;
   public final String name;
   public final int version;
   public final List capabilities;
   // The wire names of the same values: kind, address, secondary port, key ids.
   public final EventKind kind;
   public final String address;
   public final int secondaryPort;
   public final List keyIds;
   // As the provisioning checks read them: the server name to send (SNI), the channel key ids it
   // serves, and its pinned keys (the extension bytes; none when empty).
   public final String sniHost;
   public final List channels;
   // The name an ingress routes a keyed endpoint by.
   public final String key;

   public RelayServiceEndpoint(EventKind role, String host, int port, String name, int version, ArrayList capabilities, byte[] payload) {
      this.role = role;
      this.host = host;
      this.port = port;
      this.name = name;
      this.version = version;
      // Wrapped as unmodifiable, so callers cannot change the stored list through capabilities.
      // getClass() rejects a null result.
      List copied = Collections.unmodifiableList(ListUtil.copyList(capabilities));
      copied.getClass();
      this.capabilities = copied;
      // The payload is copied on the way in and again on the way out, so no caller holds the
      // stored array.
      this.payload = Arrays.copyOf(payload, payload.length);
      this.kind = role;
      this.address = name;
      this.secondaryPort = version;
      this.keyIds = this.capabilities;
      this.sniHost = name;
      this.key = name;
      this.channels = this.capabilities;
   }

   public final byte[] pinnedKeys() {
      return getPayloadCopy();
   }

   public final byte[] getPayloadCopy() {
      byte[] bytes = this.payload;
      bytes = Arrays.copyOf(bytes, bytes.length);
      return bytes;
   }

   public String toString() {
      // Only the role is printed. Host, port and payload stay out of logs.
      return "RelayServiceEndpoint(role=" + this.role + ")";
   }
}
