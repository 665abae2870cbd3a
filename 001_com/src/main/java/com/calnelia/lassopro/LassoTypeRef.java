/*
 * Exposes the com.cytetro LassoTypeRef under this package without adding members.
 */
package com.calnelia.lassopro;

public class LassoTypeRef extends com.cytetro.lassopro.LassoTypeRef {

}
