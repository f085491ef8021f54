/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalrono.cabslib.login.provider;

public class CabWebVIewFactory {

}
