package fr.belmerix.gind.marshaller;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.persistence.jaxb.MarshallerProperties;

/** Stand-in for the platform's JSON marshaller: EclipseLink MOXy writes a JAXB element as JSON, its root element the top key. */
public class JSONJAXBContext {
    private static final JSONJAXBContext INSTANCE = new JSONJAXBContext();
    private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<>();

    public static JSONJAXBContext getInstance() {
        return INSTANCE;
    }

    public String marshallAnyElement(Object element) throws JAXBException {
        JAXBContext context = contexts.get(element.getClass());
        if (context == null) {
            context = JAXBContextFactory.createContext(new Class<?>[] { element.getClass() }, null);
            contexts.put(element.getClass(), context);
        }
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(MarshallerProperties.MEDIA_TYPE, "application/json");
        StringWriter json = new StringWriter();
        marshaller.marshal(element, json);
        return json.toString();
    }
}
