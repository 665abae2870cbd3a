/*
 * Exposes the com.cytetro LassoValue under this package without adding members.
 */
package com.calnelia.lassopro;

public class LassoValue extends com.cytetro.lassopro.LassoValue {

}
