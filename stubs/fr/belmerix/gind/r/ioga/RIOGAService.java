package fr.belmerix.gind.r.ioga;

import fr.belmerix.gind.generic.application.DWApplicationService;

import java.util.Map;

/** Stand-in for the platform's r-ioga service, which r-ioplay extends. */
public abstract class RIOGAService extends DWApplicationService {

    public RIOGAService(Map<String, Object> context) throws Exception {
        super(context);
    }

    public RIOGAApplicationContext createApplicationContext() throws Exception {
        return new RIOGAApplicationContext(this);
    }
}
