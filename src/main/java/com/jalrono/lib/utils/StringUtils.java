package com.jalrono.lib.utils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;

/**
 * Null-safe checks and small clean-ups of strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNotNullOrEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasText(CharSequence s) {
        return isNotBlank(s);
    }

    public static boolean hasValue(CharSequence s) {
        return isNotBlank(s);
    }

    /** True for a phone number: 6 to 15 digits. */
    public static boolean isValidPhone(CharSequence s) {
        return isNumeric(s) && s.length() >= 6 && s.length() <= 15;
    }

    /** True for a non-empty string of digits only. */
    public static boolean isNumeric(CharSequence s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when the string holds anything but letters, digits, spaces and brackets ("Name (CODE)"). */
    public static boolean hasSpecialCharacters(CharSequence s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c) && c != '(' && c != ')') {
                return true;
            }
        }
        return false;
    }

    public static boolean isInvalid(CharSequence s) {
        return isNumeric(s);
    }

    public static boolean isMalformed(CharSequence s) {
        return hasSpecialCharacters(s);
    }

    public static String asString(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    public static String getText(CharSequence s) {
        return asString(s).trim();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String trim(CharSequence s) {
        return s == null ? null : s.toString().trim();
    }

    /** Trims and folds runs of whitespace into one space; null stays null. */
    public static String normalize(CharSequence s) {
        return s == null ? null : s.toString().trim().replaceAll("\\s+", " ");
    }

    public static String clean(String s) {
        return normalize(s);
    }

    public static String format(String s) {
        return normalize(s);
    }

    /** "new DELHI" gives "New Delhi"; null stays null. */
    public static String toTitleCase(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean start = true;
        for (char c : s.toLowerCase(Locale.ENGLISH).toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c) || c == '-' || c == ',' || c == '(';
        }
        return sb.toString();
    }

    public static String formatName(String s) {
        return toTitleCase(normalize(s));
    }

    public static String formatForDisplay(String s) {
        return toTitleCase(normalize(s));
    }

    public static String o(String s) {
        return toTitleCase(s);
    }

    /** Upper-cases the first letter only. */
    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String join(Object[] parts, String separator) {
        return parts == null ? null : join(Arrays.asList(parts), separator);
    }

    public static String join(Iterable<?> parts, String separator) {
        if (parts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /** The text between the first {@code open} and the next {@code close}, or null. */
    public static String substringBetween(String s, String open, String close) {
        if (s == null || open == null || close == null) {
            return null;
        }
        int start = s.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = s.indexOf(close, start + open.length());
        return end < 0 ? null : s.substring(start + open.length(), end);
    }

    /** The text after the last {@code marker}, or null when it is not there. */
    public static String getSubstringAfter(String s, String marker) {
        if (s == null || marker == null) {
            return null;
        }
        int i = s.lastIndexOf(marker);
        return i < 0 ? null : s.substring(i + marker.length());
    }

    /** Reads {@code key} of the object {@code parent} in a JSON text; null when absent or unreadable. */
    public static String extractValue(String json, String key, String parent) {
        try {
            JSONObject object = new JSONObject(json).optJSONObject(parent);
            return object == null || !object.has(key) ? null : object.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
