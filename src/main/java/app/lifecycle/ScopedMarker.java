/*
 * Empty interface with no methods, so implementing it adds only a type tag.
 */
package app.lifecycle;

public interface ScopedMarker {
}
