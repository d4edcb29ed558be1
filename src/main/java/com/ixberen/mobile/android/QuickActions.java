/*
 * Holds string identifiers for quick actions as public static fields that are not final.
 */
package com.ixberen.mobile.android;

public class QuickActions {
  public static String SHARE = "share";
  public static String SEND_FILE = "sms_file";
  public static String EXECUTE_FILE = "execute_file";
  public static String SHOW_SHARES = "show_shares";
}
