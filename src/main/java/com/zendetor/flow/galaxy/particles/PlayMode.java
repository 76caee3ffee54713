/*
 * Two play modes that the main screen stores and hands to its rotator view.
 */
package com.zendetor.flow.galaxy.particles;

public enum PlayMode {

    mode_1,
    mode_2

}
