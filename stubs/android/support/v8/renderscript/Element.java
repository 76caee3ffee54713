/*
 * Stand-in for the RenderScript support library's Element (a compute device, not rebuilt here): a
 * data kind with its vector size and byte size.
 */
package android.support.v8.renderscript;

public class Element {
    private final String kind;
    private final int vectorSize;

    private Element(String kind, int vectorSize) {
        this.kind = kind;
        this.vectorSize = vectorSize;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element("RS_ALLOCATION", 1);
    }

    public static Element F32(RenderScript rs) {
        return new Element("FLOAT_32", 1);
    }

    public static Element I32(RenderScript rs) {
        return new Element("SIGNED_32", 1);
    }

    public static Element U32(RenderScript rs) {
        return new Element("UNSIGNED_32", 1);
    }

    public static Element F32_2(RenderScript rs) {
        return new Element("FLOAT_32", 2);
    }

    public static Element I32_2(RenderScript rs) {
        return new Element("SIGNED_32", 2);
    }

    int getBytesSize() {
        return 4 * vectorSize;
    }

    public boolean isCompatible(Element e) {
        return kind.equals(e.kind) && vectorSize == e.vectorSize;
    }
}
