package app.transform;

import kotlin.reflect.KProperty;

/**
 * Implementations build a new object from source, using the supplied property.
 */
public interface ValueTransformer {
    public Object transform(Object source, KProperty property);
}
