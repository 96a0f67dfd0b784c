/*
 * Builds and parses the bounded HTTP/1.1 exchange used for CBOR relay calls. buildRequest checks
 * the route path, the body and an optional 32-byte capability against fixed limits, then returns
 * the head and body as one byte array. readResponse reads a response head byte by byte from a
 * ResponseSource and checks its framing, fields and status. It then reads exactly Content-Length
 * body bytes and charges the sizes through chargeBudget. Every rejection goes through
 * failInvalidArgument for caller input or failUntrusted for peer data, and both throw, so code
 * after a failed check never runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HttpMessages
{
	/**
	 * A field-name token is 1 to 64 characters from the HTTP tchar set, and each response header
	 * name is checked against it.
	 */
	public static final RegexPattern tokenPattern = new RegexPattern("^[!#\\$%&'*+\\-.^_`|~0-9A-Za-z]{1,64}$");
	/**
	 * A lowercase host of 1 to 253 characters that starts and ends with a letter or digit,
	 * optionally followed by exactly ":443". validateAuthority adds the length, case and ".."
	 * checks that this pattern does not make.
	 */
	public static final RegexPattern hostPattern
		= new RegexPattern("^[a-z0-9](?:[a-z0-9.-]{0,251}[a-z0-9])?(?::443)?$");

	static
	{
		new RegexPattern("^[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?$");
	}

	/**
	 * Lowercase response header names that readResponse rejects. When the close flag is set,
	 * "connection" alone is allowed, and it must then equal "close".
	 */
	public static final Set forbiddenHeaders = ByteArrays.setOf(new String[]{
		"connection", "proxy-connection", "upgrade", "trailer", "transfer-encoding", "content-encoding", "expect",
			"cookie", "set-cookie", "retry-after"
	});

	public static byte[] buildRequest(RelayRoute route, String authority, byte[] body, byte[] capability)
	{
		String path = route.path;
		// Limits: the request target may be at most 128 bytes and the body at most 16384 bytes.
		if(ResourceUtils.getBytesNonNull(StandardCharsets.US_ASCII, path, StandardCharsets.US_ASCII).length > 128)
			failInvalidArgument("Request target exceeds its bound");

		if(body.length > 16384)
			failInvalidArgument("Request body exceeds 16384 bytes");

		// Session routes need exactly 32 capability bytes. Routes without a session must pass
		// null, so no Authorization header is sent where the route does not expect one.
		if(route.requiresSession)
		{
			if(capability == null || capability.length != 32)
				failInvalidArgument("A 32-byte capability is required");
		}
		else if(capability != null)
			failInvalidArgument("Challenge forbids Authorization");

		ArrayList headers = Lists.arrayListOf(new String[]{
			ResourceUtils.concat3("POST ", path, " HTTP/1.1"),
			ResourceUtils.concat("Host: ", authority),
			ResourceUtils.concatWithInt(body.length, "Content-Length: "),
			"Content-Type: application/cbor",
			"Cache-Control: no-store"
		});

		if(capability != null)
		{
			String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(capability);
			// 32 bytes are 256 bits, which unpadded base64url writes as ceil(256/6) = 43
			// characters, so any other length is rejected.
			if(encoded.length() != 43)
				failInvalidArgument("Capability encoding is not exact");

			headers.add("Authorization: LSSP-Capability ".concat(encoded));
		}

		// The header lines are joined by CRLF, and the appended CRLF CRLF ends the last line and
		// adds the blank line that must come before the body.
		String head = ListUtil.joinToString(headers, "\r\n", null, 62).concat("\r\n\r\n");
		byte[] headBytes = head.getBytes(StandardCharsets.US_ASCII);
		if(headBytes.length > 8192)
			failInvalidArgument("Request head exceeds 8192 bytes");

		// The output is sized to exactly head plus body with no separator, because the blank line
		// is already part of the head.
		byte[] out = new byte[headBytes.length + body.length];
		ByteArrays.copyInto(0, 14, headBytes, out);
		ByteArrays.copyInto(headBytes.length, 12, body, out);
		return out;
	}

	public static void requireHeader(String key, String value, LinkedHashMap headers)
	{
		// A missing header gives null and fails just like a wrong value. The match is exact on the
		// trimmed value under a lowercase key, so "Close" does not satisfy "close".
		if(!Objects2.areEqual(headers.get(key), value))
			failUntrusted("Missing or invalid ".concat(key));
	}

	public static void failUntrusted(String msg)
	{
		try
		{
			throw new ProtocolException3(RelayFailure2.UNTRUSTED_RESPONSE, msg);
		}
		catch(Throwable thrown)
		{
			// sneakyThrow rethrows the caught exception without a throws clause, so this method
			// never returns normally and callers can use it as a terminal check.
			throw sneakyThrow(thrown);
		}
	}

	public static void failInvalidArgument(String msg)
	{
		try
		{
			throw new ProtocolException3(RelayFailure2.INVALID_ARGUMENT, msg);
		}
		catch(Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public static HttpResponse readResponse(ResponseSource src, int cap, boolean close)
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		byte[] terminal = {13, 10, 13, 10};
		int match = 0;

		// match counts how many bytes of CR LF CR LF have just been seen in order. A byte that
		// breaks the sequence resets match to 1 if it is a CR, otherwise to 0. For example, CR LF
		// CR CR LF CR LF runs match through 1, 2, 3, back to 1 on the second CR, then 2, 3, 4, and
		// the loop stops.
		while(match < 4)
		{
			int next = src.read();
			if(next < 0)
				failUntrusted("Connection closed before HTTP head");

			head.write(next);
			// The size is checked after every byte, so a head that never ends is cut off at 8192
			// bytes, and end of stream before the terminator is also rejected.
			if(head.size() > 8192)
				failUntrusted("HTTP head exceeds 8192 bytes");

			byte current = (byte)next;
			if(current == terminal[match])
			{
				++match;
				continue;
			}

			if(current == terminal[0])
			{
				match = 1;
				continue;
			}

			match = 0;
		}

		byte[] headBytes = head.toByteArray();
		Integer cr = 13;
		Integer lf = 10;
		if(headBytes.length > 8192 || headBytes.length < 4)
			failUntrusted("Invalid HTTP head terminator");

		int headLength = headBytes.length;
		Iterable tail;
		if(4 >= headLength)
		{
			tail = ByteArrays.toList(headBytes);
		}
		else
		{
			ArrayList lastBytes = new ArrayList<>(4);

			for(int index = headLength - 4; index < headLength; ++index)
				lastBytes.add(Byte.valueOf(headBytes[index]));

			tail = lastBytes;
		}

		ArrayList tailValues = new ArrayList<>(CollectionUtil.collectionSizeOrDefault(tail));
		for(Number number : (Iterable<Number>)tail)
			tailValues.add(Integer.valueOf(number.byteValue()));

		// Pairs the last four head bytes with CR LF CR LF and fails on any mismatch, confirming
		// the terminator that ended the read loop.
		List differences
			= ListUtil.zip(tailValues, Lists.listOf(new Integer[]{cr, lf, cr, lf}));

		if(!differences.isEmpty())
		{
			Iterator pairs = differences.iterator();
			while(pairs.hasNext())
			{
				ValuePair pair = (ValuePair)pairs.next();
				if(((Number)pair.first).intValue() != ((Number)pair.second).intValue())
					failUntrusted("Invalid HTTP head terminator");
			}
		}

		// Each byte must be HTAB, LF, CR or printable ASCII from 32 to 126. Every CR must be
		// followed by LF and every LF preceded by CR, so only CRLF line endings reach the split
		// below.
		int offset = 0;
		for(byte value : headBytes)
		{
			int nextOffset = offset + 1;
			int unsignedValue = value & 255;
			if(unsignedValue != 9 && unsignedValue != 10 && unsignedValue != 13 && (32 > unsignedValue || unsignedValue >= 127))
				failUntrusted("Non-ASCII/CTL HTTP head");

			if(unsignedValue == 13 && (nextOffset >= headBytes.length
				|| (headBytes[nextOffset] & 255) != 10))
				failUntrusted("Bare CR");

			if(unsignedValue == 10)
			{
				if(offset == 0)
					failUntrusted("Bare LF");

				if((headBytes[offset - 1] & 255) != 13)
					failUntrusted("Bare LF");
			}

			offset = nextOffset;
		}

		Charset charset = StandardCharsets.US_ASCII;
		List lines = StringUtils.split(new String(headBytes, charset), new String[]{"\r\n"});

		// The head ends with CRLF CRLF, so the split yields two trailing empty strings. For
		// "HTTP/1.1 200 OK" CRLF "A: b" CRLF CRLF the lines are the status line, "A: b", "" and
		// "", and the header lines are those between the status line and the two empty strings.
		if(lines.size() < 3
			|| ((CharSequence)lines.get(lines.size() - 1)).length() > 0
			|| ((CharSequence)lines.get(lines.size() - 2)).length() > 0)
			failUntrusted("Invalid HTTP head");

		List headerLines = lines.subList(1, lines.size() - 2);
		if(headerLines.size() > 32)
			failUntrusted("Too many HTTP headers");

		LinkedHashMap fields = new LinkedHashMap<>();
		Iterator iterator = headerLines.iterator();
		int decodedHeaderBytes = 0;

		while(iterator.hasNext())
		{
			String line = (String)iterator.next();
			// A leading space or tab would be obsolete line folding, which is rejected rather than
			// joined to the previous field.
			if(line.length() == 0 || line.charAt(0) == ' ' || line.charAt(0) == '\t')
				failUntrusted("Empty header/obs-fold");

			int separator = StringUtils.indexOf(line, ':', 6);
			if(separator < 1)
				failUntrusted("Header colon is missing");

			String name = line.substring(0, separator);
			++separator;
			String value = line.substring(separator);
			if(!tokenPattern.matches2(name))
				failUntrusted("Invalid field-name");

			if(ResourceUtils.getBytesNonNull(StandardCharsets.US_ASCII, value,
				StandardCharsets.US_ASCII).length > 4096)
				failUntrusted("Header value too large");

			for(int index = 0; index < value.length(); ++index)
			{
				char c = value.charAt(index);
				if(c != '\t' && (' ' > c || c >= 127))
					failUntrusted("Invalid field-value");
			}

			// Only leading and trailing SP and HTAB are removed, and a tab left inside the value
			// is rejected.
			String trimmed = StringUtils.trim(value, ' ', '\t');
			if(StringUtils.containsChar(trimmed, '\t'))
				failUntrusted("HTAB outside OWS");

			// Names are stored lowercased, so "Content-Type" and "content-type" count as
			// duplicates.
			String key = name.toLowerCase(Locale.ROOT);
			if(fields.put(key, trimmed) != null)
				failUntrusted("Duplicate field-name");

			// Counts the raw (untrimmed) value plus a fixed per-entry overhead
			decodedHeaderBytes += value.length() + key.length() + 32;
			// For example, "Content-Type: application/cbor" adds 17 for " application/cbor", 12
			// for the key and 32, which makes 61.
			if(decodedHeaderBytes > 8192)
				failUntrusted("Decoded header list exceeds 8192 bytes");
		}

		Set names = fields.keySet();
		if(!names.isEmpty())
		{
			for(String fieldName : (Set<String>)names)
			{
				if(forbiddenHeaders.contains(fieldName) && (!close || !Objects2.areEqual(fieldName, "connection")))
					failUntrusted("Forbidden HTTP header");
			}
		}

		if(close)
			requireHeader("connection", "close", fields);

		String statusLine = (String)lines.get(0);
		Pattern pattern = Pattern.compile("^HTTP/1\\.1 ([0-9]{3}) ([\\t -~]{0,256})$");
		Matcher matcher = pattern.matcher(statusLine);
		MatcherMatchResult statusMatch;
		if(!matcher.matches())
		{
			statusMatch = null;
		}
		else
		{
			statusMatch = new MatcherMatchResult(matcher, statusLine);
		}

		if(statusMatch == null)
			failUntrusted("Invalid HTTP/1.1 status-line");

		int status = Integer.parseInt((String)((CompositeListView)statusMatch.getGroups()).get(1));
		// Accepts 200 to 599 except 300 to 399. Informational 1xx and redirect 3xx statuses are
		// rejected, while 4xx and 5xx are returned with their body.
		if(200 > status || status >= 600 || 300 <= status && status < 400)
			failUntrusted("Informational/redirect response is forbidden");

		requireHeader("cache-control", "no-store", fields);
		requireHeader("content-type", "application/cbor", fields);
		String contentLength = (String)fields.get("content-length");
		if(contentLength == null || contentLength.length() == 0)
			failUntrusted("Content-Length is not exact 1*DIGIT");

		for(int index = 0; index < contentLength.length(); ++index)
		{
			char digitChar = contentLength.charAt(index);
			if('0' > digitChar || digitChar >= ':')
				failUntrusted("Content-Length is not exact 1*DIGIT");
		}

		// For a 20-digit value, string order equals numeric order, so comparing with 2^64-1 in
		// decimal rejects anything above u64 before parsing.
		if(contentLength.length() > 20 || contentLength.length() == 20 && contentLength.compareTo("18446744073709551615") > 0)
			failUntrusted("Content-Length exceeds u64");

		UInt32.checkRadix(10);
		int digits = contentLength.length();
		ULongValue parsed;
		// Unsigned 64-bit decimal parse; any overflow yields null
		parsed:
		{
			invalid:
			{
				if(digits != 0)
				{
					int position = 1;
					char first = contentLength.charAt(0);
					if(first < '0')
					{
						if(digits == 1 || first != '+')
							break invalid;
					}
					else
					{
						position = 0;
					}

					long total = 0L;
					long limit = 512409557603043100L;
					while(true)
					{
						if(position >= digits)
						{
							parsed = new ULongValue(total);
							break parsed;
						}

						int currentDigit = Character.digit((int)contentLength.charAt(position), 10);
						if(currentDigit < 0)
							break;

						// Before total is multiplied by ten it must not exceed the unsigned
						// maximum divided by ten. The first time the starting limit is passed, the
						// limit is replaced by that exact bound and checked again, and the
						// addition that follows is checked for unsigned wrap-around.
						if(Long.compareUnsigned(total, limit) > 0)
						{
							if(limit != 512409557603043100L)
								break;

							limit = Long.divideUnsigned(-1L, 10L);
							if(Long.compareUnsigned(total, limit) > 0)
								break;
						}

						long scaled = total * 10L;
						total = (currentDigit & 0xffffffffL) + scaled;
						if(Long.compareUnsigned(total, scaled) < 0)
							break;

						++position;
					}
				}
			}

			parsed = null;
		}

		if(parsed == null)
			failUntrusted("Invalid Content-Length");

		long rawLength = parsed.value;
		// The unsigned comparison bounds the length by cap, so for a non-negative cap the int cast
		// below keeps the full value.
		if(Long.compareUnsigned(rawLength, cap) > 0)
			failUntrusted("Content-Length exceeds endpoint cap");

		int bodyLength = (int)rawLength;
		// The charge is computed before the body array is allocated, so a length over budget fails
		// without reserving memory.
		int charge = HttpMessages.chargeBudget(headBytes.length, decodedHeaderBytes, bodyLength);
		byte[] carrier = new byte[bodyLength];

		int read;
		// src.read may return fewer bytes than asked, so the loop repeats until exactly bodyLength
		// bytes are filled. A negative return means the stream ended early.
		for(int filled = 0; filled < bodyLength; filled += read)
		{
			read = src.read(carrier, filled, bodyLength - filled);
			if(read < 0)
				failUntrusted("Connection closed before exact HTTP body");
		}

		return new HttpResponse(carrier, status, charge);
	}

	public static int chargeBudget(int head, int decodedHeaderBytes, int body)
	{
		// Head bytes and decoded header bytes must each lie in 0 to 8192, and the body in 0 to
		// 40960. The return after the throwing call only satisfies the compiler.
		if(head < 0 || head >= 8193 || decodedHeaderBytes < 0 || decodedHeaderBytes >= 8193 || body < 0 || body >= 40961)
		{
			failUntrusted("Invalid ParserBudgetV2 charge");
			return 0;
		}
		else
		{
			// The larger of the raw head and decoded header sizes is charged, plus the body and a
			// fixed 12288. For head 500, decoded 300 and body 1000 the charge is 500 + 1000 +
			// 12288 = 13788.
			int total = (Math.max(head, decodedHeaderBytes) + body) + 12288;
			if(total > 65536)
				failUntrusted("ParserBudgetV2 exceeded");

			return total;
		}
	}

	public static final void validateAuthority(String value)
	{
		if(value.length() == 0 || value.length() > 255)
			failInvalidArgument("Invalid registered authority");

		// Rejects any uppercase letter, anything outside hostPattern and empty labels written as
		// "..", after the length has been checked to be 1 to 255.
		if(!value.equals(value.toLowerCase(Locale.ROOT)) || !hostPattern.matches2(value)
			|| StringUtils.contains(value, ".."))
			failInvalidArgument("Invalid registered authority");
	}

	/** Throws the given throwable without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
