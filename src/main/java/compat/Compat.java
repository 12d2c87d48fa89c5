package compat;

/**
 * The platform services of the API level CompatFactory was given.
 */
public interface Compat {
}
