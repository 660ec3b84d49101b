package com.mx.welvilor.utils

/** The friend screens' other name for SuggestUtils' follow click. */
typealias FollowUtils = SuggestUtils
