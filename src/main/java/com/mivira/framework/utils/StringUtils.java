/*
 * Null-tolerant checks on text: emptiness, a simple email shape and printable ASCII, plus a filter
 * that keeps only printable ASCII characters.
 */
package com.mivira.framework.utils;

import java.util.regex.Pattern;

/**
 * Text checks shared by the app's screens and data classes.
 */
public final class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when the first of the texts is null or empty. */
    public static boolean isFirstEmpty(CharSequence... texts) {
        // Only the first text counts: ("", "x") is empty, as is a call with no texts at all, while
        // ("x", "") is not.
        return texts == null || texts.length == 0 || isEmpty(texts[0]);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** True when every character is printable ASCII (space to '~'). */
    public static boolean isAsciiPrintable(CharSequence text) {
        if (text == null) {
            return false;
        }
        // An empty text passes, since the loop finds nothing to reject.
        for (int i = 0; i < text.length(); i++) {
            if (!isAsciiPrintable(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The text with every character that is not printable ASCII left out. */
    public static CharSequence filterPrintable(CharSequence text) {
        StringBuilder printable = new StringBuilder();
        // text must not be null here, unlike in isAsciiPrintable.
        for (int i = 0; i < text.length(); i++) {
            if (isAsciiPrintable(text.charAt(i))) {
                printable.append(text.charAt(i));
            }
        }
        return printable.toString();
    }

    private static boolean isAsciiPrintable(char c) {
        // Codes 32 to 126 only: tab, newline and any non-ASCII letter such as é fail.
        return c >= 32 && c < 127;
    }
}
