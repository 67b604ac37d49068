package fr.belmerix.gind.generic.application;

import fr.belmerix.gind.commons.utils.lang.reflect.ReflectionHelper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

/** Stand-in for the platform's REST error: the failure's message, with where it happened, in the HTTP error. */
public class GindWebApplicationException extends WebApplicationException {

    public GindWebApplicationException(Exception e, Response.Status status, String where) {
        super(where + ": " + e.getMessage(), e, status);
    }

    public static void manageError(Exception e, Object resource) {
        throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, resource.getClass().getSimpleName());
    }
}
