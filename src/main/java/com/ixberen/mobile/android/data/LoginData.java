/*
 * Holds login input, either as username and password or as username plus a social account id,
 * provider, access token, name and email; any field a constructor does not set stays null.
 */
package com.ixberen.mobile.android.data;

public class LoginData {
	public String username;
	public String password;
	public String socialUserID;
	public String socialProvider;
	public String socialAccessToken;
	public String _socialName;
	public String _socilaEmail;
	
	public LoginData(){
		
	}
	
	public LoginData(String username,String password) {
		this.username = username;
		this.password = password;
	}
	
	/**
	 * The password stays null in this social form.
	 */
	public LoginData(String username,String socialUserID,String socialProvider,String socialAccessToken,String socialName,String socialEmail) {
		this.username = username;
		this.socialUserID = socialUserID;
		this.socialProvider = socialProvider;
		this.socialAccessToken = socialAccessToken;
		this._socialName = socialName;
		this._socilaEmail = socialEmail;
	}
	
}
