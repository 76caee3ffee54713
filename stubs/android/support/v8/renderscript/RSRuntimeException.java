/* Stand-in for the RenderScript support library's RSRuntimeException (a compute device, not rebuilt here). */
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
