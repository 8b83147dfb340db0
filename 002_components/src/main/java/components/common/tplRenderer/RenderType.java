/*
 * Maps each render target to an integer code, and get returns unknownRenderType for any code not
 * listed, for example get(2). Both getName and getDisplayValue return the constant's name.
 */
package components.common.tplRenderer;

public enum RenderType {
    unknownRenderType(-1),
    csv(0),
    excel(1);

    private int value;

    public int getValue() {
        return value;
    }

    public String getName() {
        return this.name();
    }

    public String getDisplayValue() {
        return this.name();
    }


    RenderType(int value) {
        this.value = value;
    }

    public static RenderType get(int value) {
        for (RenderType type : RenderType.values()) {
            if (type.value == value)
                return type;
        }
        return unknownRenderType;
    }
}
