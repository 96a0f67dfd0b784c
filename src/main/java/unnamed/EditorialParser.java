/*
 * Checks and parses a size-limited UTF-8 editorial bundle. It decodes strictly, reads one value
 * from the text with ValueReader, then checks exact field sets, a fixed schema version and
 * language, the revision range, the date, the intro and a fixed, ordered list of pages. Each
 * page's markdown must stay within limits on size, markup, headings, links, blocks, lines and
 * tables before it becomes an EditorialPage. A failed check goes through Requirements.fail or
 * ThrowHelpers.throwIllegalState with a code, and every throwable leaves parse through rethrow.
 * requireFields and readText are the shared object and string checks, and pageIdFromUrl maps link
 * targets to page ids.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EditorialParser {
   /**
    * The six page ids, in the exact order the pages list must follow; a page's position decides
    * which id it must carry, and pageIdFromUrl accepts only these ids.
    */
   public static final List pageIds = Lists.listOf(new String[]{"perche", "manifesto", "architettura", "carta", "privacy", "server"});
   // Markdown link: [label](target)
   public static final RegexPattern linkPattern = new RegexPattern("\\[([^]\\n]{1,512})]\\(([^)\\n]{1,128})\\)");

   public static ParsedBundle parse(byte[] bytes) {
      try {
         int length = bytes.length;
         // Accepts 1 to 131072 bytes; an empty array or one of 131073 bytes fails with
         // EDITORIAL_SIZE before any decoding.
         if (!(1 <= length && length < 131073)) {
            Requirements.fail("EDITORIAL_SIZE");
            return null;
         }

         CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
         // REPORT makes malformed or unmappable bytes raise a CharacterCodingException instead of
         // being replaced, so invalid UTF-8 is rejected; that checked exception leaves through
         // rethrow.
         CodingErrorAction action = CodingErrorAction.REPORT;
         String text = decoder.onMalformedInput(action).onUnmappableCharacter(action).decode(ByteBuffer.wrap(bytes)).toString();
         text.getClass();
         ValueReader reader = new ValueReader(text);
         Serializable root = reader.readValue(0);
         // After reading one value from position 0 and skipping what follows it, the reader must
         // stand at the end of the text, so any extra content after the value fails with
         // EDITORIAL_TRAILING.
         reader.skipTrailing();
         if (reader.position != text.length()) {
            Requirements.fail("EDITORIAL_TRAILING");
            return null;
         }

         // The top level must hold exactly these six keys, no more and no fewer.
         Map fields = requireFields(root, "schemaVersion", "revision", "language", "updatedAt", "intro", "pages");

         if (!Objects2.equal(fields.get("schemaVersion"), 1L)) {
            Requirements.fail("EDITORIAL_VERSION");
            return null;
         }

         if (!Objects2.equal(fields.get("language"), "it")) {
            Requirements.fail("EDITORIAL_VERSION");
            return null;
         }

         Object revisionValue = fields.get("revision");
         // Only a Long passes; a revision of any other type fails with EDITORIAL_REVISION through
         // throwIllegalState.
         Long revision = revisionValue instanceof Long ? (Long) revisionValue : null;
         if (revision == null) {
            ThrowHelpers.throwIllegalState("EDITORIAL_REVISION");
            return null;
         }

         long revisionNumber = revision;
         // The range 1 to 2147483647 keeps the value within int, so the (int) cast when building
         // the ParsedBundle is exact; 2147483648 would wrap to a negative int and is refused here.
         if (!(1L <= revisionNumber && revisionNumber < 2147483648L)) {
            Requirements.fail("EDITORIAL_REVISION");
            return null;
         }

         String updatedAt = readText(10, fields.get("updatedAt"));
         // The date takes at most 10 characters, must be four, two and two digits joined by
         // dashes, and must come back unchanged from a LocalDate round trip; an impossible month
         // or day makes LocalDate.parse throw, and that exception leaves through rethrow.
         if (!HashUtil.matchesRegex("[0-9]{4}-[0-9]{2}-[0-9]{2}", updatedAt) || !Objects2.equal(LocalDate.parse(updatedAt).toString(), updatedAt)) {
            Requirements.fail("EDITORIAL_DATE");
            return null;
         }

         // intro must hold exactly heading and text; the heading allows 160 characters and the
         // text 1000, and neither may contain an angle bracket.
         Map intro = requireFields(fields.get("intro"), "heading", "text");
         String heading = readText(160, intro.get("heading"));
         String introText = readText(1000, intro.get("text"));

         if (StringUtils.containsChar(heading, '<') || StringUtils.containsChar(heading, '>') || StringUtils.containsChar(introText, '<') || StringUtils.containsChar(introText, '>')) {
            Requirements.fail("Failed requirement.");
            return null;
         }

         Object pagesValue = fields.get("pages");
         List pages = pagesValue instanceof List ? (List) pagesValue : null;
         if (pages == null) {
            ThrowHelpers.throwIllegalState("EDITORIAL_PAGES");
            return null;
         }

         // The pages array must have exactly one entry per known id, six in all, so pages cannot
         // be added, dropped or repeated.
         if (pages.size() != pageIds.size()) {
            Requirements.fail("EDITORIAL_PAGES");
            return null;
         }

         ArrayList result = new ArrayList(CollectionUtil.sizeHint(pages));

         int index = 0;
         for (Object pageValue : pages) {
            int nextIndex = index + 1;
            // Guards the int counter: after Integer.MAX_VALUE items it would turn negative, and
            // the loop stops instead of indexing with it.
            if (index < 0) {
               Lists.throwIndexOverflow();
               return null;
            }

            Map pageFields = requireFields(pageValue, "id", "title", "markdown");
            // Pages must appear in pageIds order: the entry at position i must have the i-th id,
            // so the right set of pages in another order still fails with EDITORIAL_ID.
            if (!Objects2.equal(pageFields.get("id"), pageIds.get(index))) {
               Requirements.fail("EDITORIAL_ID");
               return null;
            }

            String title = readText(96, pageFields.get("title"));
            if (StringUtils.containsChar(title, '<') || StringUtils.containsChar(title, '>')) {
               Requirements.fail("Failed requirement.");
               return null;
            }

            // readText limits the markdown to 32768 UTF-16 units, and the byte limit is checked as
            // well: 20000 characters that each take three bytes in UTF-8 pass readText but encode
            // to 60000 bytes and fail with EDITORIAL_PAGE_SIZE.
            String markdown = readText(32768, pageFields.get("markdown"));

            byte[] encoded = markdown.getBytes(Charsets.UTF_8);
            encoded.getClass();
            if (encoded.length > 32768) {
               Requirements.fail("EDITORIAL_PAGE_SIZE");
               return null;
            }

            // Any angle bracket, any backtick, or the two-character sequence that opens a markdown
            // image anywhere in the page fails with EDITORIAL_MARKUP.
            List forbiddenMarkup = Lists.listOf(new String[]{"<", ">", "`", "!["});
            if (!forbiddenMarkup.isEmpty()) {
               Iterator markupIterator = forbiddenMarkup.iterator();

               while (markupIterator.hasNext()) {
                  if (StringUtils.contains(markdown, (CharSequence) markupIterator.next())) {
                     Requirements.fail("EDITORIAL_MARKUP");
                     return null;
                  }
               }
            }

            LineScanner lineScanner = new LineScanner(markdown);

            while (lineScanner.hasNext()) {
               // Lines starting with four or more '#' fail, so only headings of up to three '#'
               // pass.
               if (Strings.hasPrefix((String) lineScanner.next(), "####")) {
                  Requirements.fail("EDITORIAL_HEADING");
                  return null;
               }
            }

            // Every link must point at one of the known info pages.
            MatchIterator links = new MatchIterator(RegexPattern.findAll(linkPattern, markdown));

            // Each matched link's target, group 2, must exactly equal the info URL of one known
            // page; any other target fails with EDITORIAL_LINK.
            while (links.hasNext()) {
               String linkedPage = pageIdFromUrl((String) (((MatcherMatchResult) links.next()).groups()).get(2));
               if (linkedPage == null) {
                  Requirements.fail("EDITORIAL_LINK");
                  return null;
               }
            }

            // Anything that still looks like a link after removing the valid ones is malformed.
            String withoutLinks = ((Pattern) linkPattern.pattern).matcher(markdown).replaceAll("");
            withoutLinks.getClass();
            // A label over 512 characters, a target over 128, or either one spanning a newline
            // keeps the regex from matching, so its '](' survives the removal and the page fails
            // here.
            if (StringUtils.contains(withoutLinks, "](")) {
               Requirements.fail("EDITORIAL_LINK");
               return null;
            }

            // Blocks are separated by a newline, optional whitespace and another newline; a, a
            // blank line, b, a whitespace-only line, c gives three blocks, and text with no such
            // gap stays one block.
            Pattern blankLine = Pattern.compile("\\n\\s*\\n");
            blankLine.getClass();
            StringUtils.requireNonNegative(0);
            Matcher blockMatcher = blankLine.matcher(markdown);
            List blocks;
            if (blockMatcher.find()) {
               ArrayList parts = new ArrayList(10);
               int start = 0;

               do {
                  // Each gap ends a block at the match start, and the next block resumes at the
                  // match end, so the separators themselves are dropped.
                  parts.add(markdown.subSequence(start, blockMatcher.start()).toString());
                  start = blockMatcher.end();
               } while (blockMatcher.find());

               // The text after the last gap is the final block, so N gaps always give N+1 blocks.
               parts.add(markdown.subSequence(start, markdown.length()).toString());
               blocks = parts;
            } else {
               blocks = ListFactory.singleton(markdown.toString());
            }

            // More than 256 blocks fails with EDITORIAL_BLOCKS.
            if (blocks.size() > 256) {
               Requirements.fail("EDITORIAL_BLOCKS");
               return null;
            }

            List lines = StringUtils.lines(markdown);
            // A page may have at most 512 lines, and each line at most 8192 characters.
            if (lines.size() > 512) {
               Requirements.fail("EDITORIAL_LINE");
               return null;
            }

            if (!lines.isEmpty()) {
               for (Object line : lines) {
                  if (((String) line).length() > 8192) {
                     Requirements.fail("EDITORIAL_LINE");
                     return null;
                  }
               }
            }

            ArrayList tableRows = new ArrayList();

            for (Object line : lines) {
               // Any line containing '|' counts as a table row, whatever else it holds; more than
               // 96 such lines fail with EDITORIAL_TABLE.
               if (StringUtils.hasChar((String) line, '|')) {
                  tableRows.add(line);
               }
            }

            if (tableRows.size() > 96) {
               Requirements.fail("EDITORIAL_TABLE");
               return null;
            }

            if (!tableRows.isEmpty()) {
               for (Object row : tableRows) {
                  // Each row is trimmed, passed through stripEdges with '|', and split on '|' with
                  // limit 6; it must then give 1 to 4 cells, each at most 2048 characters.
                  List cells = StringUtils.splitCells(StringUtils.stripEdges(StringUtils.trim((String) row).toString(), '|'), new char[]{'|'}, 0, 6);
                  int cellCount = cells.size();
                  if (1 > cellCount || cellCount >= 5) {
                     Requirements.fail("EDITORIAL_TABLE");
                     return null;
                  }

                  if (!cells.isEmpty()) {
                     for (Object cell : cells) {
                        if (((String) cell).length() > 2048) {
                           Requirements.fail("EDITORIAL_TABLE");
                           return null;
                        }
                     }
                  }
               }
            }

            // The stored id comes from pageIds, not from the input, and a page is added only after
            // every check on it has passed.
            result.add(new EditorialPage((String) pageIds.get(index), title, markdown));
            index = nextIndex;
         }

         // The revision is narrowed to int here; the earlier range check makes that exact.
         return new ParsedBundle((int) revisionNumber, updatedAt, heading, introText, result);
      } catch (Throwable thrown) {
         // Every throwable, checked decoding errors included, leaves parse as it is, with nothing
         // wrapped or swallowed.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns the known page id whose info URL, a fixed prefix followed by the id, equals value
    * exactly, or null when none does; a trailing slash, a query or a change of case gives null.
    */
   public static String pageIdFromUrl(String value) {
      value.getClass();
      Iterator iterator = pageIds.iterator();

      Object pageId;
      while (true) {
         if (iterator.hasNext()) {
            pageId = iterator.next();
            if (!value.equals("https://exampleapp.example/info/" + (String) pageId)) {
               continue;
            }
            break;
         }

         pageId = null;
         break;
      }

      return (String) pageId;
   }

   /**
    * Accepts only a Map whose key set equals the given names; a non-map fails with
    * EDITORIAL_OBJECT, and a missing or extra key fails with EDITORIAL_FIELDS.
    */
   public static Map requireFields(Object value, String... names) {
      Map map = value instanceof Map ? (Map) value : null;
      if (map == null) {
         ThrowHelpers.throwIllegalState("EDITORIAL_OBJECT");
         return null;
      }

      if (Objects2.equal(map.keySet(), ByteArrays.toSet(names))) {
         return map;
      }

      Requirements.fail("EDITORIAL_FIELDS");
      return null;
   }

   /**
    * Requires value to be a String that is not blank and is at most maxLength UTF-16 units long,
    * then scans every character; it returns the same string when all checks pass.
    */
   public static String readText(int maxLength, Object value) {
      String text = value instanceof String ? (String) value : null;
      if (text == null) {
         ThrowHelpers.throwIllegalState("EDITORIAL_TEXT");
         return null;
      }

      if (StringUtils.isBlank(text) || text.length() > maxLength) {
         Requirements.fail("EDITORIAL_TEXT_SIZE");
         return null;
      }

      for (int position = 0; position < text.length(); position++) {
         // The rejected ranges are everything below space except newline and tab (so a carriage
         // return fails), U+007F to U+009F, U+202A to U+202E, and U+2066 to U+2069.
         char current = text.charAt(position);
         // Control characters and bidirectional overrides/isolates are rejected.
         if (current < ' ' && current != '\n' && current != '\t' || '\u007f' <= current && current < '\u00a0'
               || '\u202a' <= current && current < '\u202f' || '\u2066' <= current && current < '\u206a') {
            Requirements.fail("EDITORIAL_CONTROL");
            return null;
         }

         // A high surrogate must be followed by a low one, and the pair is stepped over together;
         // a high surrogate as the last character, or a low one on its own, fails with
         // EDITORIAL_UNICODE.
         if (Character.isHighSurrogate(current)) {
            position++;
            if (position >= text.length() || !Character.isLowSurrogate(text.charAt(position))) {
               Requirements.fail("EDITORIAL_UNICODE");
               return null;
            }
         } else if (Character.isLowSurrogate(current)) {
            Requirements.fail("EDITORIAL_UNICODE");
            return null;
         }
      }

      return text;
   }

   // Rethrows checked exceptions (such as CharacterCodingException) without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
