/*
 * Stand-in for the RenderScript support library's Script (a compute device, not rebuilt here). It
 * takes the script's variables and launches but runs no kernel, which only a device can.
 */
package android.support.v8.renderscript;

public class Script {

    public static final class FieldID {
    }

    public static final class KernelID {
    }

    public static final class LaunchOptions {
    }

    protected void setVar(int index, Allocation v) {
    }

    protected void setVar(int index, float v) {
    }

    protected void setVar(int index, int v) {
    }

    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID();
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return new KernelID();
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
    }
}
