/*
 * Offers two static encoders. escapeJava runs text through a chained translator built once at
 * class load. The percent encoder writes every UTF-8 byte outside a kept set of printable ASCII as
 * %XX.
 */
package it.obderix.sealux.utils.unicode;

import it.obderix.sealux.utils.unicode.translate.JavaUnicodeEscaper;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;

public class EncoderUTF8 {
    private final static CharSequenceTranslator ESCAPE_UTF8;

    static {
        final String[][] escapeUTF8Map = {{"\"", "\\\""}, {"\\", "\\\\"}};
        ESCAPE_UTF8 =
                new LookupTranslator(escapeUTF8Map)
                        .with(new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_ESCAPE()))
                        .with(JavaUnicodeEscaper.outsideOf(32, 0x7f));
    }

    public static final String escapeJava(final String input) {
        return ESCAPE_UTF8.translate(input);
    }

    /**
     * Percent-encodes the UTF-8 bytes of the string, leaving printable ASCII
     * characters that are safe in URLs as they are.
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String str) throws UnsupportedEncodingException {
        byte[] b = str.getBytes("UTF-8");
        StringBuilder str2 = new StringBuilder(b.length);
        for(int i=0; i<b.length; i++) {
            // Java bytes are signed, so -61 becomes 195; for example é is the bytes C3 A9 and
            // comes out as %C3%A9.
            int c = (b[i]<0)? b[i]+256: b[i];
            if((c>32) && (c<127) && (c!=34) && (c!=37) && (c!=60) && (c!=62) && (c!=32) && (c!=91) && (c!=92) && (c!=93) && (c!=94) && (c!=96) && (c!=123) && (c!=124) && (c!=125)) {
                str2.append((char)c);
            } else {
                str2.append(String.format("%%%02X", c));
            }
        }
        return str2.toString();
    }
}
