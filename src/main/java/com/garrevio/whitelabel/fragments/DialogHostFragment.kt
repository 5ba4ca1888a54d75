/*
 * Answers availability questions about stores at the current time: whether a store takes orders,
 * whether it is open now or later today for delivery or collection, when it next opens, and which
 * listed stores are open or nearest. Time checks go through todaysHours, which applies the store's
 * closure and allowed flags, and hours, which turns one weekday's "start-end" text into two
 * instants on the given day. The subscription helpers read the injected basket's cycle through
 * Dagger's Lazy, so the Basket is only obtained on first use.
 */
package com.garrevio.whitelabel.fragments

import com.garrevio.whitelabel.models.OrderType
import com.garrevio.whitelabel.models.basket.Basket
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.business.SubscriptionPlan
import com.garrevio.whitelabel.utils.DateTimeHelper
import dagger.Lazy
import org.joda.time.DateTime
import org.joda.time.LocalTime
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tells when stores take orders, from their weekly hours (Store.deliveryHours/collectionHours);
 * a store without hours for a method is always open for it.
 */
@Singleton
class DialogHostFragment @Inject constructor(private val basket: Lazy<Basket>) {

    fun isUnavailable(s: Store): Boolean = s.isTemporarilyClosed

    fun acceptsOrders(store: Store?): Boolean = store != null && !isUnavailable(store)

    /** The basket's subscription schedule when the store offers that cycle. */
    fun getSchedule(store: Store): String? {
        // With no cycle in the basket the answer is null before the store is looked at.
        val cycle = basket.get().subscriptionCycle ?: return null
        return if (supportsCycle(store, cycle)) SubscriptionPlan.Cycle.toSchedule(cycle) else null
    }

    fun supportsCycle(store: Store, cycle: SubscriptionPlan.Cycle): Boolean =
        store.subscriptionCycles?.contains(cycle) == true

    fun isOpenFor(store: Store, type: OrderType, now: DateTime): Boolean {
        val hours = todaysHours(store, type, now) ?: return false
        // Half-open interval: with hours 11:00-22:00, 11:00 counts as open and 22:00 as closed.
        return !now.isBefore(hours.first) && now.isBefore(hours.second)
    }

    /** Opens later today for that method. */
    fun isAvailableLater(store: Store, type: OrderType, now: DateTime): Boolean {
        val hours = todaysHours(store, type, now) ?: return false
        return now.isBefore(hours.first)
    }

    fun getNextOpeningTime(store: Store, isDelivery: Boolean): DateTime {
        val now = DateTimeHelper.now()
        // Returns today's opening instant only while it is still ahead. When the store is already
        // open, past closing, closed today or without weekly hours (start of day is not after
        // now), it returns now. Unlike isOpenFor, it ignores the closure and allowed flags.
        return hours(store, isDelivery, now)?.first?.takeIf { it.isAfter(now) } ?: now
    }

    /** ISO weekday, 1 = Monday. */
    fun opensOn(store: Store, delivery: Boolean, weekday: Int): Boolean =
        hours(store, delivery, DateTimeHelper.now().withDayOfWeek(weekday)) != null

    fun getCollectionStore(stores: List<Store>): Store? {
        val now = DateTimeHelper.now()
        // Takes the first open store in list order; gives null when none is open or the list is
        // empty.
        return stores.firstOrNull { isOpenFor(it, OrderType.COLLECTION, now) }
    }

    /**
     * A null distance ranks as Double.MAX_VALUE, behind every store that has one; an empty list
     * gives null.
     */
    fun getNearestStore(stores: List<Store>): Store? = stores.minByOrNull { it.distance ?: Double.MAX_VALUE }

    fun canDeliver(stores: List<Store>, selectedStoreDelivers: Boolean): Boolean {
        val now = DateTimeHelper.now()
        // A true flag short-circuits, so the list is only scanned when the selected store does not
        // deliver.
        return selectedStoreDelivers || stores.any { isOpenFor(it, OrderType.DELIVERY, now) }
    }

    fun countCollectionStores(stores: List<Store>, selectedStoreCollects: Boolean): Int {
        val now = DateTimeHelper.now()
        val count = stores.count { isOpenFor(it, OrderType.COLLECTION, now) }
        // With no listed store open for collection but the selected one collecting, the result is
        // 1: for example, count 0 and true gives 1, while count 3 stays 3 whatever the flag.
        return if (count == 0 && selectedStoreCollects) 1 else count
    }

    private fun todaysHours(store: Store, type: OrderType, now: DateTime): Pair<DateTime, DateTime>? {
        // A temporarily closed store gets no hours here, so isOpenFor and isAvailableLater both
        // report it shut.
        if (!acceptsOrders(store)) return null
        return when (type) {
            // Delivery needs deliveryAllowed and an isOpenForDelivery that is not false, so null
            // counts as open. Any type other than delivery and collection reads collection hours
            // without checking collectionAllowed.
            OrderType.DELIVERY -> if (store.deliveryAllowed && store.isOpenForDelivery != false) hours(store, true, now) else null
            OrderType.COLLECTION -> if (store.collectionAllowed) hours(store, false, now) else null
            else -> hours(store, false, now)
        }
    }

    private fun hours(store: Store, delivery: Boolean, day: DateTime): Pair<DateTime, DateTime>? {
        // With no weekly list for the method, the span runs from this midnight to the next one.
        val start = day.withTimeAtStartOfDay()
        val week = (if (delivery) store.deliveryHours else store.collectionHours)
            ?: return Pair(start, start.plusDays(1))
        // Joda's dayOfWeek is 1 for Monday, so index 0 is Monday's entry. A list too short for the
        // day, or an entry that does not split into exactly two parts on "-", means closed that
        // day.
        val span = week.getOrNull(day.dayOfWeek - 1)?.split("-")?.takeIf { it.size == 2 } ?: return null
        // Both ends are set on the given day, so "11:00-22:00" on a Tuesday gives Tuesday 11:00 to
        // Tuesday 22:00. Text that LocalTime.parse cannot read throws instead of counting as
        // closed.
        return Pair(day.withTime(LocalTime.parse(span[0].trim())), day.withTime(LocalTime.parse(span[1].trim())))
    }
}
