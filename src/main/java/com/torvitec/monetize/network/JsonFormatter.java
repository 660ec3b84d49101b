/*
 * Reformats JSON for logs. unescape first resolves backslash escapes, then formatJson adds a line
 * break and tab indentation after each opening bracket and comma, and before each closing bracket.
 * It tracks characters only, not string context, so brackets and commas inside string values are
 * broken as well.
 */
package com.torvitec.monetize.network;

class JsonFormatter {

    private static void appendIndent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    static String formatJson(String json) {
        // Returns an empty string for null or empty input.
        if (json == null || "".equals(json)) return "";
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;

        // Example: {"a":1,"b":[2]} becomes {, then tab "a":1, and so on, with [ raising the indent
        // to two tabs for 2 and ] dropping back to one.
        for (int i = 0; i < json.length(); i++) {
            last = current;
            current = json.charAt(i);
            switch (current) {
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    appendIndent(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    indent--;
                    appendIndent(sb, indent);
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    // A comma that directly follows a backslash gets no line break.
                    if (last != '\\') {
                        sb.append('\n');
                        appendIndent(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }

        return sb.toString();
    }

    // Resolves backslash escapes, including four-digit hex escapes, into plain characters.
    static String unescape(String s) {
        int i = 0;
        int len = s.length();
        char c;
        StringBuffer sb = new StringBuffer(len);
        while (i < len) {
            c = s.charAt(i++);
            if (c == '\\') {
                // A backslash followed by any letter other than u, t, r, n or f keeps that
                // character and drops the backslash.
                c = s.charAt(i++);
                if (c == 'u') {
                    int value = 0;
                    for (int n = 0; n < 4; n++) {
                        char hex = s.charAt(i++);
                        if (hex >= '0' && hex <= '9') {
                            value = (value << 4) + hex - '0';
                        } else if (hex >= 'A' && hex <= 'F') {
                            value = (value << 4) + 10 + hex - 'A';
                        } else if (hex >= 'a' && hex <= 'f') {
                            value = (value << 4) + 10 + hex - 'a';
                        } else {
                            throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    c = (char) value;
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 'f') {
                    c = '\f';
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
