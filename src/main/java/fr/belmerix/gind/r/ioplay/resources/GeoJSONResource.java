/*
 * Exposes REST endpoints under /{genericApplication}/geoJSON that pass GeoJSON work to a
 * StoreGisClient: loading files from a list of URLs, uploading a zip package, listing stored files
 * and undeploying one by table name. Each endpoint builds a request object, makes its client call
 * or calls, and returns the response; the URL load instead returns a JSON object holding a summed
 * count. Any exception inside an endpoint is rethrown as GindWebApplicationException with status
 * 500 and the current method. The client address is derived in the constructor from the
 * h2gis-server property. A static block adds ObjectFactory classes to the shared JSONJAXBContext
 * when the class loads.
 */
package fr.belmerix.gind.r.ioplay.resources;

import fr.belmerix.gind.commons.utils.jaxb.JSONJAXBContext;
import fr.belmerix.gind.commons.utils.lang.reflect.ReflectionHelper;
import fr.belmerix.gind.find.gis.client.FindGisClient;
import fr.belmerix.gind.generic.application.GindWebApplicationException;
import fr.belmerix.gind.generic.application.users.DWUser;
import fr.belmerix.gind.gis.store_gis.GJaxbDeployGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbDeployGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbGetGeoJSONFilesStored;
import fr.belmerix.gind.gis.store_gis.GJaxbGetGeoJSONFilesStoredResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbLoadGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbLoadGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbPackage;
import fr.belmerix.gind.gis.store_gis.GJaxbUndeployGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbUndeployGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.ObjectFactory;
import fr.belmerix.gind.launcher.Configuration;
import fr.belmerix.gind.store.gis.client.StoreGisClient;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;

import java.io.InputStream;
import java.util.List;

import jakarta.activation.DataHandler;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.eclipse.persistence.internal.oxm.ByteArrayDataSource;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONObject;

@Path("/{genericApplication}/geoJSON")
@Api(value = "geoJSON")
@Produces("application/json")
public class GeoJSONResource {

	/**
	 * Every endpoint of this class goes through this client; it is set once in the constructor.
	 */
	private StoreGisClient storeGisClient = null;

	private FindGisClient findGisClient = null;

	static {
		// Runs once at class initialisation; any failure is rethrown unchecked, so initialisation
		// fails with ExceptionInInitializerError and no instance can be built.
		try {
			JSONJAXBContext.getInstance()
					.addOtherObjectFactory(new Class<?>[] { ObjectFactory.class,
							fr.belmerix.gind.gis.find_gis.ObjectFactory.class });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public GeoJSONResource(Configuration conf) throws Exception {
	
		this.storeGisClient = new StoreGisClient(
				((String) conf.getProperties().get("h2gis-server")).replace("h2", "store"));
		this.findGisClient = new FindGisClient(
				((String) conf.getProperties().get("h2gis-server")).replace("h2", "find"));
	}

	@POST
	@Path("/loadPredefinedGeoJSONFiles")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String loadPredefinedGeoJSONFiles(@Auth DWUser user, List<String> predefinedGeoJSONURL) throws Exception {
		// Checked only when the JVM runs with assertions enabled.
		assert (user != null);

		String resp = null;
		try {
			// Running total across all URLs; an empty list leaves it at 0 and the reply is
			// {"count":0}.
			long count = 0;
			// URLs are loaded one at a time in list order; if any call throws, the loop stops and
			// a 500 is returned, with no undo of loads already requested, and a null list also
			// ends up as a 500 through the catch.
			for (String url : predefinedGeoJSONURL) {
				GJaxbLoadGeoJSONFile request = new GJaxbLoadGeoJSONFile();
				request.setUrl(url);
				GJaxbLoadGeoJSONFileResponse response = this.storeGisClient.loadGeoJSONFile(request);
				count = count + response.getCount();
			}
			JSONObject jc = new JSONObject();
			// E.g. responses with counts 3 and 5 produce {"count":8}.
			jc.put("count", count);
			resp = jc.toString();
		} catch (Exception e) {
			throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR,
					ReflectionHelper.getCurrentMethod(this));
		}
		return resp;
	}

	@POST
	@Path("/deployGeoJSONFiles")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	public GJaxbDeployGeoJSONFileResponse deployGeoJSONFiles(@Auth DWUser user,
			@FormDataParam("file") InputStream is, @FormDataParam("file") FormDataContentDisposition fileDetail,
			@QueryParam("data") String data) throws Exception {

		GJaxbDeployGeoJSONFileResponse resp = null;
		try {
			// The whole upload is read into memory before the file name is checked, so a rejected
			// upload is still fully consumed.
			ByteArrayDataSource rawData = new ByteArrayDataSource(IOUtils.toByteArray(is), "multipart/form-data");
			String name = null;
			GJaxbPackage _package = new GJaxbPackage();
			DataHandler bin = null;

			// The check is case-sensitive on the client-supplied name, so "map.ZIP" is rejected
			// with a 500.
			if (!fileDetail.getFileName().endsWith(".zip")) {
				throw new Exception("This resource must be a zip file: " + fileDetail.getFileName());
			}
			name = fileDetail.getFileName();
			bin = new DataHandler(rawData);

			if (bin != null) {
				_package.setZip(bin);
			}
			GJaxbDeployGeoJSONFile request = new GJaxbDeployGeoJSONFile();
			request.setName(name);
			request.setPackage(_package);
			rawData.getInputStream().close();

			// The store service receives the zip bytes under the uploaded file name, and its
			// response is returned unchanged.
			resp = this.storeGisClient.deployGeoJSONFile(request);

		} catch (Exception e) {
			throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR,
					ReflectionHelper.getCurrentMethod(this));
		}
		return resp;
	}

	@GET
	@Path("/getGeoJSONFiles")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public GJaxbGetGeoJSONFilesStoredResponse getGeoJSONFiles(@Auth DWUser user) throws Exception {

		assert (user != null);
		GJaxbGetGeoJSONFilesStoredResponse resp = null;

		try {
			// An empty request asks for the stored list, and the response is passed through as is.
			resp = this.storeGisClient.getGeoJSONFilesStored(new GJaxbGetGeoJSONFilesStored());

		} catch (Exception e) {
			throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR,
					ReflectionHelper.getCurrentMethod(this));
		}
		return resp;
	}

	@POST
	@Path("/undeployGeoJSONFiles")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public GJaxbUndeployGeoJSONFileResponse undeployGeoJSONFiles(@Auth DWUser user, String tableName) throws Exception {

		assert (user != null);
		GJaxbUndeployGeoJSONFileResponse resp = null;

		try {
			GJaxbUndeployGeoJSONFile request = new GJaxbUndeployGeoJSONFile();
			// The raw request body is used verbatim as the table name, without any JSON parsing.
			request.setTableName(tableName);
			resp = this.storeGisClient.undeployGeoJSONFile(request);

		} catch (Exception e) {
			throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR,
					ReflectionHelper.getCurrentMethod(this));
		}
		return resp;
	}
}
