/*
 * Converts between JSON text or files and plain Java maps and lists with the javax.json API, and
 * renders maps and collections as compact or pretty-printed JSON text. Reading runs from text or
 * file through a JsonReader to a JsonObject or JsonArray, then through the recursive jsonToMap and
 * jsonToList, which turn every number into a Double. Writing runs the other way through recursive
 * builder methods that accept null, String, Double, Boolean, Integer, maps and collections, and
 * throw a RuntimeException for anything else. The javax builders all come from one shared static
 * factory. A separate group of methods builds jakarta.json objects from loosely typed maps and
 * accepts any value type.
 */
package com.lanvebex.pprRestServices.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonBuilderFactory;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonStructure;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonParsingException;

public class JsonUtil {
    
    /**
     * Returns compact JSON text from the built JsonObject's toString; a value of an unaccepted
     * type, such as a Long or Float, throws a RuntimeException naming its class.
     */
    public static String convertToJsonString(Map<String,? extends Object> map) {
        return newJsonObject(map).toString();
    }
    
    /**
     * Elements nested inside the collection are accepted only as List or Map, so a Set element
     * throws, while a Set held as a map value is accepted.
     */
    public static String convertToJsonString(Collection<? extends Object> list) {
        return newJsonArray(list).toString();
    }
    
    /**
     * The text must hold a JSON object at the top. Only JsonParsingException is converted to the
     * jakarta form; other exceptions from the reader pass through unchanged.
     */
    public static Map<String,Object> jsonToMap(String s) {
        try {
            return jsonToMap(newJsonObject(s));
        } catch (JsonParsingException e) {
            // callers catch the parse error in its jakarta.json form
            throw new jakarta.json.stream.JsonParsingException(e.getMessage(), e, null);
        }
    }
    
    /**
     * Parse errors and a missing file both reach the caller as the javax JsonParsingException, not
     * the jakarta form used by the String overload.
     */
    public static Map<String,Object> jsonToMap(File file) {
        return jsonToMap(newJsonObject(file));
    }
    
    /**
     * Raw list, so that callers can take it as the list of the element type they expect (e.g.
     * maps for an array of objects); the elements are not checked.
     */
    @SuppressWarnings("rawtypes")
    public static List jsonToList(String s) {
        try {
            // Numbers come back as Double, so the text [1,"a",null] gives a list of 1.0, "a" and
            // null.
            return jsonToList(newJsonArray(s));
        } catch (JsonParsingException e) {
            // callers catch the parse error in its jakarta.json form
            throw new jakarta.json.stream.JsonParsingException(e.getMessage(), e, null);
        }
    }
        
    public static List<Object> jsonToList(File file) {
        return jsonToList(newJsonArray(file));
    }
    
    /**
     * Output is trimmed and ends with exactly one newline, as set by jsonFormat.
     */
    public static String prettyString(JsonStructure jsonStruct) {
        return jsonFormat(jsonStruct, JsonGenerator.PRETTY_PRINTING);
    }
    
    /**
     * The cast picks the JsonStructure overload: a JsonObject is also a Map, so without it the
     * call would match the Map overload too.
     */
    public static String prettyString(Map<String,? extends Object> map) {
        return prettyString((JsonStructure) newJsonObject(map));
    }
    
    public static String prettyString(Collection<? extends Object> list) {
        return prettyString((JsonStructure) newJsonArray(list));
    }
    
    /**
     * A missing file is reported as a JsonParsingException with a null location, so callers handle
     * it together with malformed JSON.
     */
    private static JsonObject newJsonObject(File file) {
    	JsonReader jsonReader = null;
    	try {
    	   jsonReader = Json.createReader(new BufferedReader(new FileReader(file)));	
    	} catch (FileNotFoundException fnf) {
    	   throw new JsonParsingException("File not found: "+file.getPath(),null);
    	}
        JsonObject result = jsonReader.readObject();
        jsonReader.close();
        return result;
    }
    
    /**
     * readObject requires an object at the top level of the text; the reader is closed once the
     * object has been read.
     */
    private static JsonObject newJsonObject(String s) {
        JsonReader jsonReader = Json.createReader(new StringReader(s));
        JsonObject result = jsonReader.readObject();
        jsonReader.close();
        return result;
    }
    
