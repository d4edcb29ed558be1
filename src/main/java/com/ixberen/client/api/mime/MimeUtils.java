package com.ixberen.client.api.mime;

public class MimeUtils {
	
	/**
	 * Retorna a extensão de um caminho, ou null se não houver ponto
	 */
	public static String getExtension(String name){
		// Only the text after the last dot: "a.tar.gz" gives "gz". A null name throws.
		int idx = name.lastIndexOf('.');
		return idx != -1 ? name.substring(idx + 1) : null;
	}

}
