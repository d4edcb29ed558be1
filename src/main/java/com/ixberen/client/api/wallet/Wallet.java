/*
 * Lazily created singleton that keeps, in memory, one Properties-based Metadata map of name-value
 * pairs for each string key. addMetadata creates a key's map on first use, while saveAll replaces
 * the map in one step.
 */
package com.ixberen.client.api.wallet;

import java.util.HashMap;
import java.util.Properties;

public class Wallet 
{
	private static Wallet instance = null;

	transient HashMap<String, Metadata> walletData = new HashMap<String, Metadata>(); 
	
	public static Wallet getInstance()
	{
		if(instance == null)
			instance = new Wallet();
		
		return instance;
	}
	
	private Wallet(){}
	
	public void saveAll(String key, Metadata metadata)
	{
		// Replaces any Metadata already stored under key, dropping the pairs added to it before.
		walletData.put(key, metadata);
	}
	
	public Metadata get(String key)
	{
		return walletData.get(key);
	}
	
	public void addMetadata(String key, MetadataValuePair valuePair)
	{
		Metadata data = walletData.get(key);
		
		if(data == null)
		{
			data = new Metadata();
			walletData.put(key, data);
		}
		
		data.addMetadata(valuePair);
	}

	public String getMetadata(String key, String name)
	{
		Metadata data = walletData.get(key);
		// A key with no Metadata leaves data null, so this call throws NullPointerException; a
		// missing name returns null.
		return (String)data.get(name);
	}
	
	public void addMetadata(String key, String name, String value)
	{
		MetadataValuePair valuePair = new MetadataValuePair();
		valuePair.name = name;
		valuePair.value = value;
		
		addMetadata(key, valuePair);
	}
	
	public static class MetadataValuePair
	{
		public String name;
		public String value;
	}
	
	public static class Metadata extends Properties
	{
		private static final long serialVersionUID = 5819759662794607704L;

		public void addMetadata(MetadataValuePair valuePair)
		{
			// Properties is a Hashtable, whose put throws NullPointerException for a null name or
			// value.
			put(valuePair.name, valuePair.value);
		}
	}
	
}
