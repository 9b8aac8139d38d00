package nlk.resourceViewerFactory;

/**
 * What the resource viewer factory is created with: the module that owns it and answers for it.
 */
public interface RVFListener {
}
