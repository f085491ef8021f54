/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.facebook.login.a;

public class a_2 { }
