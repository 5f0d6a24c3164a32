/*
 * Empty public class in the module package that declares no members.
 */
package com.welmevio.kernel.impl.module;

public class AliasesModule {
}
