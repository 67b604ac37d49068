package fr.belmerix.gind.governance;

import fr.belmerix.gind.event.producer.NotificationManagerImpl;

/** Stand-in for the platform's governance server, which can't be had: it holds only its notification producer. */
public class GovernanceWebService {
    private final NotificationManagerImpl notifier = new NotificationManagerImpl();

    public Object getImplementation(Class<?> type) {
        return type.isInstance(notifier) ? notifier : null;
    }
}
