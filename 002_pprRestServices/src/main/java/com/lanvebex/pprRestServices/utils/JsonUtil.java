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
    
    public static String convertToJsonString(Map<String,Object> map) {
        return newJsonObject(map).toString();
    }
    
    public static String convertToJsonString(Collection<Object> list) {
        return newJsonArray(list).toString();
    }
    
    public static Map<String,Object> jsonToMap(String s) {
        return jsonToMap(newJsonObject(s));
    }
    
    public static Map<String,Object> jsonToMap(File file) {
        return jsonToMap(newJsonObject(file));
    }
    
    public static List<Object> jsonToList(String s) {
        return jsonToList(newJsonArray(s));
    }
        
    public static List<Object> jsonToList(File file) {
        return jsonToList(newJsonArray(file));
    }
    
    public static String prettyString(JsonStructure jsonStruct) {
        return jsonFormat(jsonStruct, JsonGenerator.PRETTY_PRINTING);
    }
    
    public static String prettyString(Map<String,Object> map) {
        return prettyString(newJsonObject(map));
    }
    
    public static String prettyString(Collection<Object> list) {
        return prettyString(newJsonArray(list));
    }
    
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
    
    private static JsonObject newJsonObject(String s) {
        JsonReader jsonReader = Json.createReader(new StringReader(s));
        JsonObject result = jsonReader.readObject();
        jsonReader.close();
        return result;
    }
    
    private static JsonObject newJsonObject(Map<String,Object> map) {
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
    
    private static JsonArray newJsonArray(Collection<Object> list) {
        return newJsonArrayBuilder(list).build();
    }
    
    private static JsonObjectBuilder newJsonObjectBuilder() {
        return factory.createObjectBuilder();
    }
    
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
    
    private static JsonObjectBuilder newJsonObjectBuilder(Map<String,Object> map) {
        JsonObjectBuilder result = newJsonObjectBuilder();
        for (Map.Entry<String,Object> entry: map.entrySet()) {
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
    
    private static JsonArrayBuilder newJsonArrayBuilder(JsonArray jsonArray) {
        JsonArrayBuilder result = factory.createArrayBuilder();
        for (JsonValue item: jsonArray) {
            result.add(item);
        }
        return result;
    }

    private static JsonArrayBuilder newJsonArrayBuilder(Collection<Object> list) {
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
    
    private static String jsonFormat(JsonStructure jsonStruct, String... config) {
        StringWriter strw = new StringWriter();
        JsonWriter jsonw =  Json.createWriterFactory(buildConfig(config)).createWriter(strw);
        jsonw.write(jsonStruct);
        jsonw.close();
        return strw.toString().trim()+"\n";
    }
    
    private static Map<String, Boolean> buildConfig(String... config) {
        Map<String, Boolean> flags = new HashMap();
        if (config != null) {
            for (String flag : config) {
                flags.put(flag, true);
            }
        }
        return flags;
    }
    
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

    
    private static List<Object> jsonToList(JsonArray jsonArray) {
        List<Object> result = new ArrayList<Object>();
        if (jsonArray != null) {	
            for (int index=0; index<jsonArray.size();index++) {
                JsonValue item = (JsonValue)jsonArray.get(index);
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
                result.add(newItem);
            }
        }
        return result;
    }
    
    private static JsonBuilderFactory factory = Json.createBuilderFactory(null);
}
