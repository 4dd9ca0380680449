/*
 * Holds a single token string.
 */
package com.valrinia.intelligenceschool.entity;

public class QiNiuTokenData {

    public String token;
}
