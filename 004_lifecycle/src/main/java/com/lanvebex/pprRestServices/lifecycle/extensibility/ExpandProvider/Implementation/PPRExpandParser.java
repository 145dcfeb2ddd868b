/*
 * Turns the JSON text of an expand query into a tree of expand nodes. parseJson reads the results
 * array and sorts each object entry into one of three kinds: attribute lists become nodes keyed by
 * their did, paths become lists of ids, and icon lists become ObjectIcon records. After every
 * entry is read, icons are added as attributes to the nodes whose did they name. The paths are
 * then walked to type each node as object or relation, mark roots and link parents to children.
 * The did map, path list and icon list live only for one parseJson call, so a parser keeps no
 * state between calls.
 */
package com.lanvebex.pprRestServices.lifecycle.extensibility.ExpandProvider.Implementation;

import com.lanvebex.lifecycle.extensibility.AttributeKV;
import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

public class PPRExpandParser {

    /**
     * Static entry point that makes a fresh parser for each call.
     */
    public static List<IExpandNode> parse(String expandResultJson, LogContext logCtx) {
        PPRExpandParser parser = new PPRExpandParser();
        return parser.parseJson(expandResultJson);
    }

    /**
     * Precondition: the text holds a JSON object with a results array; otherwise readObject
     * throws, or jsResults is null and the loop throws.
     */
    public List<IExpandNode> parseJson(String expandResultJson) {
        JsonReader jsonReader = Json.createReader(new StringReader(expandResultJson));
        JsonObject object = jsonReader.readObject();
        jsonReader.close();

        Map<String, ParsedExpandNode> did_to_node = new HashMap<String, ParsedExpandNode>();
        List<List<String>> paths = new ArrayList<List<String>>();
        List<ObjectIcon> icons = new ArrayList<ObjectIcon>();

        JsonArray jsResults = object.getJsonArray("results");
        // Entries that are not JSON objects are skipped without notice.
        for (JsonValue jsActValue : jsResults) {

            if (jsActValue.getValueType() == JsonValue.ValueType.OBJECT) {
                try {
                    JsonObject jsActObject = (JsonObject) jsActValue;

                    JsonArray attrs = null;
                    JsonArray path = null;
                    JsonArray jsIcons = null;

                    // Only one kind is taken from each entry, checked in the order attributes,
                    // path, icons, so an entry holding both attributes and path is read as
                    // attributes alone.
                    attrs = jsActObject.getJsonArray("attributes");
                    if (null == attrs) {
                        path = jsActObject.getJsonArray("path");
                        if (null == path) {
                            jsIcons = jsActObject.getJsonArray("icon__default_thumbnail_2d");
                        }
                    }

                    if (null != attrs) {
                        parseAttributesArray(attrs, did_to_node);
                    } else if (null != path) {
                        parsePathArray(path, paths);
                    } else if (null != jsIcons) {
                        parseIconArray(jsIcons, icons);
                    }

                } catch (ClassCastException ccex) {
                    // entries of an unexpected shape are skipped
                }
            }
        }

        // Icons reach only nodes already in the did map, so this runs after every entry has been
        // read, whatever order the kinds arrived in.
        processIcons(did_to_node, icons);

        List<IExpandNode> roots = process(did_to_node, paths);
        return roots;
    }

    /**
     * Each did of each icon entry adds icon and thumbnail_2d attributes to that node. A did with
     * no node is skipped, and a did named by two entries gets both pairs.
     */
    private void processIcons(Map<String, ParsedExpandNode> did_to_node, List<ObjectIcon> icons) {
        for (ObjectIcon icon : icons) {
            for (String did : icon.docIDs) {
                if (!did_to_node.containsKey(did))
                    continue;

                ParsedExpandNode node = did_to_node.get(did);
                if (icon.icon != null) {
                    node.getAttributes().add(new AttributeKV("icon", icon.icon));
                }
                if (icon.thumbnail != null) {
                    node.getAttributes().add(new AttributeKV("thumbnail_2d", icon.thumbnail));
                }
            }
        }
    }

    /**
     * Walks each path in order. An id's type and root flag are fixed the first time any path meets
     * it. Example: the paths [A, r1, B] and [A, r2, C] make A, B and C objects and r1 and r2
     * relations, and mark A as root. They link A to r1, r1 to B, A to r2 and r2 to C, and the
     * returned list is [A, B, C].
     */
    private List<IExpandNode> process(Map<String, ParsedExpandNode> did_to_node, List<List<String>> paths) {
        List<IExpandNode> roots = new ArrayList<IExpandNode>();

        Set<String> processed = new HashSet<String>();
        Set<String> linked = new HashSet<String>();
        for (List<String> path : paths) {
            // a path alternates object and relation ids, starting with an object
            boolean even = true;
            String lastDid = null;
            for (String act_did : path) {
                // Every id in a path is expected to have a node from an attributes entry with the
                // same did.
                ParsedExpandNode nd = did_to_node.get(act_did);

                if (!processed.contains(act_did)) {
                    processed.add(act_did);
                    if (even) {
                        nd.setType(ExpandNodeType.Object);
                        if (lastDid == null) {
                            nd.setIsRoot(true);
                        }
                        // Every newly seen object goes into the returned list, not only path
                        // starts, so children of a root also appear at the top level of that list.
                        roots.add(nd);
                    } else {
                        nd.setType(ExpandNodeType.Relation);
                    }
                }

                // Pair key is the two ids joined with a newline, which no id holds, kept in its own
                // set, so the same parent-child link is added only once even when several paths share
                // it.
                String keyConnectionId = lastDid + "\n" + act_did;
                if (lastDid != null && !linked.contains(keyConnectionId)) {
                    linked.add(keyConnectionId);
                    IParsedExpandNode parent = did_to_node.get(lastDid);
                    parent.addChild(did_to_node.get(act_did));
                }

                // Flips between object and relation positions for the next id.
                even = even == true ? false : true;
                lastDid = act_did;
            }
        }
        return roots;
    }

