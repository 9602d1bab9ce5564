/*
 * Declares a source of a single int value.
 */
package unnamed;

interface ValueProvider {
  int getValue();
}
