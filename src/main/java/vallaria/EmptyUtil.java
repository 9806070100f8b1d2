/*
 * Holds no members, and its private constructor keeps it from being instantiated.
 */
package vallaria;

public final class EmptyUtil {

    private EmptyUtil() {
    }
}
