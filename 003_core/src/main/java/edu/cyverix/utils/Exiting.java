package edu.cyverix.utils;

/**
 * The one way the program ends itself: prints why, then exits the JVM.
 */
public class Exiting
{
	public static void exitWithMessage(String message)
	{
		System.out.println(message);

		System.exit(0);
	}
}
