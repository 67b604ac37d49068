package fr.belmerix.gind.commons.utils.ws;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the platform's registry of the web services that run in this JVM. */
public class LocalRegistry {
    private static final LocalRegistry INSTANCE = new LocalRegistry();
    private final List<Object> services = new CopyOnWriteArrayList<>();

    public static LocalRegistry getInstance() {
        return INSTANCE;
    }

    public void registerWS(Object service) {
        services.add(service);
    }

    public Object findWS(Class<?> type) {
        return services.stream().filter(type::isInstance).findFirst().orElse(null);
    }
}
