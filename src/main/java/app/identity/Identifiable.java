/*
 * Marks a type that can report a string identifier through getId.
 */
package app.identity;

public interface Identifiable {
    String getId();
}
