package compat;

public final class CompatFactory {
    private int apiLevel;

    public CompatFactory(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public final Compat createCompat() {
        Compat net;
        if (apiLevel >= 4) {
            // Any construction failure, including linkage errors, falls back to LegacyCompat.
            try {
                net = new ModernCompat();
            }
            catch (Throwable t) {
                net = new LegacyCompat();
            }
        } else {
            net = new LegacyCompat();
        }
        return net;
    }
}
