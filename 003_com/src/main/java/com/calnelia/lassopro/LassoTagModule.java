/*
 * Abstract alias of com.cytetro.lassopro.LassoTagModule here; modules must subclass it rather than
 * instantiate it.
 */
package com.calnelia.lassopro;

abstract public class LassoTagModule extends com.cytetro.lassopro.LassoTagModule
{
}
