/*
 * Declares an empty class with no fields or methods.
 */
package com.ixberen.mobile.android.navigation;

public class ActivityRetriever {
}
