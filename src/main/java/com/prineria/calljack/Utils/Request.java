/*
 * Declares an empty class with no fields or methods.
 */
package com.prineria.calljack.Utils;

public class Request {
}
