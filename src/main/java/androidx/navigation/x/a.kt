package androidx.navigation.x

import androidx.navigation.Navigator

class a @JvmOverloads constructor(
    splitInstallState: b_2? = null,
    listener: Navigator.Extras? = null
) : Navigator.Extras
