/*
 * Declares a public utility class with no fields or methods.
 */
package com.belredor.baihui.utils;

public class BMapUtil {
	
}
