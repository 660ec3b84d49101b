/*
 * Two string helpers for JSON text. formatJson lays a JSON string out again, character by
 * character without parsing, putting a newline and tab indentation at each bracket and comma.
 * unescape turns backslash escapes, including four-digit Unicode escapes, into the characters they
 * stand for.
 */
package com.mx.welvilor.utils;

public class JsonUtils {

    /**
     * Appends one tab per level; a zero or negative level appends nothing.
     */
    private static void appendIndent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }


    /**
     * Null or empty input returns "". Openers start a new line one level deeper, closers go on
     * their own line one level shallower, and commas break the line at the current level. Example:
     * {"a":1,"b":[2]} becomes {, tab "a":1, tab "b":[, two tabs 2, tab ], and } on separate lines.
     * Brackets and commas inside string values are treated the same way, and existing whitespace
     * is kept.
     */
    public static String formatJson(String json) {
        if (json == null || "".equals(json)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // last holds the previous character, so a comma right after a backslash stays on its line.
        char last = '\0';
        char current = '\0';
        int indent = 0;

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


    public static String unescape(String input) {
        int inLen = input.length();
        StringBuffer outBuffer = new StringBuffer(inLen);

        int i = 0;
        while (i < inLen) {
            char aChar = input.charAt(i++);

            if (aChar == '\\') {
                aChar = input.charAt(i++);

                if (aChar == 'u') {
                    // this is the Unicode escape character
                    int value = 0;

                    for (int j = 0; j < 4; j++) {
                        aChar = input.charAt(i++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }

                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

}
