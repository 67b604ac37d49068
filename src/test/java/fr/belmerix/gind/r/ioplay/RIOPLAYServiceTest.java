/*
 * Starts r-ioplay once through the launcher for all tests, alongside a fake governance server that
 * records subscriptions and a campaign manager registered in this JVM. The tests then drive the
 * service through its REST resources, its websockets, its SOAP consumer and its callback endpoint.
 * All tests share one running service and its tables, so each test that needs the sample table
 * loads it again instead of relying on test order. Ports 8080, 9094, 9095 and 9096 must be free.
 * The sample file holds three features, fountain, park and station, as the counts of 3 and 6 show.
 */
package fr.belmerix.gind.r.ioplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.belmerix.gind.campaign.manager.server.CampaignManagerSubscriber;
import fr.belmerix.gind.campaign.manager.server.CampaignManagerWebService;
import fr.belmerix.gind.commons.utils.ws.LocalRegistry;
import fr.belmerix.gind.launcher.Configuration;
import fr.belmerix.gind.launcher.Launcher;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.DropwizardTestSupport;
import io.dropwizard.testing.ResourceHelpers;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** r-ioplay in the launcher with its settings, a governance producer listening and a campaign manager in this JVM. */
class RIOPLAYServiceTest {
    /**
     * The URL of the test resource sample.geojson, wrapped in double quotes so it can go as a
     * string into the JSON arrays posted to the load endpoint.
     */
    private static final String SAMPLE = "\"" + RIOPLAYServiceTest.class.getResource("/fr/belmerix/gind/gis/mappingmodel/sample.geojson") + "\"";
    /**
     * Names collaboration c1 and knowledge space k1, the pair whose websocket the notification
     * tests listen on.
     */
    private static final String EVENT = "<event><collaborationName>c1</collaborationName><knownledgeSpaceName>k1</knownledgeSpaceName></event>";
    /**
     * WSDL of the callback endpoint the service publishes on port 9094. The teardown checks that
     * it answers before stop and not after.
     */
    private static final String CALLBACK_WSDL = "http://localhost:9094/FindGisCallBack?wsdl";
    /**
     * Signs in by HTTP basic authentication and can post the multipart forms that
     * deployGeoJSONFiles takes.
     */
    private static final Client CLIENT = ClientBuilder.newClient().register(MultiPartFeature.class).register(HttpAuthenticationFeature.basic("alice", "pw"));
    private static final BlockingQueue<String> SUBSCRIPTIONS = new LinkedBlockingQueue<>();
    private static final CampaignManagerWebService CAMPAIGN_MANAGER = new CampaignManagerWebService();
    /**
     * The governance property points at the fake server started below. The test starts nothing on
     * port 9097, and the last test expects the service to subscribe on the instance registered in
     * LocalRegistry.
     */
    private static final DropwizardTestSupport<Configuration> APP = new DropwizardTestSupport<>(Launcher.class,
            ResourceHelpers.resourceFilePath("r-ioplay.yml"), ConfigOverride.config("properties.governance", "http://localhost:9096/gov"),
            ConfigOverride.config("properties.campaign-manager", "http://localhost:9097/TestCampaign"));
    private static HttpServer governance;

