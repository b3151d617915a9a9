package com.galvonex.guide;

/**
 * Base class for guide page, define active state.
 * 
 */
public abstract class GuideBasePage {

    /**
     * False until setActive(true).
     */
    private boolean active;

    public boolean isActive() {
        return active;
    }

    /**
     * Subclass overrides call super first so isActive() already reports the new state.
     */
    public void setActive(boolean active) {
        this.active = active;
    }
}
