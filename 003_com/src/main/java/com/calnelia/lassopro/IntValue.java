/*
 * Re-exports com.cytetro.lassopro.IntValue under this package, inheriting everything and adding no
 * members.
 */
package com.calnelia.lassopro;

public class IntValue extends com.cytetro.lassopro.IntValue 
{
}