    private static JsonObject newJsonObject(Map<String,? extends Object> map) {
        return newJsonObjectBuilder(map).build();
    }
    
    private static JsonArray newJsonArray(File file) {
    	JsonReader jsonReader = null;
    	try {
    	   jsonReader = Json.createReader(new BufferedReader(new FileReader(file)));	
    	} catch (FileNotFoundException fnf) {
    	   throw new JsonParsingException("File not found: "+file.getPath(),null);
    	}
        JsonArray result = jsonReader.readArray();
        jsonReader.close();
        return result;
    }
    
    private static JsonArray newJsonArray(String s) {
        JsonReader jsonReader = Json.createReader(new StringReader(s));
        JsonArray result = jsonReader.readArray();
        jsonReader.close();
        return result;
    }
    
    private static JsonArray newJsonArray(Collection<? extends Object> list) {
        return newJsonArrayBuilder(list).build();
    }
    
    private static JsonObjectBuilder newJsonObjectBuilder() {
        return factory.createObjectBuilder();
    }
    
    /**
     * Copies every entry of an existing object into a fresh builder so more entries can be added;
     * a Java null value is written as JSON null.
     */
    private static JsonObjectBuilder newJsonObjectBuilder(JsonObject jsonObject) {
        JsonObjectBuilder result = newJsonObjectBuilder();
        for (Map.Entry<String,JsonValue> entry: jsonObject.entrySet()) {
            String key = entry.getKey();
            JsonValue item = entry.getValue();
            if (item != null) {
               result.add(key,item);
            } else {
               result.addNull(key);
            }
        }
        return result;
    }
    
    /**
     * Dispatches each value on its runtime type in the order shown; among numbers only Double and
     * Integer are accepted. For example, a value of 5L throws "Unsupported type java.lang.Long in
     * Json conversion". Nested map keys are assumed to be String through an unchecked cast.
     */
    private static JsonObjectBuilder newJsonObjectBuilder(Map<String,? extends Object> map) {
        JsonObjectBuilder result = newJsonObjectBuilder();
        for (Map.Entry<String,? extends Object> entry: map.entrySet()) {
            String key = entry.getKey();
            Object item = entry.getValue();
            if (item == null) {
                result.addNull(key);
            } else if (item instanceof String) {
                result.add(key,(String)item);
            } else if (item instanceof Double) {
                result.add(key,(Double)item);
            } else if (item instanceof Boolean) {
                result.add(key,(Boolean)item);
            } else if (item instanceof Integer) {
                result.add(key,(Integer)item);
            } else if (item instanceof Collection<?>) {
                // Any Collection, including a Set, becomes a JSON array through the collection
                // builder, which recurses into its elements.
                result.add(key,newJsonArrayBuilder((Collection<Object>)item));
            } else if (item instanceof Map<?,?>) {
                result.add(key,newJsonObjectBuilder((Map<String,Object>)item));
            } else {
                throw new RuntimeException("Unsupported type "+item.getClass().getName()+" in Json conversion");	
            }
        }
        return result;
    }
    
    private static JsonArrayBuilder newJsonArrayBuilder() {
        return factory.createArrayBuilder();
    }
    
    /**
     * Adds each JsonValue unchanged, in array order.
     */
    private static JsonArrayBuilder newJsonArrayBuilder(JsonArray jsonArray) {
        JsonArrayBuilder result = factory.createArrayBuilder();
        for (JsonValue item: jsonArray) {
            result.add(item);
        }
        return result;
    }

    /**
     * Mirrors the map builder for array elements, except that nested arrays must be List instances
     * here.
     */
    private static JsonArrayBuilder newJsonArrayBuilder(Collection<? extends Object> list) {
        JsonArrayBuilder result = newJsonArrayBuilder();
        for (Object item: list) {
            if (item == null) {
                result.addNull();
            } else if (item instanceof String) {
                result.add((String)item);
            } else if (item instanceof Double) {
                result.add((Double)item);
            } else if (item instanceof Boolean) {
                result.add((Boolean)item);
            } else if (item instanceof Integer) {
                result.add((Integer)item);
            } else if (item instanceof Map<?,?>) {
                result.add(newJsonObjectBuilder((Map<String,Object>)item));
            } else if (item instanceof List<?>) {
                result.add(newJsonArrayBuilder((Collection<Object>)item));
            } else {
                throw new RuntimeException("Unsupported type "+item.getClass().getName()+" in Json conversion");	
            }
        }
        return result;
    }
    
