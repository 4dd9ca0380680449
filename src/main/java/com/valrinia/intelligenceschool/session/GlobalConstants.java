/*
 * Holds a single mutable static string that any code in the process can read or overwrite.
 */
package com.valrinia.intelligenceschool.session;

public class GlobalConstants {

    public static String value = "";
}
