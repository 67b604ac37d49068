package fr.belmerix.gind.websocket.command.data;

/** Stand-in for the platform's websocket command message: a JSON result for the clients of one websocket id. */
public class GJaxbGetResult {
    private String websocketId = null;
    private String jsonResult = null;

    public String getWebsocketId() {
        return websocketId;
    }

    public void setWebsocketId(String websocketId) {
        this.websocketId = websocketId;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }
}
