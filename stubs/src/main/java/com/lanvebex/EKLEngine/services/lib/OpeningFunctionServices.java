/* Stand-in for the PLM platform: helpers that turn objects into knowledge values for the business rules, and back. */
package com.lanvebex.EKLEngine.services.lib;

import java.util.List;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweInstance;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

import matrix.db.Context;

/**
 * Converts values to knowledge values by ordered type checks: null throws, String, Integer,
 * Boolean, IKweInstance and List get their own builders, and anything else, a Long or date
 * included, is wrapped as a DatabaseObjectType instance.
 */
public class OpeningFunctionServices {

	/** A text, number, boolean, date, list (item by item) or entity as a knowledge value. */
	public static IKweValue convertObjectToIKweValue(Context context, IKweValueFactory factory, Object object)
			throws KweEvaluationException {
		if (object == null)
			throw new KweEvaluationException("No object to convert");
		if (object instanceof String)
			return factory.createString(context, (String) object);
		if (object instanceof Integer)
			return factory.createInteger(context, (Integer) object);
		if (object instanceof Boolean)
			return factory.createBoolean(context, (Boolean) object);
		if (object instanceof IKweInstance)
			return factory.createValueFromInstance(context, (IKweInstance) object);
		if (object instanceof List) {
			IKweValue list = KweInterfacesServices.getKweDictionary().findType(context, "List").createNonNullValue(context, object);
			return list;
		}
		return entityValue(context, factory, object);
	}

	public static IKweValue convertPLMxEntityDefToIKweValue(Context context, IKweValueFactory factory, PLMxEntityDef entity)
			throws KweEvaluationException {
		if (entity == null)
			throw new KweEvaluationException("No entity to convert");
		return entityValue(context, factory, entity);
	}

	/** The entity the instance stands for. */
	public static PLMxEntityDef convertIKweInstanceToPLMxEntityDef(IKweInstance instance) throws KweEvaluationException {
		if (instance instanceof KweInstance && ((KweInstance) instance).getEntity() instanceof PLMxEntityDef)
			return (PLMxEntityDef) ((KweInstance) instance).getEntity();
		throw new KweEvaluationException("The instance stands for no entity");
	}

	private static IKweValue entityValue(Context context, IKweValueFactory factory, Object entity) {
		return factory.createValueFromInstance(context,
				new KweInstance(KweInterfacesServices.getKweDictionary().findType(context, "DatabaseObjectType"), entity));
	}
}
