package fr.belmerix.gind.r.ioga;

import fr.belmerix.gind.generic.application.DWApplicationService;

import org.json.JSONObject;

/** Stand-in for the r-ioga application context, what a client reads of the service: here its name. */
public class RIOGAApplicationContext {
    private final DWApplicationService service;

    public RIOGAApplicationContext(DWApplicationService service) throws Exception {
        this.service = service;
    }

    public JSONObject toJSON() throws Exception {
        return new JSONObject().put("name", service.getName());
    }
}
