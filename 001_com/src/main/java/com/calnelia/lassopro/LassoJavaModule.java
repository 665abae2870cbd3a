/*
 * Empty interface extending the same-named interface elsewhere, adding no members of its own.
 */
package com.calnelia.lassopro;

public interface LassoJavaModule extends com.cytetro.lassopro.LassoJavaModule {
}
