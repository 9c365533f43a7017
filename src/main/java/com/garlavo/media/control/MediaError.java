/*
 * Plain holder for an error's what code, extra code and message, printed as an indented block for
 * logs.
 */
package com.garlavo.media.control;

public class MediaError {

    public int what;
    public int extra;
    public String message;

    /**
     * Appends to the caller's buffer and returns that same buffer so calls can chain; a null
     * message prints as "null".
     */
    public StringBuffer append(StringBuffer sb) {
        sb.append("Error:");
        sb.append("\n    ");
        sb.append("what: ").append(what);
        sb.append("\n    ");
        sb.append("extra: ").append(extra);
        sb.append("\n    ");
        sb.append("message: ").append(message);
        return sb;
    }

    @Override
    public String toString() {
        return append(new StringBuffer()).toString();
    }
}
