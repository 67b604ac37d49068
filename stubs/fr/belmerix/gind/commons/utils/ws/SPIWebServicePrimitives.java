package fr.belmerix.gind.commons.utils.ws;

import fr.belmerix.gind.commons.utils.net.IPUtil;

import jakarta.jws.WebService;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;

import javax.xml.namespace.QName;

/** Stand-in for the platform's web service helpers: addresses, and Metro clients. */
public class SPIWebServicePrimitives {

    public static String createAddress(IPUtil.TRANSPORT_PROTOCOL protocol, String host, int port, int proxyPort, String path) {
        return protocol.name().toLowerCase() + "://" + IPUtil.createPrettyHost(host, port, proxyPort) + path;
    }

    /** A client of the service at the address, from the WSDL and service named by its implementation. */
    public static <T> T createClient(String address, Class<?> implementation, Class<T> endpointInterface) {
        WebService service = implementation.getAnnotation(WebService.class);
        T client = Service.create(SPIWebServicePrimitives.class.getClassLoader().getResource(service.wsdlLocation()),
                new QName(service.targetNamespace(), service.serviceName())).getPort(endpointInterface);
        ((BindingProvider) client).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
        return client;
    }
}
