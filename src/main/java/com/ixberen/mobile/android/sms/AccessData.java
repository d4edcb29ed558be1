/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixberen.mobile.android.sms;

public class AccessData {
}
