package com.garrevio.whitelabel.logic.usecases

/**
 * A member as the server sends it; the first custom value is the member's segment.
 */
class JMember(
    @JvmField val id: Int,
    @JvmField val email: String?,
    @JvmField val billingDetails: JBillingDetails?,
    @JvmField val customData: CustomData?
) {
    /**
     * Both customData and segment may be null; check both before reading.
     */
    data class CustomData(val segment: Int?)
}
