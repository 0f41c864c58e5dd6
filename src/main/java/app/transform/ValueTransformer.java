package app.transform;

import j8.g_2;

/**
 * Implementations build a new object from source, using the supplied schema argument.
 */
public interface ValueTransformer {
    public Object transform(Object source, g_2 schema);
}
