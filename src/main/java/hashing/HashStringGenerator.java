/*
 * Produces the decimal text of the input string's hashCode, so a null input throws
 * NullPointerException.
 */
package hashing;

public class HashStringGenerator implements StringGenerator {
    @Override
    public String generate(String input) {
        return String.valueOf(input.hashCode());
    }
}