    /**
     * The writer is closed before the buffer is read so that all output reaches the StringWriter.
     * trim strips any whitespace the writer puts around the text, and one newline is appended, so
     * compact and pretty output end the same way.
     */
    private static String jsonFormat(JsonStructure jsonStruct, String... config) {
        StringWriter strw = new StringWriter();
        JsonWriter jsonw =  Json.createWriterFactory(buildConfig(config)).createWriter(strw);
        jsonw.write(jsonStruct);
        jsonw.close();
        return strw.toString().trim()+"\n";
    }
    
    /**
     * Each flag name maps to true, which is how the writer factory turns on a feature such as
     * pretty printing; a null array gives an empty map, which means default compact output.
     */
    private static Map<String, Boolean> buildConfig(String... config) {
        Map<String, Boolean> flags = new HashMap();
        if (config != null) {
            for (String flag : config) {
                flags.put(flag, true);
            }
        }
        return flags;
    }
    
    /**
     * Maps each JSON type to a Java value: strings to String, objects to HashMap, arrays to
     * ArrayList, numbers to Double, true and false to Boolean, and null to a null entry. A key
     * whose JSON value is null is still present, so containsKey is true while get returns null.
     * Key order is not kept.
     */
    private static Map<String,Object> jsonToMap(JsonObject jsonObject) {
        Map<String,Object> result = new HashMap<String,Object>();
        for (Map.Entry<String,JsonValue> entry: jsonObject.entrySet()) {
            String name = entry.getKey();
            JsonValue item = entry.getValue();
            switch (item.getValueType()) {
                case STRING: {
                    result.put(name,((JsonString)item).getString());
                    break;
                }
                case OBJECT: {
                    result.put(name,jsonToMap((JsonObject)item));
                    break;
                }
                case ARRAY: {
                    result.put(name,jsonToList((JsonArray)item));
                    break;
                }
                case NUMBER: {
                    // Every number becomes a Double, so 42 comes back as 42.0, and integers above
                    // 2^53 can lose precision.
                    result.put(name,new Double(((JsonNumber)item).doubleValue()));
                    break;
                }
                case FALSE: {
                    result.put(name,Boolean.FALSE);
                    break;		
                }
                case TRUE: {
                    result.put(name,Boolean.TRUE);
                    break;
                }
                case NULL: {
                    result.put(name,null);
                    break;
                }
            }
        }
        return result;
    }

    
    /**
     * A null array yields an empty list; element order is kept.
     */
    private static List<Object> jsonToList(JsonArray jsonArray) {
        List<Object> result = new ArrayList<Object>();
        if (jsonArray != null) {	
            for (int index=0; index<jsonArray.size();index++) {
                JsonValue item = jsonArray.get(index);
                Object newItem = null;
                switch (item.getValueType()) {
                case STRING: {
                    newItem = ((JsonString)item).getString();
                    break;
                }
                case OBJECT: {
                    newItem = jsonToMap((JsonObject)item);
                    break;
                }
                case ARRAY: {
                    newItem = jsonToList((JsonArray)item);
                    break;
                }
                case NUMBER: {
                    newItem = new Double(((JsonNumber)item).doubleValue());
                    break;
                }
                case FALSE: {
                    newItem = Boolean.FALSE;
                    break;		
                }
                case TRUE: {
                    newItem = Boolean.TRUE;
                    break;
                }
                case NULL: {
                    newItem = null;
                    break;
                }
                }
                // Null elements are added too, so list indexes match the JSON array's indexes.
                result.add(newItem);
            }
        }
        return result;
    }
    
    /**
     * JSON object text of a map of string sets, e.g. {"A":["x","y"]}.
     */
    public static String mapSettoJsonString(Map<String,Set<String>> map) {
        // The sets take the map builder's Collection branch, so each becomes a JSON array in the
        // set's iteration order.
        return convertToJsonString(map);
    }
    
