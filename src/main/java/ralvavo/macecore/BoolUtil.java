/*
 * Static helpers wrapping a nonzero test and a logical AND of two booleans.
 */
package ralvavo.macecore;

public final class BoolUtil {
    private BoolUtil() {
    }

    public static boolean isNonZero(int value) {
        return value != 0;
    }

    public static boolean bothTrue(boolean left, boolean right) {
        return left && right;
    }
}
