/*
 * Keeps two process-wide static sets of transfer sets, one for prepared transfers and one for
 * finished ones.
 */
package com.ixberen.mobile.android.data;

import com.ixberen.client.api.TransferSetBase;

import java.util.HashSet;

public class TransferenceStore {
	
	public static HashSet<TransferSetBase> prepareTransferences = new HashSet<TransferSetBase>();
	public static HashSet<TransferSetBase> finishedTransferences = new HashSet<TransferSetBase>();

}
