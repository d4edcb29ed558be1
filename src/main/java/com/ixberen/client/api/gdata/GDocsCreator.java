/*
 * Checks a file and hands it to the GDataFileSystem singleton to create a GData version, using
 * credentials supplied once at construction. The three public overloads differ only in how the
 * comments are chosen, and all of them route through one private method. Connection failures are
 * rethrown as GDataException.
 */
package com.ixberen.client.api.gdata;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.GDataFileSystem;
import com.ixberen.client.api.IFile;

/**
 * Interface to create Google versions of document and spreadsheet files
 */
public class GDocsCreator {

  /**
   * Default host for Google Docs
   */
    public static String DEF_FEED_HOST = "docs.google.com";
  /**
   * URL path for Google Docs feeds */
    public static String FEED_URL_PATH = "/feeds/documents/private/full";
  private AuthInfo authInfo;

  /**
   * Concatenated on each call, so changes to the public static host or path fields show up in
   * later results.
   */
  public static String getDefaultServiceURL() {
    return "http://" + DEF_FEED_HOST + FEED_URL_PATH;
  }

  public GDocsCreator(AuthInfo authInfo) {
    this.authInfo = authInfo;
  }

    private void _createGDataVersion(IFile file, String comments, boolean reuse) throws GDataException {
      try {
          if (file.isDirectory()) {
              throw new GDataException("Operation not allowed for directories");
          }
          if (file.isGDataCompatible() == false) throw new GDataException("Operation not allowed for this mime-type");
          String s = comments;
          // Explicit comments win; the file's stored comments are used only when none are given
          // and reuse is requested.
          if ((comments == null) && reuse) {
              s = file.getComments();
          }
          GDataFileSystem gfs = GDataFileSystem.getInstance();
          gfs.createGDataVersion(file, s, authInfo);
      } catch (ConnectionException e) {
          e.printStackTrace();
          // Only the message is carried over; the original exception is printed but not chained as
          // the cause.
          throw new GDataException(e.getMessage());
      }
  }

  public void createGDataVersion(IFile file, String comments) throws GDataException {
    this._createGDataVersion(file, comments, false);
  }

  public void createGDataVersion(IFile file, boolean reuseComments) throws GDataException {
    this._createGDataVersion(file, null, reuseComments);
  }

  public void createGDataVersion(IFile file) throws GDataException {
    this._createGDataVersion(file, null, false);
  }
  /**
   * The constructor leaves captchaAnswer and captchaToken null until they are assigned.
   */
  public static class AuthInfo {
	  public String captchaAnswer;
	  public String captchaToken;
	  public String username;
	  public String password;
	  public String serverURL;
      public AuthInfo(String username, String password, String server) {
    	  this.username = username;
    	  this.password = password;
    	  this.serverURL = server;
      }
  }
}
