package com.cytetro.lassopro;

/**
 * Reference to intrinsic types and object types.
 */
public class LassoTypeRef
{
	/** String token representing the "null" type. */
	public final static String LASSO_NULL = "null";
	/** String token representing the "boolean" type. */
	public final static String LASSO_BOOLEAN = "boolean";
	/** String token representing the "string" type.  */
	public final static String LASSO_STRING = "string";
	/** String token representing the "integer" type. */
	public final static String LASSO_INTEGER = "integer";
	/** String token representing the "decimal" type.  */
	public final static String LASSO_DECIMAL = "decimal";
	/** String token representing the "date" type. */
	public final static String LASSO_DATE = "date";
	/** String token representing the "pair" type. */
	public final static String LASSO_PAIR = "pair";
	/** String token representing the "array" type. */
	public final static String LASSO_ARRAY = "array";
	/** String token representing the "map" type. */
	public final static String LASSO_MAP = "map";
	/** String token representing the "tag" type. */
	public final static String LASSO_TAG = "tag";

	private long nativeRef;

	public boolean isNull()
	{
		return (nativeRef == 0);
	}
	
	public String toString()
	{
		return getClass().getName() + '@' + Integer.toHexString(hashCode()) + " [0x" + Long.toHexString(nativeRef) + ']';
	}
}
