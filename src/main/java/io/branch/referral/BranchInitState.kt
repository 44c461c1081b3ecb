package io.branch.referral

/**
 * Whether Branch's session is initialised. Branch 5.0.1 (every served version lacks isInitialized)
 * keeps its session state to its own package, so this extension reads it from there.
 */
val Branch.isInitialized: Boolean
    get() = getInitState() == Branch.SESSION_STATE.INITIALISED
