package com.lanvebex.restWebServicesBase.utils;

/**
 * The phantom node configuration seen as the attributes it needs.
 */
public interface DeclarativeXmlPhantomNode extends IDeclarativeXMLAttributes {
}
