/* Stand-in for the RenderScript support library's FieldPacker (a compute device, not rebuilt here). */
package android.support.v8.renderscript;

public class FieldPacker {
}
