package core.util;

/**
 * What long operations are handed to report their progress through; they ask it whether the user
 * has aborted them.
 */
public interface ProgressReporter
{
	public boolean checkAbort();
}
