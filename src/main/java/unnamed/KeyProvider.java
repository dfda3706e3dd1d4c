/*
 * Implementers expose a string key through getKey.
 */
package unnamed;

public interface KeyProvider<T> {
  String getKey();
}
