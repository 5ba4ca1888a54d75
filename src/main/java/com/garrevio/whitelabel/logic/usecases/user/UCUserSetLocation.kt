/*
 * Sends the session token with either a location id and retailer flag or a longitude and latitude,
 * depending on which createRequest built the request. On a true status it stores any returned
 * coordinates in UserDetailsCache and the stores in StoreCache, then emits true. Otherwise it
 * emits false.
 */
package com.garrevio.whitelabel.logic.usecases.user

import com.garrevio.whitelabel.logic.BaseResponse
import com.garrevio.whitelabel.logic.BaseResult
import com.garrevio.whitelabel.logic.usecases.UseCase
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData
import com.garrevio.whitelabel.models.cache.StoreCache
import com.garrevio.whitelabel.models.cache.UserDetailsCache
import rx.Single
import javax.inject.Inject

/**
 * Tells the server where the user is, by a store's location or by coordinates; on success the
 * stores come back measured from there.
 */
class UCUserSetLocation @Inject constructor(dep: UseCaseDependencies) :
    UseCase<UCUserSetLocation.Request, Boolean>(dep, "setLocation.json") {

    @Inject
    lateinit var storeCache: StoreCache

    @Inject
    lateinit var userDetailsCache: UserDetailsCache

    override fun requestRaw(parameter: Request): Single<Boolean> {
        // The token is written into the caller's Request, so the object carries whichever token is
        // current when it is sent.
        parameter.sessionToken = sessionLazy.get().getToken()
        debugRequest(parameter)
        return api.userSetLocation(runtimeUrl(), parameter).map { response ->
            debugResponse(response)
            // This check comes before updateSessionToken. When it holds, this response's token is
            // not applied and no cache changes.
            if (weNeedNewerVersion(response)) {
                return@map false
            }
            updateSessionToken(response)
            val result = response.result
            // A null result, or a null or false status, emits false and leaves both caches
            // untouched.
            if (result?.status == true) {
                result.location?.let {
                    userDetailsCache.latitude = it.lat
                    userDetailsCache.longitude = it.lng
                }
                storeCache.setStores(result.storeProfiles, result.stores)
                true
            } else {
                false
            }
        }
    }

    /**
     * Fields a factory does not set stay null.
     */
    class Request(
        val locationId: Int? = null,
        val retailer: Boolean? = null,
        val longitude: Double? = null,
        val latitude: Double? = null
    ) {
        var sessionToken: String? = null
    }

    class Response : BaseResponse() {
        var result: Result? = null
    }

    class Result : BaseResult() {
        var location: JLocation? = null
        var storeProfiles: Array<JStoreProfile>? = null
        var stores: Array<JStoreUserLocationData>? = null
    }

    companion object {
        @JvmStatic
        fun createRequest(locationId: Int, retailer: Boolean) = Request(locationId = locationId, retailer = retailer)

        @JvmStatic
        fun createRequest(longitude: Double, latitude: Double) = Request(longitude = longitude, latitude = latitude)
    }
}