    @BeforeAll
    static void start() throws Exception {
        // Must listen before APP.before(), because the service sends its subscription on its own
        // and the subscription test only polls for it.
        governance = HttpServer.create(new InetSocketAddress("localhost", 9096), 0);
        // The subscription is expected at /GovCoreSubscriber on the governance host and port, not
        // at the /gov path of the property.
        governance.createContext("/GovCoreSubscriber", exchange -> {
            SUBSCRIPTIONS.add(new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends 202 with no response body, which is all a one-way Subscribe
            // needs.
            exchange.sendResponseHeaders(202, -1);
        });
        governance.start();
        // Registered before the service starts, so the service can find this campaign manager in
        // the JVM when it subscribes.
        LocalRegistry.getInstance().registerWS(CAMPAIGN_MANAGER);
        APP.before();
    }

    @AfterAll
    static void stopRemovesTheCallbackEndpoint() throws Exception {
        governance.stop(0);
        // Opening the WSDL first proves the endpoint was up. The failure after APP.after() then
        // shows that stopping removed it, not that it never existed.
        URI.create(CALLBACK_WSDL).toURL().openStream().close();
        APP.after();
        assertThrows(IOException.class, () -> URI.create(CALLBACK_WSDL).toURL().openStream());
    }

    private static Response call(String path, Entity<?> body) {
        // A null body means GET and any other body means POST, so callers choose the method by
        // passing a body or not.
        return CLIENT.target("http://localhost:8080/rioplay/" + path).request().method(body == null ? "GET" : "POST", body);
    }

    private static JSONObject json(String path, String body) {
        return new JSONObject(call(path, body == null ? null : Entity.json(body)).readEntity(String.class));
    }

    private static List<Object> tables() {
        // The names of the deployed tables, read from the tableName array of getGeoJSONFiles.
        return json("geoJSON/getGeoJSONFiles", null).getJSONArray("tableName").toList();
    }

    private static BlockingQueue<JSONObject> connect(String collaborationName, String knowledgeSpaceName) {
        BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
        HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:8080/rioplay/"
                + collaborationName.hashCode() + "/" + knowledgeSpaceName.hashCode()), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        messages.add(new JSONObject(data.toString()));
                        // java.net.http delivers a further message only after request, so without
                        // this call the queue would get the first message alone.
                        webSocket.request(1);
                        return null;
                    }
                }).join();
        return messages;
    }

    /** The ids of the nodes received, checking that each callback counts one more. */
    private static Set<String> nodeIds(BlockingQueue<JSONObject> messages, String callback, int count) throws Exception {
        // A TreeSet lets callers compare the ids with Set.of whatever order they arrive in.
        Set<String> ids = new TreeSet<>();
        for (int i = 1; i <= count; i++) {
            // If no message comes within 5 seconds, poll returns null and the call that follows
            // fails the test. Each message is keyed by the callback's name.
            JSONObject concept = messages.poll(5, TimeUnit.SECONDS).getJSONObject(callback);
            // The i-th message must report i nodes received, so the count rises by one per
            // message.
            assertEquals(i, concept.getJSONObject("statistic").getInt("numberNodesReceived"));
            ids.add(concept.getJSONObject("node").getString("id"));
        }
        // No further message may arrive within 200 ms after the expected ones.
        assertNull(messages.poll(200, TimeUnit.MILLISECONDS));
        return ids;
    }

    @Test
    void startServesTheContextAndTheResourcesToSignedInUsers() {
        assertEquals("sample", json("context", null).getJSONObject("openData").getJSONArray("Place").getJSONObject(0).getString("name"));
        // A client without credentials is refused with 401.
        assertEquals(401, ClientBuilder.newClient().target("http://localhost:8080/rioplay/geoJSON/getGeoJSONFiles").request().get().getStatus());
    }

    @Test
    void loadSumsTheFeaturesOfTheFiles() {
        // Loading the same file twice counts it twice: 3 features each, 6 in all.
        assertEquals(6, json("geoJSON/loadPredefinedGeoJSONFiles", "[" + SAMPLE + "," + SAMPLE + "]").getLong("count"));
    }

    @Test
    void deployStoresEachFileOfTheZipAndRefusesAnotherFile() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // One entry sits in a folder, to check that its table is named farther, without the
            // folder.
            for (String name : new String[] { "far.geojson", "dir/farther.geojson" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write("{\"features\":[{\"geometry\":{\"type\":\"Point\",\"coordinates\":[10,10]}}]}".getBytes());
            }
        }
        // The same zip bytes go up under two names, so the refusal of far.geojson can come only
        // from its name.
        for (String fileName : new String[] { "far.zip", "far.geojson" }) {
            FormDataMultiPart form = new FormDataMultiPart();
            form.bodyPart(new StreamDataBodyPart("file", new ByteArrayInputStream(zip.toByteArray()), fileName));
            String answer = call("geoJSON/deployGeoJSONFiles", Entity.entity(form, form.getMediaType())).readEntity(String.class);
            // far.zip counts one feature per entry, giving 2. far.geojson gets back an error text
            // that names the file.
            assertTrue(fileName.endsWith(".zip") ? new JSONObject(answer).getLong("count") == 2 : answer.contains("must be a zip file: far.geojson"));
        }
        assertTrue(tables().containsAll(Set.of("far", "farther")));
    }

    @Test
    void undeployRemovesTheTableFromTheList() {
        // Loaded again here because another test may already have undeployed sample.
        json("geoJSON/loadPredefinedGeoJSONFiles", "[" + SAMPLE + "]");
        assertTrue(tables().contains("sample"));
        // Undeploy answers 3, the features removed with the table.
        assertEquals(3, json("geoJSON/undeployGeoJSONFiles", "sample").getLong("count"));
        assertFalse(tables().contains("sample"));
    }

    @Test
    void findConceptsHereAnswersTheFeaturesAtThePoint() {
        json("geoJSON/loadPredefinedGeoJSONFiles", "[" + SAMPLE + "]");
        Set<String> ids = new TreeSet<>();
        // Point 48.1, 2.1 falls in fountain and park but not in station. Ids take the form
        // table/feature.
        json("gis/findConceptsHere", "{\"lat\":48.1,\"lng\":2.1}").getJSONArray("node").forEach(node -> ids.add(((JSONObject) node).getString("id")));
        assertEquals(Set.of("sample/fountain", "sample/park"), ids);
    }

    @Test
    void detectConceptsInsideSendsEachConceptToTheUsersWebsocket() throws Exception {
        json("geoJSON/loadPredefinedGeoJSONFiles", "[" + SAMPLE + "]");
        // Connected before the request so that the callback messages it sets off reach the queue.
        // This is the signed-in user's websocket with knowledge space default.
        BlockingQueue<JSONObject> messages = connect("alice", "default");
        // The square from 47.9 to 48.3 latitude and 1.9 to 2.3 longitude takes in fountain and
        // park, so 2 nodes are found and 2 messages follow.
        assertEquals(2, json("gis/detectConceptsInside", "{\"id\":\"zone\",\"geolocation\":{\"itemView\":[{\"area\":{\"point\":["
                + "{\"latitude\":47.9,\"longitude\":1.9},{\"latitude\":47.9,\"longitude\":2.3},{\"latitude\":48.3,\"longitude\":2.3},"
                + "{\"latitude\":48.3,\"longitude\":1.9}]}}]}}").getInt("numberNodesFound"));
        assertEquals(Set.of("sample/fountain", "sample/park"), nodeIds(messages, "receiveConceptContainedInPolygon", 2));
    }

    @Test
    void findInOSMSendsEachConceptOfTheBoxToTheUsersWebsocket() throws Exception {
        json("geoJSON/loadPredefinedGeoJSONFiles", "[" + SAMPLE + "]");
        BlockingQueue<JSONObject> messages = connect("alice", "default");
        // The box from 48.05, 2 to 49.5, 3.5 takes in fountain and station but not park.
        assertEquals(2, json("gis/findInOSM", "{\"box\":{\"leftBottom\":{\"point\":{\"latitude\":\"48.05\",\"longitude\":\"2\"}},"
                + "\"rightTop\":{\"point\":{\"latitude\":\"49.5\",\"longitude\":\"3.5\"}}},\"generateSubClass\":true}").getInt("numberNodesFound"));
        assertEquals(Set.of("sample/fountain", "sample/station"), nodeIds(messages, "receiveConceptContainedInBBox", 2));
    }

    @Test
    void notificationPostedToTheConsumerReachesTheCollaborationsWebsocket() throws Exception {
        BlockingQueue<JSONObject> messages = connect("c1", "k1");
        // Only the SOAP body, the event element, reaches the notifier. Its JSON keeps the root
        // element event as the key.
        CLIENT.target("http://localhost:9095/RIOPlayNotifierForIE").request().post(Entity.entity(
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + EVENT + "</s:Body></s:Envelope>", "text/xml"));
        assertEquals("c1", messages.poll(5, TimeUnit.SECONDS).getJSONObject("event").getString("collaborationName"));
    }

    @Test
    void subscriptionsGoToTheGovernanceAddressAndToTheCampaignManagerInProcess() throws Exception {
        // Names this service's consumer address and the topic by its prefixed local name.
        String subscription = SUBSCRIPTIONS.poll(5, TimeUnit.SECONDS);
        assertTrue(subscription.contains("http://localhost:9095/RIOPlayNotifierForIE") && subscription.contains(":allNodeAndEventTopic"));

        // The producer hands the event only to subscribers of allInterpretationEngineTopic, so its
        // arrival shows that the service subscribed there in this JVM.
        BlockingQueue<JSONObject> messages = connect("c1", "k1");
        ((CampaignManagerSubscriber) CAMPAIGN_MANAGER.getImplementation(CampaignManagerSubscriber.class))
                .sendNotification(new QName("http://www.gind.belmerix.fr/EventType", "allInterpretationEngineTopic"), EVENT);
        assertEquals("k1", messages.poll(5, TimeUnit.SECONDS).getJSONObject("event").getString("knownledgeSpaceName"));
    }
}
