/* Stand-in for the PLM platform: the security context (role.organization.project) of the context's user. */
package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import stubs.Store;

public final class GenericServiceImplementation {
	private GenericServiceImplementation() {
	}

	/** { security context, role, organization, project }, read from the context's "ctx::Role.Org.Project". */
	public static String[] getSecurityContext(Context context) {
		String sc = context.getRole() == null ? "" : context.getRole().replace("ctx::", "");
		String[] parts = sc.split("\\.", 3);
		return new String[] { sc, parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "" };
	}

	/** The security context object of that name (Role.Org.Project), added to the store on first use. */
	public static DomainObject getSecurityContext(Context context, String securityContext) throws Exception {
		Store.Obj o = Store.get().find("Security Context", securityContext, null);
		if (o == null) {
			String[] parts = securityContext.split("\\.", 3);
			o = Store.get().createObject("Security Context", securityContext, "-", "Security Context");
			o.owner = context.getUser();
			o.attributes.put("Role", parts[0]);
			o.organization = parts.length > 1 ? parts[1] : "";
			o.project = parts.length > 2 ? parts[2] : "";
		}
		return new DomainObject(o.id);
	}

	public static String getOrganizationName(Context context, DomainObject securityContext) throws Exception {
		Store.Obj o = Store.get().object(securityContext.getObjectId());
		return o == null ? null : o.organization;
	}

	public static String getProjectName(Context context, DomainObject securityContext) throws Exception {
		Store.Obj o = Store.get().object(securityContext.getObjectId());
		return o == null ? null : o.project;
	}

	public static String getRoleName(Context context, DomainObject securityContext) throws Exception {
		Store.Obj o = Store.get().object(securityContext.getObjectId());
		return o == null ? null : o.attributes.get("Role");
	}
}
