/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.valrinia.intelligenceschool.entity;

public class Message {
}
