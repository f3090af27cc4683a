/*
 * Wraps a StringBuilder with just the two appends escapeAscii uses; both return this so calls can
 * chain, and toString gives the text built so far.
 */
package com.v2.clsdk.core.util.buffer;

/**
 * Builds the printable-ASCII copy of a header value in RequestInfo.escapeAscii: a run of chars
 * taken as is, then one code point at a time.
 */
public class AsciiStringBuilder {

    private final StringBuilder builder = new StringBuilder();

    /**
     * Appends the chars of s from start (inclusive) to end (exclusive).
     */
    public AsciiStringBuilder append(String s, int start, int end) {
        // Throws IndexOutOfBoundsException when start is negative, start is greater than end, or
        // end is greater than s.length().
        builder.append(s, start, end);
        return this;
    }

    /**
     * Appends one code point, not its decimal digits.
     */
    public AsciiStringBuilder append(int codePoint) {
        // A code point above 0xFFFF is written as a surrogate pair, so it adds two chars to the
        // builder, not one.
        builder.appendCodePoint(codePoint);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
