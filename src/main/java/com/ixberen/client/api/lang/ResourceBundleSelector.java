/*
 * Keeps the current language as a numeric-string code, maps it to a Locale and caches the "docker"
 * resource bundle for that locale. setLang clears the cache, so the next getBundle call loads the
 * bundle for the new language.
 */
package com.ixberen.client.api.lang;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceBundleSelector {

	public static final String PT_BR = "1046";
	public static final String EN_US = "1033";

	public static ResourceBundle currentBundle;
	static String current = EN_US;
	
	public static Hashtable langCodes = new Hashtable();
	public static Hashtable langISOCode = new Hashtable();
	
	static {
		// Runs when the class first loads, so both tables hold the two codes before getBundle can
		// look one up.
		loadLocales();
	}
	
	public static void setLang(String lang){
		current = lang;
		currentBundle = null;
	}
	
	static String getLang(){
		return current;
	}
	
	static void loadLocales(){
		langCodes.put(EN_US, Locale.US);
		langCodes.put(PT_BR, new Locale("pt", "BR"));

		langISOCode.put(EN_US, "en_US");
		langISOCode.put(PT_BR, "pt_BR");
	}
	
	public static ResourceBundle getBundle(){
		if(currentBundle ==null){
			currentBundle = ResourceBundle.getBundle("docker",(Locale) langCodes.get(current));
		}
		return currentBundle;
	}

}