    /**
     * JSON-P (jakarta.json) object of a map whose values may be strings, numbers, booleans, null,
     * sets or other collections, maps, JSON values or JSON builders; any other value is written as
     * its string form.
     */
    public static jakarta.json.JsonObject mapsetToJsonObject(Map<String,Object> map) {
        // Unlike the javax builders, this path never throws for an unknown value type.
        return jakartaObjectBuilder(map).build();
    }
    
    /**
     * Keys pass through String.valueOf, so an Integer key 7 becomes "7" and a null key becomes
     * "null". JsonValue is tested before Map and Collection because a jakarta JsonObject is a Map
     * and a JsonArray is a List, and this way they are added as they stand rather than rebuilt
     * entry by entry.
     */
    private static jakarta.json.JsonObjectBuilder jakartaObjectBuilder(Map<?,?> map) {
        jakarta.json.JsonObjectBuilder result = jakarta.json.Json.createObjectBuilder();
        for (Map.Entry<?,?> entry: map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object item = entry.getValue();
            if (item == null) {
                result.addNull(key);
            } else if (item instanceof jakarta.json.JsonValue) {
                result.add(key, (jakarta.json.JsonValue)item);
            } else if (item instanceof jakarta.json.JsonArrayBuilder) {
                result.add(key, (jakarta.json.JsonArrayBuilder)item);
            } else if (item instanceof jakarta.json.JsonObjectBuilder) {
                result.add(key, (jakarta.json.JsonObjectBuilder)item);
            } else if (item instanceof Map<?,?>) {
                result.add(key, jakartaObjectBuilder((Map<?,?>)item));
            } else if (item instanceof Collection<?>) {
                result.add(key, jakartaArrayBuilder((Collection<?>)item));
            } else {
                // Scalars and any other objects are converted by jakartaValue.
                result.add(key, jakartaValue(item));
            }
        }
        return result;
    }
    
    /**
     * Same dispatch order as jakartaObjectBuilder; here any Collection, a Set included, nests as
     * an array.
     */
    private static jakarta.json.JsonArrayBuilder jakartaArrayBuilder(Collection<?> list) {
        jakarta.json.JsonArrayBuilder result = jakarta.json.Json.createArrayBuilder();
        for (Object item: list) {
            if (item == null) {
                result.addNull();
            } else if (item instanceof jakarta.json.JsonValue) {
                result.add((jakarta.json.JsonValue)item);
            } else if (item instanceof jakarta.json.JsonArrayBuilder) {
                result.add((jakarta.json.JsonArrayBuilder)item);
            } else if (item instanceof jakarta.json.JsonObjectBuilder) {
                result.add((jakarta.json.JsonObjectBuilder)item);
            } else if (item instanceof Map<?,?>) {
                result.add(jakartaObjectBuilder((Map<?,?>)item));
            } else if (item instanceof Collection<?>) {
                result.add(jakartaArrayBuilder((Collection<?>)item));
            } else {
                result.add(jakartaValue(item));
            }
        }
        return result;
    }
    
    /**
     * Integer, Long, Short and Byte go through longValue, so they keep their exact values;
     * BigDecimal is kept exactly; other Numbers, such as Float or BigInteger, go through
     * doubleValue and can lose digits. Anything else is written as its toString text, so an enum
     * constant by default becomes its name.
     */
    private static jakarta.json.JsonValue jakartaValue(Object item) {
        if (item instanceof Boolean) {
            return ((Boolean)item) ? jakarta.json.JsonValue.TRUE : jakarta.json.JsonValue.FALSE;
        } else if (item instanceof Integer || item instanceof Long || item instanceof Short || item instanceof Byte) {
            return jakarta.json.Json.createValue(((Number)item).longValue());
        } else if (item instanceof java.math.BigDecimal) {
            return jakarta.json.Json.createValue((java.math.BigDecimal)item);
        } else if (item instanceof Number) {
            return jakarta.json.Json.createValue(((Number)item).doubleValue());
        }
        return jakarta.json.Json.createValue(item.toString());
    }
    
    /**
     * Created with a null configuration, so builders use default settings; every javax builder
     * method here draws its builders from this one factory.
     */
    private static JsonBuilderFactory factory = Json.createBuilderFactory(null);
}
