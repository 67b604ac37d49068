package fr.belmerix.gind.event.producer;

import fr.belmerix.gind.event.consumer.AbstractNotifierClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

/** Stand-in for the platform's notification producer: it hands each notification to the subscribers of its topic. */
public class NotificationManagerImpl {
    private final Map<QName, List<AbstractNotifierClient>> subscribersByTopic = new ConcurrentHashMap<>();

    public void subscribe(AbstractNotifierClient subscriber, QName topic) {
        subscribersByTopic.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void sendNotification(QName topic, String notification) throws Exception {
        for (AbstractNotifierClient subscriber : subscribersByTopic.getOrDefault(topic, List.of())) {
            subscriber.receiveNotification(notification);
        }
    }
}
