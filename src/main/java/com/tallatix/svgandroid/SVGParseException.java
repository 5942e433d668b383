/*
 * Unchecked exception that carries the cause of a failed SVG parse.
 */
package com.tallatix.svgandroid;

public class SVGParseException extends RuntimeException {
    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
