/*
 * Named integer codes for screens; HOME is negative, the rest positive.
 */
package com.quanotix.constant;

public class NumActivitys {

	public static final int HOME = -1;
	public static final int COMERCIOS = 1;
	public static final int COMERCIO = 2;
	public static final int FAVORITOS = 3;
}
