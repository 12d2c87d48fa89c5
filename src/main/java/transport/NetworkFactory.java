/*
 * Picks the MoHandler transport. In dev mode it is a dummy sender built from dummyNetwork.
 * Otherwise API level 4 or above tries ModernTransport and falls back to LegacyTransport if its
 * construction throws, and lower levels get LegacyTransport.
 */
package transport;

import android.os.Handler;

public final class NetworkFactory {
    private int apiLevel;
    private boolean devMode;
    private String dummyNetwork;

    public NetworkFactory(int apiLevel, boolean devMode, String dummyNetwork) {
        this.apiLevel = apiLevel;
        this.devMode = devMode;
        this.dummyNetwork = dummyNetwork;
    }

    public final MoHandler createTransport(Handler handler) {
        MoHandler transport;
        // Dev mode takes precedence over the API level, and the handler is not passed to the dummy
        // sender.
        if (devMode) {
            transport = new com.garsafen.mobile.android.DummyMoSender(dummyNetwork);
        } else if (apiLevel >= 4) {
            try {
                transport = new ModernTransport(handler);
            }
            catch (Throwable t) {
                transport = new LegacyTransport(handler);
            }
        } else {
            transport = new LegacyTransport(handler);
        }
        return transport;
    }
}
