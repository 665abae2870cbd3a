/*
 * Re-exports com.cytetro.lassopro.LassoCall under this package, inheriting everything and adding
 * no members.
 */
package com.calnelia.lassopro;

public class LassoCall extends com.cytetro.lassopro.LassoCall 
{
}
