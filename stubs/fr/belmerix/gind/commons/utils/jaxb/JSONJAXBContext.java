package fr.belmerix.gind.commons.utils.jaxb;

/** Stand-in for the platform's older JSON context, which the older resources give their object factories. */
public class JSONJAXBContext {
    private static final JSONJAXBContext INSTANCE = new JSONJAXBContext();

    public static JSONJAXBContext getInstance() {
        return INSTANCE;
    }

    /** Nothing marshals through this older context here: marshaller.JSONJAXBContext binds each element's own class. */
    public void addOtherObjectFactory(Class<?>[] factories) {
    }
}
