package nlk.IndexServer.index;

/**
 * The index that merges the indexes of all the servers an index server holds (see
 * ISIndex.mergeIndices); the index server searches them through its MultiSearcher instead.
 */
public class MasterIndex
{
}
