package app.transform;

import kotlin.reflect.KProperty;

/**
 * Implementations build a new object from source, using the supplied schema argument.
 */
public interface ValueTransformer {
    public Object transform(Object source, KProperty schema);
}
