/*
 * Holds one shared, mutable no-network flag that is false at start.
 */
package com.quarefen.totalbell.util;

public interface MyDefinition {
	public static class StateJudge {
		public static boolean no_network = false;
	}

}
