package fr.belmerix.gind.generic.application.users;

import java.security.Principal;

/** Stand-in for the platform's signed-in user, with the collaboration and knowledge space it works in. */
public class DWUser implements Principal {
    private final String name;
    private final String currentCollaborationName;
    private final String currentKnowledgeSpaceName;

    public DWUser(String name, String currentCollaborationName, String currentKnowledgeSpaceName) {
        this.name = name;
        this.currentCollaborationName = currentCollaborationName;
        this.currentKnowledgeSpaceName = currentKnowledgeSpaceName;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCurrentCollaborationName() {
        return currentCollaborationName;
    }

    public String getCurrentKnowledgeSpaceName() {
        return currentKnowledgeSpaceName;
    }
}
