/*
 * Chooses a Compat for an API level: level 4 or higher tries ModernCompat and falls back to
 * LegacyCompat if its construction throws anything, and lower levels get LegacyCompat.
 */
package compat;

public final class CompatFactory {
    private int apiLevel;

    public CompatFactory(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public final Compat createCompat() {
        Compat compat;
        if (apiLevel >= 4) {
            try {
                compat = new ModernCompat();
            }
            catch (Throwable t) {
                compat = new LegacyCompat();
            }
        } else {
            compat = new LegacyCompat();
        }
        return compat;
    }
}
