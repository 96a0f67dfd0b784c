package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class InboxKeys {
   /**
    * A transaction id is 32 lowercase hex characters.
    */
   public static final RegexPattern hex32Pattern = new RegexPattern("[0-9a-f]{32}");
   public static final List stagePrefixes = ListSupport.listOf(new String[] {
         "received-", "return-grant-admitted-", "answered-", "native-active-", "live-custody-",
         "live-notify-", "live-connected-", "concluded-", "started-"
   });
   
   public static final List eventPrefixes = ListSupport.listOf(new String[] {
         "supervisor-", "issued-", "seen-", "reciprocal-basis-", "checked-",
         "reply-", "live-message-", "live-capsule-", "live-pushed-", "live-generation-"
   });
   
   public static final List returnStagePrefixes = ListSupport.listOf(new String[] {
         "return-inbox-", "return-origin-", "return-proposal-", "return-published-"
   });
   
   public static final List returnPutPrefixes = ListSupport.listOf(new String[] {
         "return-put-", "return-sent-"
   });
   
   /**
    * Keeps each "out-" row whose value decodes to a PUT (OutboundMessage) whose inbox instance id,
    * in hex, is found in preKeys. Its "sent-" twin is added only if that twin is in batchKeys. For example,
    * "out-ab" pairs with "sent-ab". Order follows rows, and duplicates collapse.
    */
   public static LinkedHashSet collectSentKeys(ArrayList rows, Set batchKeys, Set preKeys) {
      LinkedHashSet keys = new LinkedHashSet();
      int index = 0;
      for (int size = rows.size(); index < size; index = index + 1) {
         ValuePair row = (ValuePair)rows.get(index);
         String key = (String)row.first;
         byte[] value = (byte[])row.second;
         if (TextMatch.hasPrefix(key, "out-")) {
            OutboundMessage request;
            // Rows that fail to parse are skipped.
            try {
               RecoveryRelayRequest message = RelayCodec.decodeRequest(value);
               if (message instanceof OutboundMessage) {
                  request = (OutboundMessage)message;
               } else {
                  request = null;
               }
            } catch (Throwable e) {
               request = null;
            }
            
            // Rows that are not a PUT, or that failed to decode, have a null request and are
            // dropped here.
            if (request != null && preKeys.contains(ExceptionUtil.hexOf(request.nonce.toByteArray()))) {
               keys.add(key);
               String twinKey = "sent-".concat(TextMatch.removePrefix(key, "out-"));
               if (batchKeys.contains(twinKey)) {
                  keys.add(twinKey);
               }
            }
         }
      }
      
      return keys;
   }
   
   public static void requireValidId(String transactionId) {
      transactionId.getClass();
      // Any id that does not match fails as a STORAGE error.
      if (hex32Pattern.matches((CharSequence)transactionId)) {
         return;
      }
      
      Failures.raise(SyncStatus.STORAGE);
   }
   
   /**
    * The id is validated before any key is examined.
    */
   public static LinkedHashSet filterKeysForId(String transactionId, Set keys) {
      transactionId.getClass();
      requireValidId(transactionId);
      return filterByPrefixes(keys, transactionId, returnStagePrefixes, returnPutPrefixes);
   }
   
   // Keeps keys equal to an exact prefix plus the id, or starting with a nested prefix plus the id and "-".
   public static LinkedHashSet filterByPrefixes(Set keys, String transactionId, List exactPrefixes, List nestedPrefixes) {
      LinkedHashSet filtered = new LinkedHashSet();
      for (Object key : keys) {
         String k = (String)key;
         boolean matches = false;
         for (Object prefix : exactPrefixes) {
            // For id "x", "return-inbox-x" matches but "return-inbox-x-1" does not.
            if (Objects2.equal(k, (String)prefix + transactionId)) {
               matches = true;
               break;
            }
         }
         
         if (!matches) {
            for (Object prefix : nestedPrefixes) {
               // "return-put-x-1" matches, but "return-put-x" itself does not.
               if (TextMatch.hasPrefix(k, (String)prefix + transactionId + "-")) {
                  matches = true;
                  break;
               }
            }
         }
         
         if (matches) {
            filtered.add(key);
         }
      }
      
      return filtered;
   }
}
