/*
 * Gives fixed answers for DELLmiAbstractProductionEntity objects: which capabilities are offered,
 * and which provider serves Expand and composee options. No answer depends on the context,
 * operation or object set passed in.
 */
package com.lanvebex.pprRestServices.lifecycle.OperationProvider.Impl;

import com.lanvebex.lifecycle.extensibility.CapabilityConstant;
import com.lanvebex.lifecycle.extensibility.DefaultValue;
import com.lanvebex.lifecycle.extensibility.IOperationProvider2;
import com.lanvebex.lifecycle.extensibility.IServiceLocator;
import com.lanvebex.lifecycle.extensibility.OperationType;
import com.lanvebex.lifecycle.extensibility.ProviderConstants;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import matrix.db.Context;

// This operation provider is for item  DELLmiAbstractProductionEntity
// It indicates that Duplicate operator is supported by the provider.
public class DELLmiAbstractProductionEntity implements IOperationProvider2 {

    /**
     * Fixed identifier of this provider.
     */
    public final static UUID id = UUID.fromString("eaf3f4cb-1960-4dee-aa2d-45494b7227f7");

    public String[] ObjectType()
    {
        return new String[]{"DELLmiAbstractProductionEntity"};
    }

    public OperationType[] OperationType()
    {
        return new OperationType[]{com.lanvebex.lifecycle.extensibility.OperationType.Duplicate};
    }

    public UUID[] getCapabilites(Context context, OperationType operation, Set<String> set, IServiceLocator serviceLocator)
    {
        // Returns the same four ids on every call. The first is the private constant below, which
        // holds the same UUID as the one in DELFmiFunctionReference.
        return new UUID[]{
                com.lanvebex.pprRestServices.lifecycle.OperationProvider.Impl.DELLmiAbstractProductionEntity.ADVANCED_DUPLICATE_OOTB,
                CapabilityConstant.AddPrefix,
                CapabilityConstant.Expand,
                CapabilityConstant.ManageComposees
                };
    }

    /**
     * No capability has a default value.
     */
    public Optional<DefaultValue> getCapabilityDefault(OperationType operation, UUID capabilityId){ return Optional.empty(); }

    public Optional<UUID> getProviderId(OperationType operation, UUID capabilityId)
    {
        // Compares with ProviderConstants ids: Expand maps to the expand provider factory, and
        // ComposeeOptions maps to the production-entity compose options. Any other id gives an
        // empty result whatever the operation.
        if (capabilityId.equals(ProviderConstants.Expand))
        {
            return Optional.of(com.lanvebex.pprRestServices.lifecycle.ExpandProvider.Impl.PPRExpandProviderFactory.id);
        }
        else if (capabilityId.equals(ProviderConstants.ComposeeOptions))
        {
            return Optional.of(com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl.PPRProductionEntityComposeOptions.id);
        }
        else
            return Optional.empty();
    }

    public boolean stopPropagation(OperationType operation)
    {
        // False for every operation.
        return false;
    }


    private static final UUID ADVANCED_DUPLICATE_OOTB = UUID.fromString("551d7bbe-b8d3-44b5-b0ea-5941f207e144");

}
