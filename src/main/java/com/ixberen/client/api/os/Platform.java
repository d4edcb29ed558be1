/*
 * Classifies the host OS from the lowercased os.name system property, either into integer
 * constants or into a display name. The property is read anew on every call.
 */
package com.ixberen.client.api.os;

public class Platform {
	public static final int MACOS = 12;
	public static final int WIN = 11;
	public static final int LINUX = 13;
	public static final int OTHER = 14;
	
	public static boolean isMacOs(){		
		return getOSPlatform() == MACOS;
	}
	
	public static boolean isWin(){		
		return getOSPlatform() == WIN;
	}
	
	public static boolean isLinux(){		
		return getOSPlatform() == LINUX;
	}
	
	public static int getPrefColummnHeight(){
		return 21;
	}
	
	public static int getOSPlatform(){
		 String osName = System.getProperty("os.name").toLowerCase();
		 int os = OTHER;
		 // Checks run mac, then windows, then linux, and the first substring found wins; "Mac OS
		 // X" gives MACOS, and no match leaves OTHER.
		 if(osName.lastIndexOf("mac") > -1 ){
			 os = MACOS;
		 }else if( osName.lastIndexOf("windows") > -1 ){
			 os = WIN;
		 }else if( osName.lastIndexOf("linux") > -1 ){
			 os = LINUX;
		 }
		return os;
	}
	
	public static String getOSName(){
		 String osName = System.getProperty("os.name").toLowerCase();
		 // Stays null when no substring matches, so other systems get null rather than a name.
		 String OS = null;		 
		 if(osName.lastIndexOf("mac") > -1 ){
			 OS = "Mac";
		 }else if( osName.lastIndexOf("windows") > -1 ){
			 OS = "Windows";
		 }else if( osName.lastIndexOf("linux") > -1 ){
			 OS = "Linux";
		 }		 
		return OS;
	}
}
