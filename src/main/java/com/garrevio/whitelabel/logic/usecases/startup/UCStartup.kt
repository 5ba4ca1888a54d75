/*
 * Sends the device identifier, business id, app version and session token. On a true status with a
 * business, it fills three singletons from the response: the business profile, the colour slots
 * and the store cache. When the status is not true or no business came back, it emits false
 * without touching any of them.
 */
package com.garrevio.whitelabel.logic.usecases.startup

import android.graphics.Color
import com.garrevio.whitelabel.AppConfig
import com.garrevio.whitelabel.logic.BaseResponse
import com.garrevio.whitelabel.logic.BaseResult
import com.garrevio.whitelabel.logic.usecases.UseCase
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData
import com.garrevio.whitelabel.models.appstyle.AppStyle
import com.garrevio.whitelabel.models.appstyle.AppStyleColor
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.cache.StoreCache
import rx.Single
import javax.inject.Inject

/**
 * Loads the business profile, its colours and its stores at start; true when the server has them.
 */
class UCStartup @Inject constructor(dep: UseCaseDependencies) :
    UseCase<Void?, Boolean>(dep, "startup.json") {

    @Inject
    lateinit var businessProfile: BusinessProfile

    @Inject
    lateinit var appStyle: AppStyle

    @Inject
    lateinit var storeCache: StoreCache

    override fun requestRaw(parameter: Void?): Single<Boolean> {
        val request = Request(sessionLazy.get().getToken(), constants.deviceIdentifier, constants.businessId, AppConfig.APP_VERSION)
        debugRequest(request)
        return api.startup(runtimeUrl(), request).map { response ->
            debugResponse(response)
            updateSessionToken(response)
            val result = response.result
            val business = result?.business
            if (result?.status != true || business == null) return@map false
            // Copies each public field of the parsed profile into the injected singleton rather
            // than replacing it, so every holder of BusinessProfile sees the new values.
            for (field in BusinessProfile::class.java.fields) {
                field.set(businessProfile, field.get(business))
            }
            // Set after the copy, so the value from the response envelope wins over any value
            // copied from the business object.
            businessProfile.minAppVersion = response.minAppVersion
            // Each hex string goes through Color.parseColor, which throws on a string it cannot
            // read. That errors the Single after earlier slots were written and before the stores
            // are set. Slots absent from the response keep any earlier colour.
            result.colors?.forEach { (slot, hex) -> appStyle.colors[slot] = AppStyleColor(Color.parseColor(hex)) }
            storeCache.setStores(result.storeProfiles, result.stores)
            true
        }
    }

    class Request(val sessionToken: String?, val deviceIdentifier: String?, val businessId: Int, val appVersion: Int)

    class Response : BaseResponse() {
        var result: Result? = null
    }

    class Result : BaseResult() {
        var business: BusinessProfile? = null
        var colors: Map<Int, String>? = null
        var storeProfiles: Array<JStoreProfile>? = null
        var stores: Array<JStoreUserLocationData>? = null
    }
}
