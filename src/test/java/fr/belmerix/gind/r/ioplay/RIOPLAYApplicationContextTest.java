/*
 * Checks that the application context lists mapping models under openData only when the setting
 * loadGeoJSONZipFiles is true, whatever its case.
 */
package fr.belmerix.gind.r.ioplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belmerix.gind.launcher.Configuration;

import org.junit.jupiter.api.Test;

class RIOPLAYApplicationContextTest {

    @Test
    void openDataListsTheMappingModelsOnlyWhenLoadGeoJSONZipFilesIsTrueInAnyCase() throws Exception {
        Configuration settings = new Configuration();
        // Overriding getConfiguration hands createApplicationContext these settings without
        // starting the service through the launcher.
        RIOPLAYService service = new RIOPLAYService() {
            @Override
            public Configuration getConfiguration() {
                return settings;
            }
        };
        // With the setting absent, the listing is empty, just as it is for false.
        assertTrue(service.createApplicationContext().toJSON().getJSONObject("openData").isEmpty());
        settings.getProperties().put("loadGeoJSONZipFiles", "false");
        assertTrue(service.createApplicationContext().toJSON().getJSONObject("openData").isEmpty());

        // Upper-case TRUE must still turn the listing on. The first model listed under Place then
        // carries the classifier Place.
        settings.getProperties().put("loadGeoJSONZipFiles", "TRUE");
        assertEquals("Place", service.createApplicationContext().toJSON().getJSONObject("openData").getJSONArray("Place")
                .getJSONObject(0).getString("classifier"));
    }
}
