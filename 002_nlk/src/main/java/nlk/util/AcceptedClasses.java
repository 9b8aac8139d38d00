package nlk.util;

import java.util.Arrays;

/**
 * The classes that the program reads back from a serialized stream: its own, the plain values
 * (String, the boxed numbers, Boolean, Character), Vector, and the other names that a stream
 * carries. An array is judged by its element class, and an array of primitives is taken.
 */
public class AcceptedClasses
{
	private static final String[] PLAIN_VALUES = {
		"java.lang.String", "java.lang.Object", "java.lang.Number", "java.lang.Integer",
		"java.lang.Long", "java.lang.Short", "java.lang.Byte", "java.lang.Float",
		"java.lang.Double", "java.lang.Boolean", "java.lang.Character", "java.util.Vector"};

	public static boolean isAccepted(String name, String... others)
	{
		if (name.startsWith("["))
		{
			name = name.substring(name.lastIndexOf('[') + 1);
			if (name.length() == 1)
				return true;
			if (name.startsWith("L") && name.endsWith(";"))
				name = name.substring(1, name.length() - 1);
		}
		return name.startsWith("nlk.")
			|| Arrays.asList(PLAIN_VALUES).contains(name)
			|| Arrays.asList(others).contains(name);
	}
}
