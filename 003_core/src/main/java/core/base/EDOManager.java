package core.base;

/**
 * Held by CoreImp; none of its operations are called yet.
 */
public class EDOManager
{
}
