package fr.belmerix.gind.campaign.manager.server;

/** Stand-in for the platform's campaign manager server, which can't be had: it holds only its notification producer. */
public class CampaignManagerWebService {
    private final CampaignManagerSubscriber subscriber = new CampaignManagerSubscriber();

    public Object getImplementation(Class<?> type) {
        return type.isInstance(subscriber) ? subscriber : null;
    }
}
