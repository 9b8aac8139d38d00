package core.util;

/**
 * Decides, at start, whether this program may run beside other running instances of it.
 */
public interface MultipleAppInstanceHandler
{
	public boolean checkIfMultipleInstancesShouldBeAllowed();
}
