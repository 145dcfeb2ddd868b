/*
 * Creates providers for the expand framework: getId returns a fixed factory id, and create ignores
 * the service locator and returns a new PPRExpandProvider on each call.
 */
package com.lanvebex.pprRestServices.lifecycle.extensibility.ExpandProvider.Implementation;

import com.lanvebex.lifecycle.extensibility.IExpandProvider;
import com.lanvebex.lifecycle.extensibility.IExpandProviderFactory;
import com.lanvebex.lifecycle.extensibility.IServiceLocator;

import java.util.UUID;

public class PPRExpandProviderFactory implements IExpandProviderFactory {
    /**
     * Distinct from the id that the provider itself reports.
     */
    public static final UUID id = UUID.fromString("d449242e-f213-11ec-b939-0242ac120002");

    public PPRExpandProviderFactory() {}

    public UUID getId(){
        return PPRExpandProviderFactory.id;
    }

    public IExpandProvider create(IServiceLocator locator){
        return new PPRExpandProvider();
    }

}
