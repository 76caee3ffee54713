package com.zendetor.flow.galaxy.particles;

import java.io.Serializable;

/**
 * Passed between activities as an Intent extra under the key "Mode" (see
 * MainActivity.onCircleClicked).
 */
public enum PlayMode implements Serializable {

    mode_1,
    mode_2

}
