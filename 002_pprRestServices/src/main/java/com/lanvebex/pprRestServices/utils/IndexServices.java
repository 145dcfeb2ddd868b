/*
 * Serves three database lookups for REST callers, each taking its Matrix context and logger from
 * the WebServiceContext. getPredicates runs MQL list commands for each name and parses their
 * line-by-line output into per-attribute records. It merges those records across names and returns
 * one map per attribute with fullName, name, uri and kind. getTrueDicoType sorts each owner of an
 * attribute into reference and instance lists using the PLM dictionary. getOrganizationTitle reads
 * Organization titles through vault queries and stores them in a map held by the context, so a
 * name already in that map skips the database.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;

public class IndexServices {

    /**
     * Mutable record for one attribute, filled in while its output lines are parsed. _owner stays
     * null until an owner line is seen, and such records are later dropped. _kind is 0 for a type,
     * 1 for an interface and 2 for a relationship, and it indexes kindLookup when the result is
     * built.
     */
    private static class GeneratedAttr {
        public String _owner;
        public String _name;
        public String _uri;
        public boolean _indexation;
        public boolean _isTypingExtension;
        public int _kind;

        public GeneratedAttr(final String sName) {
            this._name = sName;
            this._owner = null;
        }

        public void setURI(final String sURI) {
            _uri = sURI;
        }

        public void setOwner(final String owner) {
            _owner = owner;
        }

        public void setKind(final int kind) {
            _kind = kind;
        }

        public void setIndexation(final boolean indexation) {
            _indexation = indexation;
        }

        public void setTypingExtension(final boolean typingExtension) {
            _isTypingExtension = typingExtension;
        }
    }

    /**
     * Gets the 3dspace predicates of the attributes of the given types,
     * relationships or interfaces.
     *
     * Each name is looked up as a type, then as a relationship, then as an
     * interface; names matching none of them are skipped. The URI of each
     * attribute is prefixed by its kind and, when the attribute is indexed, by the
     * tenant.
     *
     * @param context
     * @param typeNames Names of the objects to be searched.
     * @return List of maps with fullName, name, uri and kind
     * @throws Exception
     */
    public static List<Object> getPredicates(WebServiceContext context, final List<String> typeNames) throws Exception
    {
        Context matrixCtx = context.getContext();
        LogContext logContext = context.getLogContext();
        // Keyed by the owner.name full name across all requested names. The first name that yields
        // a given full name keeps it, and later duplicates are skipped.
        final HashMap<String, GeneratedAttr> attrs = new HashMap();

        final IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary();

        for (String name : typeNames) {
            // Set by the fallback chain below: 0 for a type, 2 for a relationship, 1 for an
            // interface. Every attribute of this name shares it.
            int kind = 0;
            boolean isTypingExtension = false;
            boolean isOOTB = false;
            String pkg = "";

            // Keyed by bare attribute name and rebuilt per input name, because an attribute's
            // owner and its Indexation value arrive on separate output lines that must be merged
            // into one record.
            final Map<String, GeneratedAttr> localAttrs = new HashMap();
            String result = MqlUtil.mqlCommand(matrixCtx,
                "list type $1 select attribute.owner attribute.property[Indexation]", new String[] { name });
            // A null or empty answer means the name is not a type, so relationship and then
            // interface are tried in turn.
            if (result == null || result.length() <= 0) {
                kind = 2;
                result = MqlUtil.mqlCommand(matrixCtx,
                    "list relationship $1 select attribute.owner attribute.property[Indexation]", new String[] { name });
                if (result == null || result.length() <= 0) {
                    kind = 1;
                    result = MqlUtil.mqlCommand(matrixCtx,
                        "list interface $1 select package attribute.owner attribute.property[Indexation]",
                        new String[] { name });
                    if (result == null || result.length() <= 0) {
                        // A name that is none of the three kinds adds nothing and raises no error.
                        continue;
                    } else {
                        // get diconetwork interface
                        IPLMDictionaryPublicInterfaceItf itfDico = _dico.getInterface(matrixCtx, name);
                        if (itfDico != null) {
                            // The typing-extension flag later decides whether the returned name is
                            // bare or qualified. The OOTB flag selects the tbr. URI prefix.
                            isTypingExtension = itfDico.isKindOf(matrixCtx, "Resource");
                            isOOTB = itfDico.isOOTB(matrixCtx);
                        }
                    }

                }
            }

            // Each output line carries one selectable. A hypothetical line
            // "attribute[Weight].owner = Part" yields name Weight, taken between "attribute[" and
            // the first "]", and owner Part.
            final List<String> elems = Arrays.asList(result.split("\n"));
            for (final String elem : elems) {
                logContext.println("get3dSpacePredicates current elem: " + elem, XLogger.Level.DEBUG);

                int indexAttributesStart;
                int indexAttributesEnd;
                GeneratedAttr currentAttr = null;
                if ((indexAttributesStart = elem.indexOf("attribute[")) >= 0
                    && (indexAttributesEnd = elem.indexOf("]")) >= 0) {
                    final String sAttrName = elem.substring(indexAttributesStart + "attribute[".length(),
                        indexAttributesEnd);
                    currentAttr = localAttrs.get(sAttrName);
                    if (currentAttr == null) {
                        currentAttr = new GeneratedAttr(sAttrName);
                        localAttrs.put(sAttrName, currentAttr);
                    }

                    if (elem.contains(".owner = ")) {
                        // The owner is the whole rest of the line after ".owner = ".
                        final String attrOwner = elem.substring(elem.indexOf(".owner = ") + ".owner = ".length());
                        if (null != attrOwner && !attrOwner.isEmpty()) {
                            currentAttr.setOwner(attrOwner);
                        }
                    }

                    if (elem.contains("[Indexation]")) {
                        final String attrRawValue = elem
                            .substring(elem.indexOf(" = Indexation value ") + " = Indexation value ".length());
                        // Only "true" or "yes", in any case, marks the attribute as indexed. Any
                        // other value leaves it unindexed.
                        if (attrRawValue.equalsIgnoreCase("true") || attrRawValue.equalsIgnoreCase("yes")) {
                            currentAttr.setIndexation(true);
                        }
                    }
                } else {
                    int indexPackage;
                    // A line without an attribute selector can carry the interface package. Only
                    // the interface command asks for it, and it feeds the tbr. choice below.
                    if ((indexPackage = elem.indexOf("package = ")) >= 0) {
                        pkg = elem.substring(indexPackage + "package = ".length());
                    }
                }
            }
            final String tenant = matrixCtx.getTenant();

            for (Map.Entry<String, GeneratedAttr> storedAttrEntry : localAttrs.entrySet()) {
                GeneratedAttr storedValue = storedAttrEntry.getValue();
                // An attribute with no owner line has no full name and is left out of the result.
                if (storedValue == null || storedValue._owner == null) {
                    continue;
                }
                final String attrFullName = storedValue._owner + "." + storedValue._name;
                if (attrs.get(attrFullName) != null) {
                    continue;
                }

                // Worked example: indexed attribute Weight owned by Part, found as a type under
                // tenant T1, gets "bo.T1.Part.Weight". An unindexed relationship attribute Qty
                // owned by Link gets "ro.Link.Qty".
                String sURIPrefix = "";
                if (storedValue._indexation == true && !tenant.isEmpty()) {
                    sURIPrefix = tenant + ".";
                }
                String sKindPrefix = "";
                switch (kind) {
                    case 0:
                        sKindPrefix = "bo.";
                        break;

                    case 1:
                        // Interfaces get "tbr." when the dictionary reports them as OOTB or their
                        // package is one of the two listed. All other interfaces get "itf.".
                        sKindPrefix = (isOOTB || pkg.equals("OtbIRPCConfiguration") || pkg.equals("OtbERConfiguration"))
                            ? "tbr." : "itf.";
                        break;

                    case 2:
                        sKindPrefix = "ro.";
                        break;
                }

                storedValue.setKind(kind);
                storedValue.setURI(sKindPrefix + sURIPrefix + attrFullName);
                storedValue.setTypingExtension(isTypingExtension);
                attrs.put(attrFullName, storedValue);
            }
        }

        // Indexed by _kind: 0 maps to entity, 1 to interface and 2 to relation.
        final String[] kindLookup = {
            "entity", "interface", "relation"
        };

        final List<Object> ret = new ArrayList();

        for (GeneratedAttr generatedAttr : attrs.values()) {
            Map<String, Object> tmpVal = new HashMap();
            tmpVal.put("fullName", generatedAttr._owner + "." + generatedAttr._name);
            // Interface attributes that are not typing extensions expose the qualified owner.name
            // as "name". All others expose the bare attribute name.
            if (generatedAttr._kind == 1 && !generatedAttr._isTypingExtension) {
                tmpVal.put("name", generatedAttr._owner + "." + generatedAttr._name);
            } else {
                tmpVal.put("name", generatedAttr._name);
            }
            tmpVal.put("uri", generatedAttr._uri);
            tmpVal.put("kind", kindLookup[generatedAttr._kind]);
            ret.add(tmpVal);
        }

        return ret;
    }

    /**
     * Gets Type owner of individual attributes.
     *
     * @param context
     * @param typeAttributes of the names of the type:attribute objects.
     * @return Map {@code attribute = {reference: owners, instance: owners}}
     * @throws Exception
     */
    public static Map<String, Object> getTrueDicoType(WebServiceContext context, final String[] typeAttributes)
        throws Exception {
        Context matrixCtx = context.getContext();
        LogContext logContext = context.getLogContext();

        final Map<String, Object> ret = new HashMap<>();
        final IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary();

        for (final String typeAttribute : typeAttributes) {
            String owner = "";
            // Each entry must have the form "type:attribute", and only the part after the colon is
            // looked up. An entry without a colon makes the [1] index throw and ends the whole
            // call, since only MatrixException is caught.
            final String type = typeAttribute.split(":")[0];
            final String attribute = typeAttribute.split(":")[1];
            Map<String, List<String>> owners = new HashMap<>();
            Map<String, List<String>> tmpOwners = new HashMap<>();

            try {
                String command = "list attribute $1 select owner";

                String result = MqlUtil.mqlCommand(matrixCtx, command, new String[] { attribute });
                if (result != null && !result.isEmpty()) {
                    String[] elems = result.split("\n");
                    List<String> referencesOwner = new ArrayList<>();
                    List<String> instancesOwner = new ArrayList<>();
                    for (String elem : elems) {

                        // Only lines that mention owner and contain a " = " separator give an
                        // owner, which is the text after the first separator.
                        if (elem.contains("owner") && elem.split(" = ").length > 1) {
                            owner = elem.split(" = ")[1];

                            if (null != owner && !owner.isEmpty()) {
                                // Owners of kind PLMEntity go to reference only, and PLMInstance
                                // relation classes go to instance only. An owner that is neither
                                // goes to both lists.
                                boolean entity = _dico.isKindOfType(matrixCtx, owner, "PLMEntity");
                                boolean instance = _dico.isKindOfRelationClass(matrixCtx, owner,
                                    "PLMInstance");
                                if (entity) {
                                    referencesOwner.add(owner);
                                } else if (instance) {
                                    instancesOwner.add(owner);
                                } else {
                                    referencesOwner.add(owner);
                                    instancesOwner.add(owner);
                                }

                            }
                        }
                    }
                    tmpOwners.put("reference", referencesOwner);
                    tmpOwners.put("instance", instancesOwner);
                    // When an attribute repeats in the input, the earlier map is reused. putAll
                    // still replaces both lists, so the last lookup wins.
                    if (ret.get(attribute) != null)
                        owners = (Map<String, List<String>>) ret.get(attribute);
                    owners.putAll(tmpOwners);

                    ret.put(attribute, owners);
                } else
                    ret.put(attribute, null);
            } catch (MatrixException ex) {
                logContext.println("Matrix Error in getTypeOwner with attribute : " + attribute, XLogger.Level.DEBUG);
                // A database error maps the attribute to null, the same as an empty answer, and
                // the remaining entries are still processed.
                ret.put(attribute, null);
            }
        }
        return ret;
    }

    /**
     * Gets Title of organization.
     *
     * @param context
     * @param organisationNames,  the Strings of the names of the organization object.
     * @return Map {@code {"organization name": "organization title"},...}
     * @throws Exception
     */
    public static Map<String, Object> getOrganizationTitle(WebServiceContext context, final String[] organisationNames)
        throws Exception {
        Context matrixCtx = context.getContext();
        LogContext logContext = context.getLogContext();
        final Map<String, Object> ret = new HashMap<>();
        // The map comes from the context and is filled here. A name found earlier is answered from
        // it without a query.
        Map<String, String> organisationToTitleMap = context.getOrganisationToTitleMap();

        for (final String organisationName : organisationNames) {
            // A name that no vault matches is never stored, so it is queried again on every call
            // and stays absent from the returned map.
            if (organisationToTitleMap.get(organisationName) == null) {
                BusinessObjectWithSelect bo = null;
                String type = "Organization";
                StringList objectSelects = new StringList(new String[] { "attribute[Title]" });

                // Every vault is searched even after a hit. The returned map keeps the first title
                // found, while the context map ends with the last one.
                List<String> searchVaults = DicoUtil.getVaultsForSearch(context, type);

                logContext.println("Database query for " + type + " named " + organisationName + " in vaults " + searchVaults, XLogger.Level.DEBUG);

                for (String searchVault : searchVaults) {
                    try {
                        Query q = new Query();
                        q.setVaultPattern(searchVault);
                        q.setBusinessObjectType(type);
                        q.setBusinessObjectName(organisationName);
                        q.setBusinessObjectRevision("-");

                        // run the query and process the results
                        try (QueryIterator itr = q.getIterator(matrixCtx, objectSelects, (short) 1)) {
                            // The iterator is limited to one object, so at most one match per
                            // vault is read.
                            if (itr.hasNext()) {
                                bo = (BusinessObjectWithSelect) itr.next();
                                String title = bo.getSelectData("attribute[Title]");
                                if (ret.get(organisationName) == null)
                                    ret.put(organisationName, title);
                                organisationToTitleMap.put(organisationName, title);
                            }
                        }
                    } catch (final Exception ex) {
                        // A failure in one vault is logged, and the loop goes on to the next
                        // vault.
                        ExceptionUtil.printException(ex, logContext, "Database query for " + type + " named " + organisationName + " in vault " + searchVault + " failed:");
                    }
                }
            } else
                ret.put(organisationName, organisationToTitleMap.get(organisationName));

        }
        return ret;
    }
}
