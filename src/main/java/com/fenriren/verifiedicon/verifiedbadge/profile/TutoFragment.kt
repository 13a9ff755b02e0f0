/*
 * Declares private bundle keys for two fragment arguments.
 */
package com.fenriren.verifiedicon.verifiedbadge.profile

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
