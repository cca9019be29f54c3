package com.quanotix.constant;

public class NumActivitys {

	public static int HOME = -1;
	public static int COMERCIOS = 1;
	public static int COMERCIO = 2;
	public static int FAVORITOS = 3;
}
