/*
 * Stand-in for the RenderScript support library (a compute device, not rebuilt here): a context
 * that hands its application context on and refuses calls once destroyed.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private final Context applicationContext;
    private boolean destroyed;

    private RenderScript(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    public void destroy() {
        destroyed = true;
    }

    /** Throws once the context is destroyed, as a call on a destroyed context does. */
    void validate() {
        if (destroyed)
            throw new RSRuntimeException("RenderScript context destroyed");
    }
}
