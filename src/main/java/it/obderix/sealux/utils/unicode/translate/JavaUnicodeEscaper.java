package it.obderix.sealux.utils.unicode.translate;

import org.apache.commons.lang3.text.translate.UnicodeEscaper;

/**
 * Translates code points to Unicode escapes suitable for Java source,
 * writing supplementary characters as a surrogate pair of escapes.
 */
public class JavaUnicodeEscaper extends UnicodeEscaper {
    /**
     * <p>Constructs a <code>JavaUnicodeEscaper</code> for characters above the given code point.</p>
     *
     * See also UnicodeEscaper::above(int)
     *
     * @return the newly created {@link UnicodeEscaper} instance
     */
    public static JavaUnicodeEscaper above(final int codepoint) {
        // No code point lies below 0, so only code points above the given one are escaped.
        return outsideOf(0, codepoint);
    }

    /**
     * <p>Constructs a <code>JavaUnicodeEscaper</code> for characters below the given code point.</p>
     *
     * See also UnicodeEscaper::below(int)
     *
     * @return the newly created {@link UnicodeEscaper} instance
     */
    public static JavaUnicodeEscaper below(final int codepoint) {
        // No code point lies above Integer.MAX_VALUE, so only code points below the given one are
        // escaped.
        return outsideOf(codepoint, Integer.MAX_VALUE);
    }

    /**
     * <p>Constructs a <code>JavaUnicodeEscaper</code> for the specified range.</p>
     *
     * See also UnicodeEscaper::between(int, int)
     *
     * @return the newly created {@link UnicodeEscaper} instance
     */
    public static JavaUnicodeEscaper between(final int codepointLow, final int codepointHigh) {
        return new JavaUnicodeEscaper(codepointLow, codepointHigh, true);
    }

    /**
     * <p>Constructs a <code>JavaUnicodeEscaper</code> outside of the specified range.</p>
     *
     * See also UnicodeEscaper::outsideOf(int, int)
     *
     * @return the newly created {@link UnicodeEscaper} instance
     */
    public static JavaUnicodeEscaper outsideOf(final int codepointLow, final int codepointHigh) {
        return new JavaUnicodeEscaper(codepointLow, codepointHigh, false);
    }

    /**
     * <p>Constructs a <code>JavaUnicodeEscaper</code> for the specified range.</p>
     *
     * @param below int value representing the lowest code point boundary
     * @param above int value representing the highest code point boundary
     * @param between whether to escape between the boundaries or outside them
     */
    public JavaUnicodeEscaper(int below, int above, boolean between) {
        super(below, above, between);
    }

    /**
     * <p>Converts the given codepoint to a hex string of the form {@code "\\uXXXX\\uXXXX"}</p>
     *
     * @param codePoint
     *            a Unicode code point
     * @return the hex string for the given codePoint
     */
    @Override
    protected String toUtf16Escape(final int codePoint) {
        char[] surrogatePair = Character.toChars(codePoint);
        return "\\u" + hex(surrogatePair[0]) + "\\u" + hex(surrogatePair[1]);
    }
}
