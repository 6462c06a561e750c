/*
 * Flags shared between the menus and the platform: while pending is set, runAction 20 does not
 * quit after handing the "more games" address to the platform.
 */
package unnamed;

public final class MenuFlags {
    public static boolean pending;
}
