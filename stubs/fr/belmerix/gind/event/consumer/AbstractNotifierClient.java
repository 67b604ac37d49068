package fr.belmerix.gind.event.consumer;

import fr.belmerix.gind.event.producer.NotificationManagerImpl;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.soap.SOAPBinding;

import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * Stand-in for the platform's notifier client: it subscribes its consumer address on the topics of
 * producers, with a WS-Notification Subscribe, and receives their notifications.
 */
public abstract class AbstractNotifierClient {
    private static final String SUBSCRIBE = "<wsnt:Subscribe xmlns:wsnt=\"http://docs.oasis-open.org/wsn/b-2\""
            + " xmlns:wsa=\"http://www.w3.org/2005/08/addressing\" xmlns:t=\"%s\">"
            + "<wsnt:ConsumerReference><wsa:Address>%s</wsa:Address></wsnt:ConsumerReference><wsnt:Filter>"
            + "<wsnt:TopicExpression Dialect=\"http://docs.oasis-open.org/wsn/t-1/TopicExpression/Simple\">t:%s</wsnt:TopicExpression>"
            + "</wsnt:Filter></wsnt:Subscribe>";

    protected final String address;

    protected AbstractNotifierClient(String address) {
        this.address = address;
    }

    public abstract void receiveNotification(String notification) throws Exception;

    /** Sends the subscription to a producer at the address. */
    public void subscribeOn(String producerAddress, QName topic) {
        QName port = new QName(topic.getNamespaceURI(), "NotificationProducer");
        Service producer = Service.create(port);
        producer.addPort(port, SOAPBinding.SOAP11HTTP_BINDING, producerAddress);
        producer.createDispatch(port, Source.class, Service.Mode.PAYLOAD).invokeOneWay(new StreamSource(
                new StringReader(String.format(SUBSCRIBE, topic.getNamespaceURI(), address, topic.getLocalPart()))));
    }

    /** Subscribes on a producer of this JVM. */
    public void subscribeOn(NotificationManagerImpl producer, QName topic) {
        producer.subscribe(this, topic);
    }
}
