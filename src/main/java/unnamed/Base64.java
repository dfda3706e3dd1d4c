/*
 * Converts between bytes and Base64 text. encode and encodeUrlSafe share one routine and differ
 * only in the 64-entry table it indexes. decode accepts characters from either table and skips
 * whitespace. It returns null for any other character or for a final group too short to hold a
 * byte.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Base64 {
  private static final byte[] standardAlphabet = {
          'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
          'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
          'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
          'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
  };

  private static final byte[] urlSafeAlphabet = {
          'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
          'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
          'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
          'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '_'
  };

  /**
   * @param in  the string to decode.
   * @return the resulting byte array, or null if the input is not valid.
   */
  public static byte[] decode(final String in) {
    int outCount = 0;
    int n = in.length();
    // skip trailing padding and whitespace
    while (n > 0) {
      final char l = in.charAt(n - 1);
      if (l != '=' && l != '\n' && l != '\r' && l != ' ' && l != '\t') break;
      n--;
    }

    // Upper bound of 6 bits per character, so n*6/8 bytes; the long arithmetic keeps n*6 from
    // overflowing int. Embedded whitespace makes the real count smaller, which is why the result
    // may be trimmed at the end.
    byte[] bytes = new byte[(int)(n * 6L / 8L)];
    int b = 0;
    int bi = 0;
    for (int i = 0; i < n; i++) {
      final char c = in.charAt(i);
      int z;
      // Maps characters to 6-bit values: 'A'..'Z' to 0..25, 'a'..'z' to 26..51 (97-71=26) and
      // '0'..'9' to 52..61 (48+4=52). Both '+' and '-' give 62, and both '/' and '_' give 63.
      if (c >= 65 && c <= 90) z = c - 65;
      else if (c >= 97 && c <= 122) z = c - 71;
      else if (c >= 48 && c <= 57) z = c + 4;
      else if (c == 43 || c == 45) z = 62;
      else if (c == 47 || c == 95) z = 63;
      else if (c == 10 || c == 13 || c == 32 || c == 9) continue;
      else return null;


      b = b << 6 | (byte)z;
      if (++bi % 4 == 0) {
        bytes[outCount++] = (byte)(b >> 16);
        bytes[outCount++] = (byte)(b >> 8);
        bytes[outCount++] = (byte)b;
      }
    }

    // One leftover sextet holds only 6 bits, so the input is rejected; two leftover sextets give
    // one byte and three give two. Example: "TWE=" trims to 19, 22, 4, so b=79236; shifted by 6
    // this is 5071104, giving bytes 77 and 97 ("Ma") and exactly filling the 3*6/8 = 2 byte
    // buffer.
    switch (bi % 4) {
      case 1:
        return null;

      case 2:
        b <<= 12;
        bytes[outCount++] = (byte)(b >> 16);
        break;

      case 3:
        b <<= 6;
        bytes[outCount++] = (byte)(b >> 16);
        bytes[outCount++] = (byte)(b >> 8);
        break;
    }

    if (outCount == bytes.length) return bytes;

    final byte[] newBytes = new byte[outCount];
    System.arraycopy(bytes, 0, newBytes, 0, outCount);
    return newBytes;
  }

  /**
   * @param data  the byte array to encode.
   * @return the resulting string.
   */
  public static String encode(final byte[] data) {
    return encodeWithAlphabet(data, standardAlphabet);
  }

  /**
   * @param data  the byte array to encode.
   * @return the resulting string.
   */
  public static String encodeUrlSafe(final byte[] data) {
    return encodeWithAlphabet(data, urlSafeAlphabet);
  }

  private static String encodeWithAlphabet(final byte[] data, final byte[] alphabet) {
    int b0, b1, b2;
    int outCount = 0;

    // Four characters for each started 3-byte group; for example, 4 input bytes give (4+2)/3*4 =
    // 8.
    final byte[] out = new byte[(data.length + 2) / 3 * 4];

    // for every complete 3-byte chunk, encode
    final int loop3 = data.length - (data.length % 3);
    for (int i = 0; i < loop3; i += 3) {
      b0 = data[i] & 0xff;
      b1 = data[i + 1] & 0xff;
      b2 = data[i + 2] & 0xff;

      // create a 24-bit word
      final int buff = (b0 << 16) | (b1 << 8) | b2;

      // write to output array.
      out[outCount++] = alphabet[(buff >> 18) & 0x3f];
      out[outCount++] = alphabet[(buff >> 12) & 0x3f];
      out[outCount++] = alphabet[(buff >> 6) & 0x3f];
      out[outCount++] = alphabet[buff & 0x3f];
    }

    // A 1-byte tail yields two characters and "==", and a 2-byte tail yields three and "="; the
    // shifts and masks make the missing low bits read as zero.
    switch (data.length % 3) {
      case 1:
        b0 = data[loop3] & 0xff;

        out[outCount++] = alphabet[(b0 >> 2) & 0x3f];
        out[outCount++] = alphabet[(b0 << 4) & 0x3f];
        out[outCount++] = '=';
        out[outCount++] = '=';
        break;

      case 2:
        b0 = data[loop3] & 0xff;
        b1 = data[loop3 + 1] & 0xff;

        out[outCount++] = alphabet[(b0 >> 2) & 0x3f];
        out[outCount++] = alphabet[((b0 << 4) | (b1 >> 4)) & 0x3f];
        out[outCount++] = alphabet[(b1 << 2) & 0x3f];
        out[outCount++] = '=';
        break;
    }

    try {
      return new String(out, "US-ASCII");
    } catch (UnsupportedEncodingException ex) {
      throw new AssertionError(ex);
    }
  }
}
