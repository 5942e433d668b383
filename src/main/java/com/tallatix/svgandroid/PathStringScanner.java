/*
 * Scanner over SVG path data with a public cursor that the caller moves between command letters
 * and numbers. nextFloat reads one number and leaves pos on the first character after it.
 * skipSeparator and skipCharacter move past commas, whitespace and single command letters.
 */
package com.tallatix.svgandroid;

/**
 * Reads path data one character or one number at a time. pos is the index of the next
 * character to read.
 */
public class PathStringScanner {
    private final String s;
    /**
     * Length cached once; every read is bounds-checked against it.
     */
    private final int n;
    /**
     * Public so the caller can read and set the cursor directly.
     */
    public int pos;

    public PathStringScanner(String s, int pos) {
        this.s = s;
        this.n = s.length();
        this.pos = pos;
    }

    /**
     * Skips whitespace and commas.
     */
    public void skipSeparator() {
        while (pos < n) {
            char c = s.charAt(pos);
            if (c != ',' && !Character.isWhitespace(c)) {
                break;
            }
            pos++;
        }
    }

    /**
     * Steps past exactly one character, such as a command letter, without checking what it is.
     */
    public void skipCharacter() {
        pos++;
    }

    /**
     * Skips the separators before the number, then reads it. A number ends at a separator, a
     * letter, a sign (other than the one after an exponent) or a second '.', so "1-2" reads as 1
     * and -2, and ".5.5" as .5 and .5. Throws NumberFormatException if no number is there.
     */
    public float nextFloat() {
        skipSeparator();
        int start = pos;
        // Only a leading sign is taken here; a later sign stops the scan, which splits "1-2" in
        // two.
        if (pos < n && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
            pos++;
        }
        boolean seenDot = false;
        while (pos < n) {
            char c = s.charAt(pos);
            if (c >= '0' && c <= '9') {
                pos++;
            } else if (c == '.' && !seenDot) {
                seenDot = true;
                pos++;
            } else {
                break;
            }
        }
        // Exponent, e.g. 1e-3: its sign belongs to the number.
        if (pos < n && pos > start && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
            int mark = pos;
            pos++;
            if (pos < n && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                pos++;
            }
            int digits = pos;
            while (pos < n && s.charAt(pos) >= '0' && s.charAt(pos) <= '9') {
                pos++;
            }
            // Example: "3e," reads 3 and leaves pos on 'e'; "1.5e-3,2" reads 1.5e-3 and leaves pos
            // on the comma.
            if (pos == digits) {
                // No exponent digits: the 'e' is not part of this number.
                pos = mark;
            }
        }
        // An empty span, such as at the end of the string or at a letter, makes parseFloat throw
        // NumberFormatException.
        return Float.parseFloat(s.substring(start, pos));
    }
}
