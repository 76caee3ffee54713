/*
 * Stand-in for the RenderScript support library's Allocation (a compute device, not rebuilt
 * here): it really holds its cells' bytes and copies data in and out of them.
 */
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Allocation {
    private final Type type;
    private final ByteBuffer data;

    private Allocation(Type type, int count) {
        this.type = type;
        data = ByteBuffer.allocate(type.getElement().getBytesSize() * count).order(ByteOrder.nativeOrder());
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        rs.validate();
        return new Allocation(new Type(e), count);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(float[] d) {
        data.asFloatBuffer().put(d);
    }

    public void copyFrom(int[] d) {
        data.asIntBuffer().put(d);
    }

    public void copyTo(float[] d) {
        data.asFloatBuffer().get(d);
    }
}
