package com.lanvebex.pprRestServices.utils;

import com.lanvebex.delmia.param.services.DELCommonParamConfigurationModelServices;
import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.factory.ChangeActionFactory;
import com.lanvebex.enovia.changeaction.interfaces.IChangeActionServices;
import com.lanvebex.registry.client.RegistryClient;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.auth.CookieRegistry;
import com.lanvebex.restWebServicesBase.mbomHelpers.BaseLineState;
import com.lanvebex.restWebServicesBase.serviceDiscovery.RegistryClientFactory;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlPhantomCfg;

import java.util.List;

import org.slf4j.ext.XLogger;

/**
 * Per-instance (non-static) items, each lazily created once with thread safe
 * double checked locking.
 */
final class LazyInitializedSingletons4WebServiceContext {
    // thread safe double checked init
    private volatile IChangeActionServices caServices = null;
    /**
     * Each lazily held value has its own lock, so building one value never blocks the others.
     */
    private final Object caServicesLockObject = new Object();

    public IChangeActionServices getCAServices() throws ChangeActionException {
        //see it there is a need to initialize and initialize it thread safely.
        if (caServices == null) {
            synchronized (caServicesLockObject) {
                if (caServices == null) {
                    caServices = ChangeActionFactory.CreateChangeActionFactory();
                }
            }
        }
        return caServices;
    }

    // thread safe double checked init
    private volatile List<Object> listofMfgParametersMap = null;
    private final Object listofMfgParametersMap_lock = new Object();

    public List<Object> getMfgParameters(WebServiceContext context) {
        //see it there is a need to initialize and initialize it thread safely.
        if (listofMfgParametersMap == null) {
            synchronized (listofMfgParametersMap_lock) {
                if (listofMfgParametersMap == null) {
                    try {
                        // get all mfg parameters for the configuration product key
        		        listofMfgParametersMap = DELCommonParamConfigurationModelServices.getAllParameters(context.getContext(), "DigitalManufacturing");
                    } catch (Exception e) {
                        final LogContext logContext = context.getLogContext();
                        if (logContext != null) {
                            logContext.println("ERROR! Failed to read DigitalManufacturing parameters!", XLogger.Level.ERROR);
                        }
                        // The failure is not cached, so a later call retries the parameter read.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return listofMfgParametersMap;
    }

    private volatile DeclarativeXmlPhantomCfg phantomConfig = null;
    private final Object phantomCfgLockObject = new Object();

    public DeclarativeXmlPhantomCfg getDeclarativeXmlPhantomCfg(WebServiceContext context) {
        //see it there is a need to initialize and initialize it thread safely.
        if (phantomConfig == null) {
            synchronized (phantomCfgLockObject) {
                if (phantomConfig == null) {
                    phantomConfig = DeclarativeXmlPhantomCfg.getInstance(context);
                }
            }
        }
        return phantomConfig;
    }

    private volatile DeclarativeXmlExpandCfg expandConfig = null;
    private final Object expandCfgLockObject = new Object();

    public DeclarativeXmlExpandCfg getDeclarativeXmlExpandCfg(WebServiceContext context) {
        //see it there is a need to initialize and initialize it thread safely.
        if (expandConfig == null) {
            synchronized (expandCfgLockObject) {
                if (expandConfig == null) {
                    expandConfig = DeclarativeXmlExpandCfg.getInstance(context);
                }
            }
        }
        return expandConfig;
    }

    private volatile MfgPartNumberServicesProvider mfgPartNumberServicesProvider = null;
    private final Object mfgPartNumberServicesProviderObject_lock = new Object();

    public MfgPartNumberServicesProvider getMfgPartNumberServicesProvider(WebServiceContext context) throws Exception {
        //see it there is a need to initialize and initialize it thread safely.
        if (mfgPartNumberServicesProvider == null) {
            synchronized (mfgPartNumberServicesProviderObject_lock) {
                if (mfgPartNumberServicesProvider == null) {
                    mfgPartNumberServicesProvider = MfgPartNumberServicesProvider.getInstance(context);
                }
            }
        }
        return mfgPartNumberServicesProvider;
    }

    private volatile List<String> baseLineMappedStateValues = null;
    private final Object baseLineMappedStateValuesObject_lock = new Object();

    public List<String> getListOfBaseLineMappedStateValue(WebServiceContext context) throws Exception {
        //see it there is a need to initialize and initialize it thread safely.
        if (baseLineMappedStateValues == null) {
            synchronized (baseLineMappedStateValuesObject_lock) {
                if (baseLineMappedStateValues == null) {
                    baseLineMappedStateValues = new MQLUtil().getListOfBaseLineMappedStateValue(context);
                }
            }
        }
        return baseLineMappedStateValues;
    }

    private volatile ServiceURLRegistry serviceURLRegistry = null;
    private final Object serviceURLRegistry_lock = new Object();

	public ServiceURLRegistry getServiceURLRegistry(WebServiceContext context) {
        //see it there is a need to initialize and initialize it thread safely.
        if (serviceURLRegistry == null) {
            synchronized (serviceURLRegistry_lock) {
                if (serviceURLRegistry == null) {
                    final RegistryClient registryClient = (new RegistryClientFactory()).getRegistryClient();
                    // An absent tenant becomes the empty string, and that value is fixed for the
                    // life of this instance.
                    final String tenant = context.getTenant().orElse("");
                    serviceURLRegistry = new ServiceURLRegistry(tenant,registryClient);
                }
            }
        }
		return serviceURLRegistry;
	}

    private volatile CookieRegistry cookieRegistry = null;
    private final Object cookieRegistry_lock = new Object();

    public CookieRegistry getCookieRegistry(){
        //see it there is a need to initialize and initialize it thread safely.
        if (cookieRegistry == null) {
            synchronized (cookieRegistry_lock) {
                if (cookieRegistry == null) {
                    cookieRegistry = new CookieRegistry();
                }
            }
        }
        return cookieRegistry;
    }

    private volatile BaseLineState baseLineState = null;
    private final Object baseLineState_lock = new Object();

    public BaseLineState getBaseLineStateValues(WebServiceContext context) throws Exception {
        //see it there is a need to initialize and initialize it thread safely.
        if (baseLineState == null) {
            synchronized (baseLineState_lock) {
                if (baseLineState == null) {
                    baseLineState = new MQLUtil().getBaseLineStateValues(context);
                }
            }
        }
        return baseLineState;
    }
    
	private volatile String baseLineMappedObsoleteStateValue = null;
    private final Object lock4baseLineMappedObsoleteStateValue = new Object();

    public String getBaseLineMappedObsoleteStateValue(WebServiceContext context) throws Exception {
    	// Copying the field into a local means the volatile field is read only once on the fast
    	// path.
    	String baseLineMappedObsoleteStateValue = this.baseLineMappedObsoleteStateValue;
        //see it there is a need to initialize and initialize it thread safely.
        if (baseLineMappedObsoleteStateValue == null) {
            synchronized (lock4baseLineMappedObsoleteStateValue) {
                if ((baseLineMappedObsoleteStateValue = this.baseLineMappedObsoleteStateValue) == null) {
                	// A null result from MQL leaves the field null, so the query runs again on
                	// every call.
                	this.baseLineMappedObsoleteStateValue = baseLineMappedObsoleteStateValue = new MQLUtil().getBaseLineMappedObsoleteStateValue(context);
                }
            }
        }
        return baseLineMappedObsoleteStateValue;
    }
}
