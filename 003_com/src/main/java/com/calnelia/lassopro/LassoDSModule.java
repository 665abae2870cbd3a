/*
 * Abstract alias of com.cytetro.lassopro.LassoDSModule here; modules must subclass it rather than
 * instantiate it.
 */
package com.calnelia.lassopro;

abstract public class LassoDSModule extends com.cytetro.lassopro.LassoDSModule
{
}
