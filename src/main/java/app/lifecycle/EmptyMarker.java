package app.lifecycle;

/**
 * Indicates that this object is only a placeholder.
 */
public class EmptyMarker {

}
