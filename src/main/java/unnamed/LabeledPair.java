/*
 * Mutable holder of two ints plus text, which the constructor leaves null.
 */
package unnamed;

public class LabeledPair {
    public int first;
    public int second;
    public String text;
    public LabeledPair(int f, int s) {
        first = f;
        second = s;
    }
}
