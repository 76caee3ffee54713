/* Stand-in for the RenderScript support library's Type (a compute device, not rebuilt here). */
package android.support.v8.renderscript;

public class Type {
    private final Element element;

    Type(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
