/*
 * Navigator.Extras whose constructor takes an optional install monitor and optional destination
 * extras.
 */
package androidx.navigation.x

import androidx.navigation.Navigator

class DynamicExtras @JvmOverloads constructor(
    installMonitor: DynamicInstallMonitor? = null,
    destinationExtras: Navigator.Extras? = null
) : Navigator.Extras
