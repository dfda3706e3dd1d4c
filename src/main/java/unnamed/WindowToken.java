/*
 * Marker interface with no methods, implemented by window identity tokens such as
 * ViewWindowIdToken.
 */
package unnamed;

public interface WindowToken {
}
