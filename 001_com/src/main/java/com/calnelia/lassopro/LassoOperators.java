/*
 * Holds integer codes for comparison and logical operators as compile-time constants in a class
 * that cannot be instantiated, so callers pass these values wherever an operator code is expected.
 */
package com.calnelia.lassopro;

public final class LassoOperators {

	public static final int OP_GREATER_THAN = 1042292768;
	public static final int OP_GREATER_THAN_EQUALS = 1044193312;
	public static final int OP_EQUALS = 1025515552;
	public static final int OP_LESS_THAN = 1008738336;
	public static final int OP_LESS_THAN_EQUALS = 1010638880;
	public static final int OP_BEGINS_WITH = 1650947956;
	public static final int OP_ENDS_WITH = 1701733491;
	public static final int OP_CONTAINS = 1668247156;
	public static final int OP_NOT_CONTAINS = 560166003;
	public static final int OP_NOT_BEGINS_WITH = 560097139;
	public static final int OP_NOT_ENDS_WITH = 560295524;
	public static final int OP_AND = 1095648288;
	public static final int OP_OR = 1330782240;
	public static final int OP_NOT = 1313821728;
	public static final int OP_NO = 1852776480;
	public static final int OP_ANY = 1634629920;
	public static final int OP_IN_LIST = 544107636;
	public static final int OP_NOT_IN_LIST = 560884852;
	public static final int OP_IN_FULL_TEXT = 543585400;
	public static final int OP_IN_REGEXP = 544372848;
	public static final int OP_NOT_IN_REGEXP = 561150064;
	/**
	 * OP_NOT_EQUALS is the same value as OP_NOT, so code that receives the integer cannot tell the
	 * two operators apart.
	 */
	public static final int OP_NOT_EQUALS = OP_NOT;
	/**
	 * OP_DEFAULT equals OP_BEGINS_WITH, so picking the default gives the same code as asking for
	 * begins-with.
	 */
	public static final int OP_DEFAULT = OP_BEGINS_WITH;

	private LassoOperators() {
	}

}
