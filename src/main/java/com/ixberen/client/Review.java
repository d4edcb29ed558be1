/*
 * Annotation that carries one optional info string, empty by default.
 */
package com.ixberen.client;

public @interface Review {
	String info() default "";
}
