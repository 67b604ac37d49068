package fr.belmerix.gind.commons.utils.jaxb;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the platform's older JSON context, which the older resources give their object factories. */
public class JSONJAXBContext {
    private static final JSONJAXBContext INSTANCE = new JSONJAXBContext();
    private final List<Class<?>> objectFactories = new CopyOnWriteArrayList<>();

    public static JSONJAXBContext getInstance() {
        return INSTANCE;
    }

    public void addOtherObjectFactory(Class<?>[] factories) {
        objectFactories.addAll(Arrays.asList(factories));
    }
}
