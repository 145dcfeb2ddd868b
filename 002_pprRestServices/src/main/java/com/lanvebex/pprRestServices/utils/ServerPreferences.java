/*
 * Reads digital manufacturing preferences from the context's manufacturing parameters. These are a
 * list of entries, each with an "argid" name and a "params" object holding a "value". The
 * single-name getters go through getDigitalManufacturingParam, which scans the raw maps, then
 * apply a fixed fallback. getServerPreferences instead converts the whole list to DMParamDTO
 * objects through a JSON-B round trip and builds one DgtMfgPreferences from four names, each with
 * a built-in default.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;

import jakarta.json.bind.Jsonb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerPreferences {
    /**
     * Returns null when the parameter list is null, when no entry's argid matches, or when the
     * first matching entry's params lack a "value" key; a later entry with the same argid is never
     * reached.
     */
    public static String getDigitalManufacturingParam(WebServiceContext webServiceContext, String prefName) {
        String value = null;
        List<HashMap<String, Object>> prefs = (List<HashMap<String, Object>>) (List<?>) webServiceContext.getMfgParameters();
        if(prefs != null) {
            for (int i = 0; i < prefs.size(); i++) {
                Map<String, Object> pref = prefs.get(i);
                // An argid that is not a String throws ClassCastException here; an entry whose
                // argid matches but has no "params" key is passed over and the scan goes on.
                if (pref.containsKey("argid") && ((String)pref.get("argid")).equals(prefName) && pref.containsKey("params")) {
                    Map<String, Object> params = (Map <String, Object>) pref.get("params");
                    return params.containsKey("value") ? (String) params.get("value") : null;
                }
            }
            return value;
        }
        return value;
    }

    public static class Params {
        public boolean isDeployed;
        public String value;
    }
    /**
     * Shape of one parameter entry as bound by JSON-B, so the field names must match the JSON keys
     * argid, domainid and params.
     */
    public static class DMParamDTO {
        public String argid;
        public String domainid;
        public Params params;
    }

    private static List<DMParamDTO> getAllDigitalManufacturingParams(WebServiceContext context, Jsonb jsonb) throws Exception {
        // Serializing the raw list to JSON and parsing it back maps each entry onto DMParamDTO;
        // the anonymous ArrayList subclass lets getGenericSuperclass yield the full type
        // ArrayList<DMParamDTO>, which ArrayList.class would lose to erasure.
        List<DMParamDTO> allPrefs = jsonb.fromJson(jsonb.toJson((Object) context.getMfgParameters()), new ArrayList<DMParamDTO>(){}.getClass().getGenericSuperclass());
        return allPrefs;
    }

    public static DgtMfgPreferences getServerPreferences(WebServiceContext context, Jsonb jsonb) throws Exception {
        List<DMParamDTO> allPrefs = getAllDigitalManufacturingParams(context, jsonb);
        Map<String, String> builtinDefaults = Map.ofEntries(
                Map.entry("TypeOfIntermediateItemArg", "ManufacturedPart"),
                Map.entry("AllowSingleItemArg", "Disabled"),
                Map.entry("TakeIntoAccountRawArg", "Disabled"),
                Map.entry("CopyEINFromProductArg", "CopyEIN_YES")
        );
        Map<String, String> prefs = new HashMap<>();
        for (DMParamDTO pref: allPrefs) {
            // An entry without params is skipped. A null value becomes a
            // null map value, which the lookups below treat as absent if getFromMap yields an
            // empty Optional for null.
            if (pref.params == null) {
                continue;
            }
            // When two entries share an argid the later one overwrites the earlier, whereas
            // getDigitalManufacturingParam stops at the first.
            prefs.put(pref.argid, pref.params.value);
        }
        String newMfgItemType = JavaUtils.getFromMap("TypeOfIntermediateItemArg", prefs)
                .or(() -> JavaUtils.getFromMap("TypeOfIntermediateItemArg", builtinDefaults))
                .orElseThrow(() -> new RuntimeException("unable to determine newMfgItemType value"));
        String allowSingleItem = JavaUtils.getFromMap("AllowSingleItemArg", prefs)
                .or(() -> JavaUtils.getFromMap("AllowSingleItemArg", builtinDefaults))
                .orElseThrow(() -> new RuntimeException("unable to determine allowSingleItem value"));
        // Only the exact string "Enabled" gives true; "enabled" or "Disabled", the default
        // included, gives false.
        boolean isTakeIntoAccountRow = JavaUtils.getFromMap("TakeIntoAccountRawArg", prefs)
                .or(() -> JavaUtils.getFromMap("TakeIntoAccountRawArg", builtinDefaults))
                .map(value -> value.equals("Enabled"))
                .orElseThrow(() -> new RuntimeException("unable to determine isTakeIntoAccountRow value"));
        // True only for exactly "CopyEIN_YES", which is also the default, so a missing entry gives
        // true and "CopyEIN_NO" or any other text gives false.
        boolean isCopyEINFromProduct = JavaUtils.getFromMap("CopyEINFromProductArg", prefs)
                .or(() -> JavaUtils.getFromMap("CopyEINFromProductArg", builtinDefaults))
                .map(value -> value.equals("CopyEIN_YES"))
                .orElseThrow(() -> new RuntimeException("unable to determine isCopyEINFromProduct value"));

        return new DgtMfgPreferences(newMfgItemType, allowSingleItem, isTakeIntoAccountRow, isCopyEINFromProduct);
    }

    /**
     * Falls back to "ManufacturedPart" when getDigitalManufacturingParam gives null; any non-null
     * value is returned unchanged.
     */
    public static String getNewMfgItemType(WebServiceContext webServiceContext) {
        String prefName = "TypeOfIntermediateItemArg";
        String type = "ManufacturedPart";
        String prefTypeValue = getDigitalManufacturingParam(webServiceContext, prefName);
        if(prefTypeValue != null){
            type = prefTypeValue;
        }
        return type;
    }

    /**
     * Same pattern as getNewMfgItemType with "Disabled" as the fallback; the text is returned
     * without being interpreted.
     */
    public static String getAllowSingleItem(WebServiceContext webServiceContext) {
        String prefName = "AllowSingleItemArg";
        String result = "Disabled";
        String prefTypeValue = getDigitalManufacturingParam(webServiceContext, prefName);
        if(prefTypeValue != null){
            result = prefTypeValue;
        }
        return result;
    }

    public static boolean isTakeIntoAccountRaw(WebServiceContext webServiceContext) {
        String prefName = "TakeIntoAccountRawArg";
        // Boolean.parseBoolean is true only for "true" ignoring case, so the result starts false
        // and becomes true only when the value is exactly "Enabled".
        boolean result = Boolean.parseBoolean("False");
        String prefTypeValue = getDigitalManufacturingParam(webServiceContext, prefName);
        if(prefTypeValue != null && prefTypeValue.equals("Enabled")){
            result = Boolean.parseBoolean("True");
        }
        return result;
    }

    public static boolean isCopyEINFromProduct(WebServiceContext webServiceContext) {
        String prefName = "CopyEINFromProductArg";
        // Starts true and turns false only for exactly "CopyEIN_NO", so a missing entry or any
        // other text, "CopyEIN_YES" included, leaves it true.
        boolean result = true;
        String prefTypeValue = getDigitalManufacturingParam(webServiceContext, prefName);
        if(prefTypeValue != null && prefTypeValue.equals("CopyEIN_NO")){
            result = false;
        }
        return result;
    }
}
