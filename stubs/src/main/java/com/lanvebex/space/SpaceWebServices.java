/*
 * Stand-in for the PLM platform: the platform's own web services that the program calls over HTTP at the
 * platform's base URL (the registry's setting stubs.registry.space): the sign-in that opens a session, and the deformable
 * product navigation. Served in the same JVM as the program (web.xml of the start, or a test's server), so it
 * answers from the same store.
 */
package com.lanvebex.space;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response;
import stubs.Store;

@Path("/")
public class SpaceWebServices {
	/** The connection from a deformed product to the deformable product it was deformed from. */
	public static final String DEFORMED_FROM = "DeformedFrom";

	/**
	 * The sign-in: a session cookie for the user of the basic credentials (no password service, as the
	 * stand-in's RestService). The store's answers below do not depend on the user, so no session is kept.
	 */
	@GET
	public Response signIn(@HeaderParam(HttpHeaders.AUTHORIZATION) String authorization) {
		String user = "";
		if (authorization != null && authorization.startsWith("Basic ")) {
			String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			user = credentials.split(":", 2)[0].trim();
		}
		if (user.isEmpty())
			return Response.status(Response.Status.UNAUTHORIZED).build();
		return Response.ok().cookie(new NewCookie.Builder("JSESSIONID").value(Store.newId()).path("/").build()).build();
	}

	/** {"references":[pid...]} to {"results":[{"reference":pid,"isDeformed":true|false}...]}. */
	@POST
	@Path("resources/product/navigation/deformable/isDeformed")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String isDeformed(String body) {
		return results(body, pid -> Json.createObjectBuilder().add("isDeformed", deformedFrom(pid) != null));
	}

	/**
	 * {"references":[pid...]} to {"results":[{"reference":pid,"deformedFrom":{"reference":pid,"PLMEntity.V_Name":title}}...]};
	 * deformedFrom is empty for a product that is not deformed.
	 */
	@POST
	@Path("resources/product/navigation/deformable/getDeformedFromReferences")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String getDeformedFromReferences(String body) {
		return results(body, pid -> {
			JsonObjectBuilder from = Json.createObjectBuilder();
			Store.Obj deformable = Store.get().object(deformedFrom(pid));
			if (deformable != null)
				from.add("reference", deformable.id).add("PLMEntity.V_Name",
						deformable.attributes.getOrDefault("PLMEntity.V_Name", deformable.name));
			return Json.createObjectBuilder().add("deformedFrom", from);
		});
	}

	/** The deformable product the product was deformed from, null when it is not deformed. */
	private static String deformedFrom(String pid) {
		List<Store.Cnx> from = Store.get().from(pid, DEFORMED_FROM);
		return from.isEmpty() ? null : from.get(0).to;
	}

	private static String results(String body, Function<String, JsonObjectBuilder> answer) {
		JsonObject request = Json.createReader(new StringReader(body)).readObject();
		JsonArrayBuilder results = Json.createArrayBuilder();
		for (JsonString pid : request.getJsonArray("references").getValuesAs(JsonString.class))
			results.add(answer.apply(pid.getString()).add("reference", pid.getString()));
		return Json.createObjectBuilder().add("results", results).build().toString();
	}
}
