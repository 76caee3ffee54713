/*
 * Stand-in for the RenderScript support library's ScriptC (a compute device, not rebuilt here): a
 * script made from the compiled raw resource, which this build does not produce.
 */
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
    }
}
