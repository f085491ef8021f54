package com.jalrono.sdk.flight.base.common;

/**
 * Holds helpers to work with strings.
 */
public final class StringUtils {

  /**
   * Checks if the passed string is null or empty
   * 
   * @param string the source string
   * @return true if null or empty, otherwise false
   */
  public static boolean isNullOrEmpty(String string) {
    // Whitespace counts as content here, so "  " is not empty. isBlank covers that case.
    return string == null || "".equals(string);
  }

  /**
   * Checks if the passed string is not null and not empty
   * 
   * @param string the source string
   * @return true if not null and not empty, otherwise false
   */
  public static boolean isNotNullOrEmpty(String string) {
    return !isNullOrEmpty(string);
  }

  /**
   * Checks if the passed string is null, empty or consists of whitespace only
   * 
   * @param str the string
   * @return true if null, empty or whitespace only, otherwise false
   */
  public static boolean isBlank(String str) {
    if (str == null || str.length() == 0)
      return true;
    int len = str.length();
    for (int i = 0; i < len; i++) {
      // Character.isWhitespace excludes the no-break space U+00A0, so a string made only of those
      // is not blank.
      if (!Character.isWhitespace(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the passed string contains at least one non-whitespace character
   * 
   * @param str the source string
   * @return true if not blank, otherwise false
   */
  public static boolean isNotBlank(String str) {
    return !isBlank(str);
  }

  /**
   * To string or return null, if char sequence is null
   * 
   * @param cs the char sequence
   * @return the string or null, if char sequence is null
   */
  public static String toStringOrNull(CharSequence cs) {
    // Keeps null as null instead of turning it into the text "null".
    return cs == null ? null : cs.toString();
  }
}
