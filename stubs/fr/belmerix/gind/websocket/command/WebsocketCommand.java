package fr.belmerix.gind.websocket.command;

import fr.belmerix.gind.websocket.command.data.GJaxbGetResult;

import jakarta.websocket.CloseReason;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.Session;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's websocket command: the websocket id of a client is the path it
 * connected to, and getResult sends a JSON result to every client of one id.
 */
public class WebsocketCommand extends Endpoint {
    private final Map<String, Set<Session>> sessionsById = new ConcurrentHashMap<>();

    @Override
    public void onOpen(Session session, EndpointConfig config) {
        sessionsById.computeIfAbsent(session.getRequestURI().getPath(), id -> ConcurrentHashMap.newKeySet()).add(session);
    }

    @Override
    public void onClose(Session session, CloseReason closeReason) {
        sessionsById.getOrDefault(session.getRequestURI().getPath(), Set.of()).remove(session);
    }

    public synchronized void getResult(GJaxbGetResult request) throws IOException {
        for (Session session : sessionsById.getOrDefault(request.getWebsocketId(), Set.of())) {
            session.getBasicRemote().sendText(request.getJsonResult());
        }
    }
}
