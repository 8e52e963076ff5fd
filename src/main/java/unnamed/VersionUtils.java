/*
 * A null-tolerant comparison of two package names.
 */
package unnamed;

/**
 * Compares the package an update is meant for with this app's own package.
 */
public class VersionUtils {

    /** True when the update targets this very app. */
    public static boolean matches(String targetPackage, String ownPackage) {
        // A null target never matches, and a null own package only fails the equals.
        return targetPackage != null && targetPackage.equals(ownPackage);
    }
}
