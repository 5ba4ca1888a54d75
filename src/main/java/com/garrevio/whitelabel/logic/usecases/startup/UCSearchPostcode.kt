/*
 * Sends the trimmed postcode with the business id and session token. On a true status it stores
 * the returned coordinates, the postcode and the stores in the caches and emits true. Otherwise it
 * emits false and changes no cache.
 */
package com.garrevio.whitelabel.logic.usecases.startup

import com.garrevio.whitelabel.logic.usecases.UseCase
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import com.garrevio.whitelabel.models.cache.StoreCache
import com.garrevio.whitelabel.models.cache.UserDetailsCache
import rx.Single
import javax.inject.Inject

/**
 * Finds the stores near a postcode; on success the stores come back nearest first and the
 * postcode is kept as the user's.
 */
class UCSearchPostcode @Inject constructor(dep: UseCaseDependencies) :
    UseCase<String, Boolean>(dep, "searchPostcode.json") {

    @Inject
    lateinit var storeCache: StoreCache

    @Inject
    lateinit var userDetailsCache: UserDetailsCache

    override fun requestRaw(parameter: String): Single<Boolean> {
        val request = Request(sessionLazy.get().getToken(), constants.businessId, parameter.trim())
        debugRequest(request)
        return api.searchPostcode(runtimeUrl(), request).map { response ->
            debugResponse(response)
            updateSessionToken(response)
            val result = response.result
            // A null result, or a null or false status, emits false before any cache is touched.
            if (result?.status != true) return@map false
            result.location?.let {
                userDetailsCache.latitude = it.lat
                userDetailsCache.longitude = it.lng
            }
            // The trimmed postcode is kept, not the raw input. Coordinates are overwritten only
            // when the server sends a location.
            userDetailsCache.setPostcode(request.postcode)
            storeCache.setStores(result.storeProfiles, result.stores)
            true
        }
    }

    class Request(val sessionToken: String?, val businessId: Int, val postcode: String)
}
