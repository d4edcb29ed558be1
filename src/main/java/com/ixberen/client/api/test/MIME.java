/*
 * Empty class with no members in the test package.
 */
package com.ixberen.client.api.test;

public class MIME {
}
