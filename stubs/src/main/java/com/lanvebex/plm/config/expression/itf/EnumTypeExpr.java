/* Stand-in for the PLM platform: the forms a configuration expression can be given in. */
package com.lanvebex.plm.config.expression.itf;

public enum EnumTypeExpr {
	TypeXSLTransformed
}
