/*
 * For a set of product references, finds which are deformed products and which deformable product
 * each was deformed from, using two POST calls to the 3dspace service in sequence.
 * getDeformableProductForGivenProduct first posts the references to the isDeformed endpoint and
 * keeps those flagged true. It then posts those to getDeformedFromReferences and turns each result
 * that has a deformedFrom entry into a map of ids, title and manufacturing preferences, keyed by
 * the deformed reference. Both calls build the request the same way: a URL under the service base,
 * proxy-ticket and/or tenant query parameters, the incoming request's headers, and a cookie when
 * no proxy ticket exists. Non-200 responses are logged and closed and yield empty lists.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.auth.CookieRegistry;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.Utils;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.lang.invoke.MethodHandles;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import matrix.db.Context;

public class DeformableProduct {

  /**
   * Simple name of this class, resolved at class load and used in every entering and leaving log
   * line.
   */
  private static final String CLASS_NAME = MethodHandles.lookup().lookupClass().getSimpleName();

  /**
   * DEFORMED_FROM and IS_DEFORMED are keys read from service responses; the three PID and title
   * keys name entries in the maps this class returns.
   */
  public static final String DEFORMED_FROM = "deformedFrom";
  public static final String IS_DEFORMED = "isDeformed";
  public static final String DEFORMED_PRD_PID = "DeformedProductPID";
  public static final String DEFORMABLE_PRD_PID = "DeformableProductPID";
  public static final String DEFORMABLE_PRD_TITLE = "DeformableProductTitle";

  /**
   * Appended after "/resources" under the service base URL to form both endpoint paths.
   */
  private static final String DEFORMED_PATH_SEGMENT = "/product/navigation/deformable";
  private static final String ISDEFORMED_PATH_SEGMENT = "/isDeformed";
  private static final String GETDEFORMEDFROMREFERENCES_PATH_SEGMENT = "/getDeformedFromReferences";

  private final WebServiceContext webServiceContext;
  private final ServiceURLRegistry serviceURLRegistry;
  private final DgtMfgPreferences dgtMfgPreferences;
  private final LogContext logContext;
  private final IRestfulClientService restfulClientService;
  private final IJsonbService jsonbService;

  /**
   * The log context is taken once from the web service context, so it must already be set on that
   * context.
   */
  public DeformableProduct(WebServiceContext webServiceContext, ServiceURLRegistry serviceURLRegistry,
      DgtMfgPreferences dgtMfgPreferences, IRestfulClientService restfulClientService,
      IJsonbService jsonbService) {
    this.webServiceContext = webServiceContext;
    this.logContext = webServiceContext.getLogContext();
    this.serviceURLRegistry = serviceURLRegistry;
    this.dgtMfgPreferences = dgtMfgPreferences;
    this.restfulClientService = restfulClientService;
    this.jsonbService = jsonbService;
  }


  /**
   * Throws a RuntimeException when the registry has no base URL for the SPACE service; it is
   * re-evaluated for each URI built and each cookie lookup.
   */
  private URI get3DSpaceBaseURI() {
    return this.serviceURLRegistry.getBaseURL(Service.SPACE)
        .map(URI::create)
        .orElseThrow(() -> new RuntimeException("Unable to get baseURL of 3dspace"));
  }

  /**
   * Yields <base>/resources/product/navigation/deformable/isDeformed.
   */
  private URI getIsDeformedURI() {
    return UriBuilder.fromUri(get3DSpaceBaseURI())
        .path("/resources")
        .path(DEFORMED_PATH_SEGMENT)
        .path(ISDEFORMED_PATH_SEGMENT)
        .build();
  }

  private URI getDeformedFromReferencesURI() {
    return UriBuilder.fromUri(get3DSpaceBaseURI())
        .path("/resources")
        .path(DEFORMED_PATH_SEGMENT)
        .path(GETDEFORMEDFROMREFERENCES_PATH_SEGMENT)
        .build();
  }

  /**
   * Returns a map keyed by deformed product reference; references that are not deformed, or whose
   * deformedFrom is missing, are absent. An empty input set still triggers the isDeformed call,
   * with an empty list.
   */
  public Map<String, Map<String, String>> getDeformableProductForGivenProduct(Set<String> backlogData) {

    logContext.println(Utils.getEnteringLog(CLASS_NAME, "getDeformableProductForGivenProduct"));
    Map<String, Map<String, String>> deformableProductMap = new HashMap<>();

    List<Map<String, Object>> deformedProductsMapList = getDeformedPrdResult(new ArrayList<>(backlogData));

    List<String> defProdList = extractDeformedPrdPIDs(deformedProductsMapList);

    // The second service call is made only when at least one reference came back with isDeformed
    // true; otherwise the empty map is returned.
    if (!defProdList.isEmpty()) {
      List<Map<String, Object>> deformableProductsMapList = getDeformablePrdResult(defProdList);
      deformableProductMap = extractDeformablePrdMap(deformableProductsMapList);
    }

    logContext.println(Utils.getLeavingLog(CLASS_NAME, "getDeformableProductForGivenProduct"));

    return deformableProductMap;
  }

  private boolean isCloud() {
    return this.webServiceContext.isCloud();
  }

  /**
   * Four cases: ticket and cloud add ticket and tenant, ticket only adds the ticket, cloud only
   * adds the tenant, neither returns the URL unchanged. The tenant supplier is invoked only in the
   * two cloud cases.
   */
  private URI appendRequiredQueryParams(URI webServiceUrl, Optional<String> proxyTicket, boolean isCloud,
      Supplier<String> tenantSupplier) {
    // A null Optional fails here with NullPointerException; an empty Optional is the no-ticket
    // case.
    Objects.requireNonNull(proxyTicket);
    return proxyTicket.map(ticket -> {
      if (isCloud) {
        return RestClientHelper.appendProxyTicketAndTenant(webServiceUrl, ticket, tenantSupplier.get());
      } else {
        return RestClientHelper.appendProxyTicket(webServiceUrl, ticket);
      }
    }).orElseGet(() -> {
      if (isCloud) {
        return RestClientHelper.appendTenant(webServiceUrl, tenantSupplier.get());
      } else {
        return webServiceUrl;
      }
    });
  }

  /**
   * Posts {"references": [...]} to the isDeformed endpoint and returns the raw response unread and
   * unclosed; the caller must read or close it.
   */
  private Response callIsDeformed(ProductPayloadDTO payload) {

    logContext.println(Utils.getEnteringLog(CLASS_NAME, "callIsDeformed"));
    String payloadJson = jsonbService.getJsonb().toJson(payload);
    URI webServiceUrl = getIsDeformedURI();
    HttpServletRequest httpRequest = webServiceContext.getHttpRequest();
    // The proxy ticket is requested for this specific endpoint URL, before query parameters are
    // added.
    Optional<String> proxyTicket = RestClientHelper.getProxyTicket(httpRequest, webServiceUrl.toString());
    webServiceUrl = appendRequiredQueryParams(webServiceUrl, proxyTicket, isCloud(), serviceURLRegistry::getTenant);
    logContext.println("urlWithTicket- " + webServiceUrl.toString());
    if (logContext.isDebug()) {
      logContext.println("PayloadJson- " + payloadJson);
    }

    Invocation.Builder requestBuilder = restfulClientService.getClient()
        .target(webServiceUrl)
        .request(MediaType.APPLICATION_JSON)
        .headers(RestClientHelper.getHeaders(httpRequest));

    // Without a proxy ticket, authentication falls back to a cookie from the registry; the lambda
    // supplies the context's user and password for the registry to use when it needs them.
    if (!proxyTicket.isPresent()) {
      Cookie cookie = this.webServiceContext.getCookieRegistry()
          .getCookie("3dspace", this.get3DSpaceBaseURI(),
              () -> {
                Context ctx = this.webServiceContext.getContext();
                return new CookieRegistry.Credentials(ctx.getUser(), ctx.getPassword());
              });
      requestBuilder.cookie(cookie);
    }

    Response response = requestBuilder.post(Entity.json(payloadJson));
    logContext.println(Utils.getLeavingLog(CLASS_NAME, "callIsDeformed"));

    return response;
  }

  /**
   * Returns the "results" list from a 200 response, or an empty list for any other status or when
   * "results" is missing or not a list.
   */
  private List<Map<String, Object>> getDeformedPrdResult(List<String> backlogData) {

    logContext.println(Utils.getEnteringLog(CLASS_NAME, "getDeformedPrdResult"));

    List<Map<String, Object>> deformedMapList = new ArrayList<>();
    Response callIsDeformedResponse = callIsDeformed(new ProductPayloadDTO(backlogData));

    if (callIsDeformedResponse.getStatus() == Response.Status.OK.getStatusCode()) {

      Map<String, Object> responseMap = jsonbService.getJsonb()
          .fromJson(callIsDeformedResponse.readEntity(String.class), Map.class);
      // The cast is unchecked, so the list elements are not verified to be maps at this point.
      deformedMapList = JavaUtils.getFromMap("results", responseMap)
          .filter(v -> v instanceof List)
          .map(v -> (List<Map<String, Object>>) v)
          .orElseGet(ArrayList::new);

      if (logContext.isDebug()) {
        logContext.println("Deformed Map List: " + deformedMapList);
      }
    } else {
      logContext.println("Failed Status: " + callIsDeformedResponse.getStatus());
      callIsDeformedResponse.close();
    }

    logContext.println(Utils.getLeavingLog(CLASS_NAME, "getDeformedPrdResult"));
    return deformedMapList;
  }

  /**
   * Keeps only entries whose isDeformed value is Boolean true and returns their "reference"
   * values. For example, [{reference:A, isDeformed:true}, {reference:B, isDeformed:"true"},
   * {reference:C}] yields [A], because a string or missing flag counts as false.
   */
  private List<String> extractDeformedPrdPIDs(List<Map<String, Object>> deformedProductsMapList) {
    logContext.println(Utils.getEnteringLog(CLASS_NAME, "extractDeformedPrdPIDs"));
    List<String> defProdList = deformedProductsMapList.stream()
        .filter(map -> JavaUtils.getFromMap(IS_DEFORMED, map)
            .filter(v -> v instanceof Boolean)
            .map(v -> (Boolean) v).orElse(false))
        .map(map -> (String) map.get("reference"))
        .collect(Collectors.toCollection(ArrayList::new));
    logContext.println(Utils.getLeavingLog(CLASS_NAME, "extractDeformedPrdPIDs"));

    return defProdList;
  }


  /**
   * Same request construction as callIsDeformed, aimed at getDeformedFromReferences and without
   * entering or leaving logs; the response is returned unread and unclosed.
   */
  private Response callGetDeformedFromReferences(DeformedProductPayloadDTO payload) {
    String payloadJson = jsonbService.getJsonb().toJson(payload);
    URI webServiceUrl = getDeformedFromReferencesURI();
    HttpServletRequest httpRequest = webServiceContext.getHttpRequest();
    Optional<String> proxyTicket = RestClientHelper.getProxyTicket(httpRequest, webServiceUrl.toString());
    webServiceUrl = appendRequiredQueryParams(webServiceUrl, proxyTicket, isCloud(), serviceURLRegistry::getTenant);
    logContext.println("urlWithTicket- " + webServiceUrl.toString());
    if (logContext.isDebug()) {
      logContext.println("PayloadJson- " + payloadJson);
    }

    Invocation.Builder requestBuilder = restfulClientService.getClient()
        .target(webServiceUrl)
        .request(MediaType.APPLICATION_JSON)
        .headers(RestClientHelper.getHeaders(httpRequest));

    if (!proxyTicket.isPresent()) {
      Cookie cookie = this.webServiceContext.getCookieRegistry()
          .getCookie("3dspace", this.get3DSpaceBaseURI(),
              () -> {
                Context ctx = this.webServiceContext.getContext();
                return new CookieRegistry.Credentials(ctx.getUser(), ctx.getPassword());
              });
      requestBuilder.cookie(cookie);
    }

    return requestBuilder.post(Entity.json(payloadJson));
  }


  /**
   * Mirrors getDeformedPrdResult for the second endpoint: the "results" list from a 200 response,
   * otherwise an empty list.
   */
  private List<Map<String, Object>> getDeformablePrdResult(List<String> defProdList) {
    logContext.println(Utils.getEnteringLog(CLASS_NAME, "getDeformablePrdResult"));

    List<Map<String, Object>> deformableMapList = new ArrayList<>();
    Response callGetDeformedProductsListResponse = callGetDeformedFromReferences(new DeformedProductPayloadDTO(defProdList));

    if (callGetDeformedProductsListResponse.getStatus() == Response.Status.OK.getStatusCode()) {
      Map<String, Object> responseMap = jsonbService.getJsonb().fromJson(callGetDeformedProductsListResponse.readEntity(String.class),
          Map.class);
      deformableMapList = JavaUtils.getFromMap("results", responseMap)
          .filter(v -> v instanceof List)
          .map(v -> (List<Map<String, Object>>) v)
          .orElseGet(ArrayList::new);

      if (logContext.isDebug()) {
        logContext.println("Deformable Map List: " + deformableMapList);
      }
    } else {
      logContext.println("Failed Status: " + callGetDeformedProductsListResponse.getStatus());
      callGetDeformedProductsListResponse.close();
    }

    logContext.println(Utils.getLeavingLog(CLASS_NAME, "getDeformablePrdResult"));
    return deformableMapList;
  }


  /**
   * Builds one entry per result whose deformedFrom is a non-empty map. For example, {reference:D1,
   * deformedFrom:{reference:P1, PLMEntity.V_Name:Base}} becomes D1 mapped to
   * {DeformedProductPID:D1, DeformableProductPID:P1, DeformableProductTitle:Base, the two
   * preference values, and MfgDeformedType}.
   */
  private Map<String, Map<String, String>> extractDeformablePrdMap(List<Map<String, Object>> deformableProductsMapList) {
    logContext.println(Utils.getEnteringLog(CLASS_NAME, "extractDeformablePrdMap"));
    Map<String, Map<String, String>> deformableProductMap = new HashMap<>();
    // Both preferences are read once, before the loop, and copied into every entry.
    String allowSingleItem = dgtMfgPreferences.allowSingleItem();
    String newMfgItemTypeRelArg = dgtMfgPreferences.newMfgItemType();

    for (Map<String, Object> deformedPRD : deformableProductsMapList) {
      String deformedProductPID = (String) deformedPRD.get("reference");
      Map<String, String> deformableInfo = JavaUtils.getFromMap(DEFORMED_FROM, deformedPRD)
          .filter(v -> v instanceof Map)
          .map(v -> (Map<String, String>) v)
          .orElseGet(HashMap::new);

      if (!deformableInfo.isEmpty()) {
        String deformableProductPID = deformableInfo.get("reference");
        String deformableProductTitle = deformableInfo.get("PLMEntity.V_Name");

        Map<String, String> innerDeformbalePrdMap = new HashMap<>();
        innerDeformbalePrdMap.put(DEFORMED_PRD_PID, deformedProductPID);
        innerDeformbalePrdMap.put(DEFORMABLE_PRD_PID, deformableProductPID);
        innerDeformbalePrdMap.put(DEFORMABLE_PRD_TITLE, deformableProductTitle);
        innerDeformbalePrdMap.put("AllowSingleItemArg", allowSingleItem);
        innerDeformbalePrdMap.put("MfgItemTypePreference", newMfgItemTypeRelArg);
        innerDeformbalePrdMap.put("MfgDeformedType", "DELAsmAssemblyModelDisciplines/Provide");
        // A later result with the same deformed reference overwrites the earlier entry.
        deformableProductMap.put(deformedProductPID, innerDeformbalePrdMap);
      }
    }

    logContext.println(Utils.getLeavingLog(CLASS_NAME, "extractDeformablePrdMap"));
    return deformableProductMap;
  }

  /**
   * Serialized by JSON-B as {"references": [...]} through the public field; the no-argument
   * constructor allows deserialization.
   */
  public static class ProductPayloadDTO {

    public List<String> references;

    public ProductPayloadDTO() {

    }

    public ProductPayloadDTO(List<String> references) {
      this.references = references;
    }
  }

  /**
   * Has the same JSON shape as ProductPayloadDTO and is kept as a separate type for the
   * getDeformedFromReferences payload.
   */
  public static class DeformedProductPayloadDTO {

    public List<String> references;

    public DeformedProductPayloadDTO() {

    }

    public DeformedProductPayloadDTO(List<String> references) {
      this.references = references;
    }
  }
}
