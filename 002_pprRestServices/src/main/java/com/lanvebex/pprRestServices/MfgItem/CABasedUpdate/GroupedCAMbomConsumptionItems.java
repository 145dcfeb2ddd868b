/*
 * Buckets consumption items by their CA log event type in one map, with each type's items kept as
 * a list. An instance can be created empty, from a ready map, from one item, or from a list
 * grouped with Collectors.groupingBy. combine merges two groupings into a new instance, appending
 * the argument's items to any list already held for the same type. The size methods and both
 * printToLog methods only read the map.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GroupedCAMbomConsumptionItems {
	/**
	 * The map may be immutable (emptyMap, a singletonList value, or a caller's map), so code that
	 * changes groupings should build a new map, as combine does, rather than edit this one in
	 * place.
	 */
	Map<CAInfoExtractor.CALogEventType, List<CAMbomConsumptionItem>> caEventTypeNMbomConsumptionItemsMap;
	
	public GroupedCAMbomConsumptionItems() {
		this.caEventTypeNMbomConsumptionItemsMap = Collections.emptyMap();
	}
	
	public GroupedCAMbomConsumptionItems(
			Map<CAInfoExtractor.CALogEventType,List<CAMbomConsumptionItem>> caEventTypeNMbomConsumptionItemsMap ) {
		// The given map reference is stored directly, so later changes the caller makes to that
		// map show through this object.
		this.caEventTypeNMbomConsumptionItemsMap = caEventTypeNMbomConsumptionItemsMap;
	}
	
	public GroupedCAMbomConsumptionItems(CAMbomConsumptionItem caItem) {
		this.caEventTypeNMbomConsumptionItemsMap = new HashMap<CAInfoExtractor.CALogEventType,List<CAMbomConsumptionItem>>();
		CAInfoExtractor.CALogEventType caEventType = caItem.caLogEventType();
		// The one-element list is immutable, and its key is the item's own event type. caItem must
		// be non-null.
		this.caEventTypeNMbomConsumptionItemsMap.put(caEventType, Collections.singletonList(caItem));
	}
	
	public GroupedCAMbomConsumptionItems(List<CAMbomConsumptionItem> caItems) {
		// groupingBy puts items into lists in encounter order. An event type with no items gets no
		// key at all, and an empty input list gives an empty map.
		this.caEventTypeNMbomConsumptionItemsMap = caItems.stream()
				.collect(Collectors.groupingBy(i -> i.caLogEventType()));
	}
	
	public static GroupedCAMbomConsumptionItems empty() {
		return new GroupedCAMbomConsumptionItems();
	}
	
	/**
	 * Neither input map is changed. For example, this {X:[a]} combined with {X:[b], Y:[c]} gives
	 * {X: concatList([a],[b]), Y:[c]}. A list for a type found only in the argument is put in by
	 * reference, shared with the argument.
	 */
	public GroupedCAMbomConsumptionItems combine(GroupedCAMbomConsumptionItems groupedCAMbomConsumptionItems) {
		Map<CAInfoExtractor.CALogEventType, List<CAMbomConsumptionItem>> newCaEventTypeNMbomConsumptionItemsMap = new HashMap<>(this.caEventTypeNMbomConsumptionItemsMap);
		for (Map.Entry<CAInfoExtractor.CALogEventType, List<CAMbomConsumptionItem>> entrySet : groupedCAMbomConsumptionItems.caEventTypeNMbomConsumptionItemsMap.entrySet()) {
			CAInfoExtractor.CALogEventType caLogEventType = entrySet.getKey();
			List<CAMbomConsumptionItem> caMbomConsumptionItems = entrySet.getValue();
			if (newCaEventTypeNMbomConsumptionItemsMap.containsKey(caLogEventType)) {
				List<CAMbomConsumptionItem> existingCaMbomConsumptionItems = newCaEventTypeNMbomConsumptionItemsMap.get(caLogEventType);
				List<CAMbomConsumptionItem> targetCaMbomConsumptionItems = JavaUtils.concatList(existingCaMbomConsumptionItems, caMbomConsumptionItems);
				newCaEventTypeNMbomConsumptionItemsMap.put(caLogEventType, targetCaMbomConsumptionItems);
			}else {
				newCaEventTypeNMbomConsumptionItemsMap.put(caLogEventType, caMbomConsumptionItems);
			}
		}
		return new GroupedCAMbomConsumptionItems(newCaEventTypeNMbomConsumptionItemsMap);
	}
	
	public List<CAMbomConsumptionItem> getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType caLogEventType){
		// This returns null, not an empty list, for an event type with no entry, unlike
		// size(type), which returns 0 in that case.
		return this.caEventTypeNMbomConsumptionItemsMap.get(caLogEventType);
	}
	
	/**
	 * Counts items across all types; for example, {X:2 items, Y:1 item} gives 3.
	 */
	public int size() {
		int ct = 0;
		for (Map.Entry<CAInfoExtractor.CALogEventType, List<CAMbomConsumptionItem>> entrySet : caEventTypeNMbomConsumptionItemsMap.entrySet()) {
			List<CAMbomConsumptionItem> value = entrySet.getValue();
			ct += value.size(); 
		}
		return ct;
	}
	
	public int size(CAInfoExtractor.CALogEventType caLogEventType) {
		int ct = 0;
		if( this.caEventTypeNMbomConsumptionItemsMap.containsKey(caLogEventType) ) {
			ct =  this.caEventTypeNMbomConsumptionItemsMap.get(caLogEventType).size();
		}
		return ct;
	}

	/**
	 * Prints all the CAmbomItems to the log.
	 * 
	 * @param logUtil
	 */
	public void printToLog(LogContext logUtil) {
		for (Map.Entry<CAInfoExtractor.CALogEventType, List<CAMbomConsumptionItem>> caEventTypeNMbomConsumptionItemspair : this.caEventTypeNMbomConsumptionItemsMap.entrySet()) {
			CAInfoExtractor.CALogEventType caEventType = caEventTypeNMbomConsumptionItemspair.getKey();
			List<CAMbomConsumptionItem> listOfCAMbomConsumptionItems = caEventTypeNMbomConsumptionItemspair.getValue();
			// Empty lists are skipped so that no header is printed for a type with nothing under
			// it; the map constructor can supply such lists.
			if (listOfCAMbomConsumptionItems.size() <= 0) continue;
			logUtil.printlnDebug(String.format("\t  No. of caMbomConsumptionItems of eventType '%s' are: %02d",
					caEventType.name(), listOfCAMbomConsumptionItems.size()));
			for (int ii = 0; ii < listOfCAMbomConsumptionItems.size(); ii++) {
				CAMbomConsumptionItem item = listOfCAMbomConsumptionItems.get(ii);
				// Items are numbered from 1 in two-digit form, so the third item prints as "03".
				logUtil.printlnDebug(String.format("\t\t %02d: %s", ii + 1, item.getString()));
			}
		}
	}
	
	/**
	 * Logs only the requested type; nothing is printed when that type is absent or its list is
	 * empty.
	 */
	public void printToLog(LogContext logUtil, CAInfoExtractor.CALogEventType caEventTypeToBeLogged) {
		if(this.caEventTypeNMbomConsumptionItemsMap.containsKey(caEventTypeToBeLogged)) {
			List<CAMbomConsumptionItem> listOfCAMbomConsumptionItems = this.caEventTypeNMbomConsumptionItemsMap.get(caEventTypeToBeLogged);
			if (listOfCAMbomConsumptionItems.size() > 0) {
				logUtil.printlnDebug(String.format("\t  No. of caMbomConsumptionItems of eventType '%s' are: %02d",
						caEventTypeToBeLogged.name(), listOfCAMbomConsumptionItems.size()));
				for (int ii = 0; ii < listOfCAMbomConsumptionItems.size(); ii++) {
					CAMbomConsumptionItem item = listOfCAMbomConsumptionItems.get(ii);
					logUtil.printlnDebug(String.format("\t\t %02d: %s", ii + 1, item.getString()));
				}
			}
		}
	}

}
