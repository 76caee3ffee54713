/*
 * Callback pair through which AdvTypeChanger reports a fetched promotion or its failure.
 */
package com.zendetor.flow.galaxy.particles.ads.my;

public interface AdvListener {
    void onAdvLoaded(String advName, String advImgUrl, String advPackage);
    void onAdvFailed();
}
