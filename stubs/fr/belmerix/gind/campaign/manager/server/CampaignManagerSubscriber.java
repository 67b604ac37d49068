package fr.belmerix.gind.campaign.manager.server;

import fr.belmerix.gind.event.producer.NotificationManagerImpl;

/** Stand-in for the campaign manager's producer of the interpretation engines' events. */
public class CampaignManagerSubscriber extends NotificationManagerImpl {
}
