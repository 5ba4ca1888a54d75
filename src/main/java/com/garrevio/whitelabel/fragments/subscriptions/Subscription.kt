package com.garrevio.whitelabel.fragments.subscriptions

/** One subscription of the member, as getSubscriptions.json returns it. */
class Subscription(val name: String = "", val schedule: String = "")
