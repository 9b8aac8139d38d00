/*
 * Holds one PartWriter together with the name of its registrant and its priority, and refuses a
 * null writer.
 */
package nlk.base;

/**
 * A registered PartWriter: who registered it and its priority (higher first).
 */
public class PartWriterInfo
{
	private PartWriter _partWriter;
	private String _registrantName;
	private int _priority;

	public PartWriterInfo(PartWriter partWriter, String registrantName, int priority)
	{
		// A null writer fails here, at registration, rather than later when getPartWriter's result
		// is used.
		if (partWriter == null) throw new NullPointerException("partWriter");
		_partWriter = partWriter;
		_registrantName = registrantName;
		_priority = priority;
	}

	public PartWriter getPartWriter() { return _partWriter; }

	public String getRegistrantName() { return _registrantName; }

	public int getPriority() { return _priority; }
}
