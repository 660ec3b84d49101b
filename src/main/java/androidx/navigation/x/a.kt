package androidx.navigation.x

import androidx.navigation.s

class a @JvmOverloads constructor(
    splitInstallState: b_2? = null,
    listener: s.a? = null
) : s.a
