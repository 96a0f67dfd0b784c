/*
 * Static string helpers on top of StringsBase; the two non-trivial ones build their result in a
 * presized buffer.
 */
package unnamed;

public abstract class Strings extends StringsBase {
   public static final String repeat(int count, String text) {
      int length;
      int index;
      if (count < 0) {
         String message = "Count 'n' must be non-negative, but was " + count + '.';
         throw new IllegalArgumentException(message.toString());
      } else {
         String result;
         // These are the shortcuts: count 0 or an empty text gives an empty string, count 1
         // returns the text itself, and a one-character text fills a char array. "ab" with count 3
         // therefore goes through the builder and gives "ababab".
         if (count == 0) {
            result = "";
         } else if (count == 1) {
            result = text.toString();
         } else {
            length = text.length();
            if (length == 0) {
               result = "";
            } else if (length != 1) {
               // The capacity length * count is exact, for example 6 for "ab" repeated 3 times.
               StringBuilder builder = new StringBuilder(text.length() * count);
               index = 1;
               if (1 <= count) {
                  while (true) {
                     builder.append((CharSequence)text);
                     if (index == count) {
                        break;
                     }

                     ++index;
                  }
               }

               result = builder.toString();
            } else {
               char single = text.charAt(0);
               char[] chars = new char[count];

               for(index = 0; index < count; ++index) {
                  chars[index] = single;
               }

               result = new String(chars);
            }
         }

         return result;
      }
   }

   public static final String replace(String text, String oldValue, String newValue) {
      // With no match, the same text instance is returned.
      int occurrence = StringNumericHelpers.indexOf(text, oldValue, 0, false);
      if (occurrence < 0) {
         return text;
      }

      int oldLength = oldValue.length();
      // An empty search value still has to advance by one character per match.
      int step = 1;
      if (oldLength >= 1) {
         step = oldLength;
      }

      int remaining = text.length() - oldLength;
      // The initial capacity allows for one replacement; a negative sum, which comes from int
      // overflow, is reported as OutOfMemoryError.
      int capacity = newValue.length() + remaining;
      if (capacity < 0) {
         throw new OutOfMemoryError();
      }

      StringBuilder builder = new StringBuilder(capacity);
      int start = 0;
      while (true) {
         builder = builder.append(text, start, occurrence).append(newValue);
         start = occurrence + oldLength;
         // The search resumes at occurrence + step. For text "a.b.c" with old "." and new "-",
         // matches at 1 and 3 give "a-b-c", and the final append copies the tail after the last
         // match.
         if (occurrence < text.length()) {
            occurrence = StringNumericHelpers.indexOf(text, oldValue, occurrence + step, false);
            if (occurrence > 0) {
               continue;
            }
         }

         return builder.append(text, start, text.length()).toString();
      }
   }

   public static final boolean hasPrefix(String text, String value) {
      return text.startsWith(value);
   }

   public static final String concat(String left, String right) {
      return left.concat(right);
   }

   /** A builder holding a + b + c + d + e, for callers that append more. */
   public static final StringBuilder newBuilder(String a, int b, String c, int d, String e) {
      return new StringBuilder(a).append(b).append(c).append(d).append(e);
   }
}
