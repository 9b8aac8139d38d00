package nlk.base;

/**
 * Writes a resource, or one of its parts, to where a server keeps it (the servers hand it out
 * from replaceResourceInFolder and getResourceWriter).
 */
public interface ResourceWriter
{
}
