package com.melteVan.ads;

/**
 * The ready and loaded flags that AdProviderBase keeps for one ad type.
 */
public class ProviderTypeState {
    private boolean ready;
    private boolean loaded;

    /**
     * A plain holder with no rule tying the two flags together, so either may be true while the
     * other is false.
     */
    public ProviderTypeState(boolean ready, boolean loaded) {
        this.ready = ready;
        this.loaded = loaded;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
