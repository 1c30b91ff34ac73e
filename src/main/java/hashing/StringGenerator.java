/*
 * Contract for mapping one input string to an output string, with the mapping left to each
 * implementation.
 */
package hashing;

public interface StringGenerator {
    public String generate(String input);
}
