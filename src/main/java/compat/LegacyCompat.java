package compat;

/**
 * Compat for API levels before 4.
 */
public final class LegacyCompat implements Compat {
}
