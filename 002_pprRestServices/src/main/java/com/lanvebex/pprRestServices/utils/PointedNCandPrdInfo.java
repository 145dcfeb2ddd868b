/*
 * Holds one pointed instance and one candidate product instance, each identified by physical and
 * logical IDs, with display titles. Setting either physical ID resolves its title at once through
 * the CustomCache built from the context, so the title reflects the cache at set time and has no
 * separate setter. Child logical IDs of the pointed instance accumulate in a set, and toString
 * chooses its output by the public same-PID flag.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.HashSet;
import java.util.Set;

class PointedNCandPrdInfo{
    
	/**
	 * Built in the constructor from the same context and used only by the two PID setters to look
	 * up titles.
	 */
	private CustomCache     _customCache=null;
	private LogContext      _logContext=null;
	private WebServiceContext  webServiceContext=null;

    private String pointedInstPID;
    private String pointedInstLID;
	private String pointedPrdTitle;
	
    /**
     * Starts empty; a child logical ID added twice through addPointedInstChildLID is stored once,
     * because the field is a HashSet.
     */
    private Set<String> pntdInstChildLIDs;
	
    private boolean isParent =true;
	
	//used to check whether both pointed instance and candidate product instance are same
	public boolean isPtdNCandPrdInstPIDSame=true;
	
	private String candInstPID;
	private String candRefPID;
	private String candPrdTitle;
	
	PointedNCandPrdInfo(WebServiceContext context){
		this.webServiceContext=context;
		this._logContext = webServiceContext.getLogContext();
        this._customCache = new CustomCache(webServiceContext);
		pntdInstChildLIDs=new HashSet<>();
	}

	

	
	@Override
	public String toString() {
	       // The flag defaults to true and no setter changes it, so candidate fields are printed
	       // only after a caller sets it to false; candRefPID is never printed.
	       if(isPtdNCandPrdInstPIDSame)
	            return "PointedNCandPrdInfo [pointedInstPID=" + pointedInstPID + ", pointedInstLID=" + pointedInstLID + ", pointedPrdTitle=" + pointedPrdTitle
                    + ", pntdInstChildLIDs=" + pntdInstChildLIDs + "]";
	       else
           return "PointedNCandPrdInfo [pointedInstPID=" + pointedInstPID + ", pointedInstLID=" + pointedInstLID + ", pointedPrdTitle=" + pointedPrdTitle
                   + ", pntdInstChildLIDs=" + pntdInstChildLIDs + ", candInstPID=" + candInstPID
                   + ", candPrdTitle=" + candPrdTitle + "]";
	}




	public String getPointedPrdTitle() {
		return pointedPrdTitle;
	}




	public String getCandPrdTitle() {
		return candPrdTitle;
	}




	public String getPointedInstPID() {
		return pointedInstPID;
	}




	public void setPointedInstPID(String pointedInstPID) {
		this.pointedInstPID = pointedInstPID;
		this.pointedPrdTitle=_customCache.getInstTitleWithRefTitleNRev(pointedInstPID);
	}




	public String getPointedInstLID() {
		return pointedInstLID;
	}




	public void setPointedInstLID(String pointedInstLID) {
		this.pointedInstLID = pointedInstLID;
	}




	/**
	 * Returns the held set itself, so changes the caller makes to it change this object's state.
	 */
	public Set<String> getPointedInstChildLIDs() {
		return pntdInstChildLIDs;
	}




	public void addPointedInstChildLID(String pntdInstChildLID) {
		this.pntdInstChildLIDs.add(pntdInstChildLID);
	}
	




	/**
	 * Replaces the set by reference; after a null argument, later addPointedInstChildLID calls
	 * fail.
	 */
	public void setPointedInstChildLIDs(Set<String> pntdInstChildLIDs) {
		this.pntdInstChildLIDs = pntdInstChildLIDs;
	}




	public String getCandInstPID() {
		return candInstPID;
	}




	public void setCandInstPID(String candInstPID) {
		this.candInstPID = candInstPID;
		this.candPrdTitle=_customCache.getInstTitleWithRefTitleNRev(candInstPID);
	}




	public String getCandRefPID() {
		return candRefPID;
	}




	public void setCandRefPID(String candRefPID) {
		this.candRefPID = candRefPID;
	}

}
