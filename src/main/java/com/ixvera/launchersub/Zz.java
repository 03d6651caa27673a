/*
 * Prints "dec" to standard output each time dec is called.
 */
package com.ixvera.launchersub;

public class Zz {

	public void dec(){
		System.out.println("dec");
	}

}
