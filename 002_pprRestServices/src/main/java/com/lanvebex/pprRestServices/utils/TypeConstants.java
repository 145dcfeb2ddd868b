/*
 * Holds public static final string constants naming types, grouped as Ppr, Service and
 * Construction, with no behavior of its own. Each group begins with a value ending in a slash, and
 * the names that follow carry no slash.
 */
package com.lanvebex.pprRestServices.utils;

public class TypeConstants 
{

	   //Ppr Constants
	   public static final String DELAsmAssemblyModelDisciplines_Slash = "DELAsmAssemblyModelDisciplines/";
	   /**
	    * These Ppr names have no DEL prefix, unlike the Service and Construction names below.
	    */
	   public static final String CreateAssembly = "CreateAssembly";
	   public static final String CreateMaterial = "CreateMaterial";
	   public static final String CreateKit = "CreateKit";
	   public static final String Installation = "Installation";
	   public static final String Provide = "Provide";
	   /**
	    * The two ProcessContinuous names end with Provide and CreateMaterial, so matching by
	    * suffix would catch them along with the shorter names.
	    */
	   public static final String ProcessContinuousProvide = "ProcessContinuousProvide";
	   public static final String ProcessContinuousCreateMaterial = "ProcessContinuousCreateMaterial";
	   
	   //Service Constants
	   public static final String DELServiceItemModel_Slash = "DELServiceItemModel/";
	   /**
	    * Every Service name ends in Reference; DELContinuousServicePartReference differs from
	    * DELServicePartReference only by Continuous after DEL.
	    */
	   public static final String DELServiceAssemblyReference = "DELServiceAssemblyReference";
	   public static final String DELServiceKitReference = "DELServiceKitReference";
	   public static final String DELServicePartReference = "DELServicePartReference";
	   public static final String DELServiceAttachingItemReference = "DELServiceAttachingItemReference";
	   public static final String DELServiceSpareItemReference = "DELServiceSpareItemReference";
	   public static final String DELContinuousServicePartReference = "DELContinuousServicePartReference";

	   //Construction constants
	   public static final String DELConstructionItemModel_Slash = "DELConstructionItemModel/";
	   public static final String DELConstructionStructure = "DELConstructionStructure";
	   /**
	    * WorkPackage comes in Each, Length, Area and Group variants, while the WorkElement names
	    * below have only Each, Length and Area.
	    */
	   public static final String DELConstructionWorkPackageEach = "DELConstructionWorkPackageEach";
	   public static final String DELConstructionWorkPackageLength = "DELConstructionWorkPackageLength";
	   public static final String DELConstructionWorkPackageArea = "DELConstructionWorkPackageArea";
	   public static final String DELConstructionWorkPackageGroup = "DELConstructionWorkPackageGroup";
	   public static final String DELConstructionWorkElementEach = "DELConstructionWorkElementEach";
	   public static final String DELConstructionWorkElementLength = "DELConstructionWorkElementLength";
	   public static final String DELConstructionWorkElementArea = "DELConstructionWorkElementArea";
}
