package compat;

/**
 * Compat for API level 4 and later.
 */
public final class ModernCompat implements Compat {
}
