/*
 * Checks how the callback counts the nodes it receives for a query. The polygon and bounding-box
 * callbacks add to one count per query id. Once that count reaches the query's numberNodesFound,
 * the next node starts again at 1.
 */
package fr.belmerix.gind.r.ioplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belmerix.gind.gis.find_gis.GJaxbConceptFound;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInBBox;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInPolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbStatistic;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.websocket.command.WebsocketCommand;

import org.junit.jupiter.api.Test;

class FindGisCallbackIOPlayImplTest {

    /** One of the two nodes found by the query "q1". */
    private static <T extends GJaxbConceptFound> T concept(T concept) {
        // All three concepts share the query id q1, which is what joins their counts.
        concept.setQueryId("q1");
        concept.setStatistic(new GJaxbStatistic());
        // With two nodes found, the count restarts after the second node is received.
        concept.getStatistic().setNumberNodesFound(2);
        for (String name : new String[] { "collaborationName", "knownledgeSpaceName" }) {
            GJaxbProperty property = new GJaxbProperty();
            property.setName(name);
            // Both properties get c1. The test asserts only counts, so which websocket receives
            // the concept does not matter.
            property.setValue("c1");
            concept.getProperty().add(property);
        }
        return concept;
    }

    @Test
    void polygonAndBBoxCallbacksOfOneQueryShareACountThatRestartsOnceAllNodesAreReceived() throws Exception {
        // A fresh WebsocketCommand with no client connected, since only the counts are asserted.
        FindGisCallbackIOPlayImpl callback = new FindGisCallbackIOPlayImpl(new WebsocketCommand());
        GJaxbReceiveConceptContainedInPolygon first = concept(new GJaxbReceiveConceptContainedInPolygon());
        GJaxbReceiveConceptContainedInBBox second = concept(new GJaxbReceiveConceptContainedInBBox());
        GJaxbReceiveConceptContainedInPolygon reused = concept(new GJaxbReceiveConceptContainedInPolygon());
        callback.receiveConceptContainedInPolygon(first);
        callback.receiveConceptContainedInBBox(second);
        callback.receiveConceptContainedInPolygon(reused);
        // Traced: first gets 1. Second gets 2, though it comes through the bounding-box callback.
        // With 2 of 2 received, the reused polygon concept starts over at 1.
        assertEquals(1, first.getStatistic().getNumberNodesReceived());
        assertEquals(2, second.getStatistic().getNumberNodesReceived());
        assertEquals(1, reused.getStatistic().getNumberNodesReceived());
    }
}