    /**
     * Reads items that are objects with a did array and optional icon and thumbnail_2d strings. An
     * item without a did array ends the method, so later items in the same array are not read.
     */
    private void parseIconArray(JsonArray icons, List<ObjectIcon> result) {
        for (JsonValue jsItem : icons) {
            JsonObject jsObj = (JsonObject) jsItem;

            JsonArray jsDidArr = jsObj.getJsonArray("did");
            if (null == jsDidArr) {
                return;
            }

            ObjectIcon icon = new ObjectIcon(jsObj.getJsonString("icon"), jsObj.getJsonString("thumbnail_2d"));
            result.add(icon);

            for (JsonValue js : jsDidArr) {
                // A did that is not a string throws ClassCastException, which parseJson catches,
                // dropping the rest of this entry; icons added before that stay in the list.
                JsonString jsStr = (JsonString) js;
                if (jsStr == null) {
                    continue;
                }

                icon.docIDs.add(jsStr.getString());
            }
        }
    }

    /**
     * Each path entry becomes its own list, even when it is empty.
     */
    private void parsePathArray(JsonArray path, List<List<String>> paths) {
        List<String> individualPath = new ArrayList<String>();
        for (JsonValue jsNodeDid : path) {
            // String ids are taken without quotes and others as JSON text, the same form in which
            // attribute values are stored as did keys.
            individualPath.add(jsNodeDid.getValueType() == JsonValue.ValueType.STRING ? ((JsonString) jsNodeDid).getString() : jsNodeDid.toString());
        }
        paths.add(individualPath);
    }

    /**
     * Builds one node from name/value pairs and keeps every pair as an attribute. A value that is
     * not a string is kept as its JSON text, e.g. the number 5 as "5" and an array as "[2,1,3]".
     */
    private IExpandNode parseAttributesArray(JsonArray attributes, Map<String, ParsedExpandNode> did_to_node) {
        List<IAttributeKV> outputat = new ArrayList<IAttributeKV>();
        List<Integer> caps = null;
        String pid = "";
        String did = "";
        String type = "";

        for (JsonValue jsAttr : attributes) {
            JsonObject attr = (JsonObject) jsAttr;
            String attName = attr.getJsonString("name").getString();
            String attValue = "";

            JsonValue attvalue = attr.get("value");
            if (attvalue.getValueType() != JsonValue.ValueType.STRING) {
                attValue = attvalue.toString();
            } else {
                attValue = attr.getJsonString("value").getString();
            }

            outputat.add(new AttributeKV(attName, attValue));

            // attribute pointers
            if (attName.equals("physicalid")) {
                // Both physicalid and resourceid set the pid, so whichever comes later in the list
                // wins.
                pid = attValue;
            } else if (attName.equals("resourceid")) {
                pid = attValue;
            } else if (attName.equals("ds6w:type")) {
                type = attValue;
            } else if (attName.equals("did")) {
                did = attValue;
            } else if (attName.equals("expand::capabilities")) {
                caps = parseCapabilites(attValue);
            }
        }

        // Any of pid, type or did that is absent from the list stays an empty string.
        ParsedExpandNode outputNode = new ParsedExpandNode(pid, type, outputat);
        if (caps != null) {
            outputNode.setCapabilities(caps);
        }

        // A later entry with the same did replaces the earlier node; entries without a did all
        // share the empty-string key.
        did_to_node.put(did, outputNode);
        return outputNode;
    }

    private List<Integer> parseCapabilites(String capsString) {
        List<Integer> out = new ArrayList<Integer>();
        // Expects bracketed text such as "[2,1,3]", giving 2, 1, 3; spaces around items are
        // ignored and an empty "[]" gives an empty list.
        String sliced = capsString.substring(1, capsString.length() - 1);
        String split[] = sliced.split(",");
        for (String splitstring : split) {
            String trimmed = splitstring.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // An item that is not a number throws NumberFormatException, which parseJson's
            // ClassCastException handler does not catch, so the whole parse ends.
            out.add(Integer.parseInt(trimmed));
        }
        return out;
    }

}
