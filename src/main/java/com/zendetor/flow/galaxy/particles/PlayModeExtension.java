/*
 * Each constant carries a fixed disable delay and a mutable touch counter. NO_EXTENSION has a
 * delay of 0; BIG_BANG has 60 * 1000 = 60000 ms, one minute.
 */
package com.zendetor.flow.galaxy.particles;

public enum PlayModeExtension {

    NO_EXTENSION(0), BIG_BANG(60 * 1000);

    /**
     * An enum constant exists once per class loader, so every holder of a constant reads and
     * changes the same touch counter.
     */
    int touchDownCount = 0;
    final long millisToDisable;

    PlayModeExtension(long millisToDisable) {
        this.millisToDisable = millisToDisable;
    }


    public int getTouchDownCount() {
        return touchDownCount;
    }

    public void setTouchDownCount(int touchDownCount) {
        this.touchDownCount = touchDownCount;
    }

    public long getMillisToDisable() {
        return millisToDisable;
    }

    public void incrementTouchCount(){
        this.touchDownCount++;
    }
}
