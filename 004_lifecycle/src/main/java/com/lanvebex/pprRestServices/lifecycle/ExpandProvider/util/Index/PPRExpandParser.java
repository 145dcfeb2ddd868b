/*
 * Turns a JSON search response into a tree of expand nodes. parseJson reads the "results" array,
 * where each entry holds node attributes, a path of ids, or icon data. Nodes go into a map keyed
 * by their "did" value, and paths and icons go into lists. After the whole array is read,
 * processIcons adds icon attributes to the mapped nodes, and process links the nodes along each
 * path and returns the object nodes. The parser has no fields, so each call works on fresh
 * collections.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index;

import com.lanvebex.lifecycle.extensibility.AttributeKV;
import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class PPRExpandParser {

    static public List<IExpandNode> parse(String json, LogContext logCtx)
    {
        PPRExpandParser parser = new PPRExpandParser();
 
        return parser.parseJson(json);
    }

    public List<IExpandNode> parseJson(String json)
    {
        // The input must be a JSON object with a "results" array; without that key getJsonArray
        // returns null and the loop throws NullPointerException.
        JsonReader jsonReader = Json.createReader(new StringReader(json));
        JsonObject jsonObject = jsonReader.readObject();
        jsonReader.close();

        Map<String, ParsedExpandNode> did2NodeMap = new HashMap<String, ParsedExpandNode>();
        List<List<String>> pathLists =  new ArrayList<List<String>>();
        List<ObjectIcon> objectIcons =  new ArrayList<ObjectIcon>();

        // An object entry is read by the first key it has, in the order "attributes", "path",
        // "icon__default_thumbnail_2d". An entry with attributes is read only as a node, even if
        // it also holds a path. Entries that are not objects, or that have none of these keys, are
        // skipped.
        for (JsonValue ch : jsonObject.getJsonArray("results")) {
            if (ch.getValueType() == JsonValue.ValueType.OBJECT)
            {
                // A value of an unexpected JSON type raises ClassCastException at its cast, which
                // drops the rest of that entry while the loop goes on.
                try {
                    JsonObject chObj = (JsonObject) ch;

                    JsonArray paths = null;
                    JsonArray attributes = null;
                    JsonArray icon = null;
                    attributes = chObj.getJsonArray("attributes");
                    if (attributes == null)
                    {
                        paths = chObj.getJsonArray("path");
                        if (paths == null)
                        {
                            icon = chObj.getJsonArray("icon__default_thumbnail_2d");
                        }
                    }
                    if(attributes != null)
                    {
                        parseAttributesArray(attributes, did2NodeMap);
                        continue;
                    }
                    if(paths != null)
                    {
                        parsePathArray(paths, pathLists);
                        continue;
                    }
                    if(icon != null)
                    {
                        parseIconArray(icon, objectIcons);
                    }
                
                } catch(ClassCastException e)
                {
                }
            }
        }
        // Icons and paths are applied only after every entry is read, so they may come before or
        // after the attribute entries they refer to.
        processIcons(did2NodeMap, objectIcons);
        return process(did2NodeMap, pathLists);
    }

    private void processIcons(Map<String, ParsedExpandNode> did2NodeMap, List<ObjectIcon> objectIcons)
    {
        // Icon ids that have no attribute entry are ignored. ObjectIcon stores missing values as
        // empty strings, so each matched id gets both an "icon" and a "thumbnail_2d" attribute. An
        // id listed in two icon entries gets both pairs twice.
        for (ObjectIcon icon : objectIcons)
        {
            for (String did : icon.docIDs)
            {
                if (!did2NodeMap.containsKey(did))
                    continue;

                ParsedExpandNode node = did2NodeMap.get(did);
                if (icon.icon != null)
                {
                    node.getAttributes().add(new AttributeKV("icon", icon.icon));
                }

                if (icon.thumbnail != null)
                {
                    node.getAttributes().add(new AttributeKV("thumbnail_2d", icon.thumbnail));
                }
            }
        }
    }

    /**
     * Ids in a path alternate object, relation, object, and each id's type is fixed the first time
     * any path reaches it. For [A,r1,B] and [A,r2,C], A becomes a root Object, r1 and r2 become
     * Relations, and the edges A→r1→B and A→r2→C are added. The result is [A,B,C], because every
     * object is returned but only a path's first id is marked root.
     */
    private List<IExpandNode> process(Map<String, ParsedExpandNode> did2NodeMap, List<List<String>> pathLists)
    {
        List<IExpandNode> rootNodes = new ArrayList<IExpandNode>();
        Set<String> processedDIDs = new HashSet<String>();
        Set<String> linkedDIDs = new HashSet<String>();

        for(List<String> path : pathLists)
        {
            boolean obj = true;
            String lastDid = null;
            for(String did : path)
            {
                // Every id in a path needs an attributes entry; otherwise nd is null and setType
                // or addChild throws NullPointerException.
                ParsedExpandNode nd = did2NodeMap.get(did);

                if (!processedDIDs.contains(did))
                {
                    processedDIDs.add(did);

                    if (obj)
                    {
                        nd.setType(ExpandNodeType.Object);
                        if (lastDid == null)
                            nd.setIsRoot(true);
                        rootNodes.add(nd);
                    }
                    else
                        nd.setType(ExpandNodeType.Relation);
                }

                // Parent and child ids are joined with a line break, which no id holds, to record
                // edges already made in their own set; with a null parent the text starts with
                // "null", but the check below skips that case.
                String combined = lastDid + "\n" + did;
                if (lastDid != null && !linkedDIDs.contains(combined))
                {
                    linkedDIDs.add(combined);
                    did2NodeMap.get(lastDid).addChild(did2NodeMap.get(did));
                }

                obj = !obj;
                lastDid = did;
            }
        }


        return rootNodes;
    }

    private void parseIconArray(JsonArray iconArray, List<ObjectIcon> objectIcons)
    {
        // Each element must be an object. An element without a "did" array ends the method, so
        // later elements in this array are not read.
        for (JsonValue ch : iconArray) {
            JsonObject iconObj = (JsonObject) ch;
            JsonArray docIDs = iconObj.getJsonArray("did");
            if (docIDs == null)
                return;

            // The icon is listed before its ids are read, so a non-string id leaves it in the list
            // with only the ids read so far.
            ObjectIcon icon = new ObjectIcon(iconObj.getJsonString("icon"), iconObj.getJsonString("thumbnail_2d"));
            objectIcons.add(icon);

            for(JsonValue ch2 : docIDs)
            {
                JsonString did = (JsonString)ch2;
                if (did == null)
                    continue;

                icon.docIDs.add(did.getString());
            }
        }
    }

    private void parsePathArray(JsonArray array, List<List<String>> pathLists)
    {
        List<String> path = new ArrayList<String>();
        for (JsonValue ch : array) {
            // String ids are taken without quotes and others as JSON text, the same form in which
            // attribute values are stored as map keys.
            path.add(ch.getValueType() == JsonValue.ValueType.STRING ? ((JsonString) ch).getString() : ch.toString());
        }
        pathLists.add(path);
    }

    /**
     * Each element is an object with a "name" string and a "value". Non-string values keep their
     * JSON text, which is the form parseCapabilites expects for arrays.
     */
    private IExpandNode parseAttributesArray(JsonArray array, Map<String, ParsedExpandNode> did2NodeMap )
    {
        List<IAttributeKV> nodesAttributes = new ArrayList<IAttributeKV>();
        String pid = "", did ="" , enoviaType ="";
        List<Integer> expandCaps = null;
        for (JsonValue ch : array) {
            JsonObject attributeObj = (JsonObject) ch;
            String name = attributeObj.getJsonString("name").getString();
            String vl = "";
            JsonValue jval = attributeObj.get("value");

            if (jval.getValueType() != JsonValue.ValueType.STRING)
                vl = jval.toString();
            else
                vl = attributeObj.getJsonString("value").getString();

            nodesAttributes.add(new AttributeKV(name, vl));
            // Whichever of "physicalid" and "resourceid" comes last sets pid.
            if (name.equals("physicalid"))
            pid = vl;
            else if(name.equals("resourceid"))
            pid = vl;
            else if(name.equals("ds6w:type"))
            enoviaType = vl;
            else if(name.equals("did"))
            did = vl;
            else if(name.equals("expand::capabilities"))
                expandCaps = parseCapabilites(vl);
        }

        ParsedExpandNode node = new ParsedExpandNode(pid, enoviaType, nodesAttributes);
        // A capabilities attribute replaces the list the constructor derived.
        if (expandCaps != null)
            node.setCapabilities(expandCaps);

        // Without a "did" attribute the node is stored under did's initial value, and a later
        // entry with the same did replaces the earlier node.
        did2NodeMap.put(did, node);
        return node;
    }

    private List<Integer> parseCapabilites(String capArray)
    {
        List<Integer> capabilities = new ArrayList<Integer> ();

        // The first and last characters are dropped as brackets, so "[1, 2]" gives [1, 2]. A value
        // shorter than two characters makes substring throw. A non-numeric item throws
        // NumberFormatException, which the ClassCastException handler in parseJson does not catch.
        String trimmed = capArray.substring(1, capArray.length() - 1);
        String[] caps = trimmed.split(",");
        for (String cap : caps)
        {
            // Spaces around items, as in "[1, 2]", are ignored and blank tokens, as from "[]", are
            // skipped.
            if (cap.trim().isEmpty())
                continue;
            capabilities.add(Integer.parseInt(cap.trim()));
        }

        return capabilities;
    }
}
