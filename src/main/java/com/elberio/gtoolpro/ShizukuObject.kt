/*
 * Null shizukuService means unbound; reading shizuku before it is assigned throws.
 */
package com.elberio.gtoolpro

// Shared singleton reference
object ShizukuObject {
    var shizukuService: IMyService? = null
    lateinit var shizuku: ShizukuManager
}
