/*
 * Holds one app-wide AdViewModel, which must be assigned before any read.
 */
package com.elberio.gtoolpro

object AdMobManager {

    lateinit var adViewModel: AdViewModel
}
