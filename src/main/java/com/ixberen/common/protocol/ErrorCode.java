/*
 * Shared protocol error codes from 1 to 17, declared as interface constants that are implicitly
 * public, static and final.
 */
package com.ixberen.common.protocol;

public interface ErrorCode
{
	int ERETNAM = 1;
	int ERETFI = 2;
	int EDELFI = 3;
	int EMOVFI = 4;
	int ERENFI = 5;
	int ECONLOST = 6;
	int EREDSNF = 7;
	int EMASNF = 8;
	int EFSNF = 9;
	int EREDMAX = 10;
	int EMAMAX = 11;
	int EFMAX = 12;
	int EAPPSLOST = 13;

	int EUSERNF = 14;
	int EUSERSUSP = 15;
	int EUSERDEL = 16;
	int EUSERINAT = 17;
}
