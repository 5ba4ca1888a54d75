/*
 * Loads a store's custom places by store id and returns them sorted in ascending display order. It
 * returns null when the response, its result or its list of places is missing or empty. Response
 * holds an optional result, and CustomPlace maps the server's display_order field onto
 * displayOrder.
 */
package com.garrevio.whitelabel.logic.usecases.get_custom_places

import com.google.gson.annotations.SerializedName
import com.garrevio.whitelabel.logic.BaseResponse
import com.garrevio.whitelabel.logic.usecases.UseCase
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies
import rx.Single

class UCGetCustomPlaces(
    useCaseDependencies: UseCaseDependencies
)
    : UseCase<Int, List<UCGetCustomPlaces.CustomPlace>?>(
    useCaseDependencies,
    "getStoreCustomplaces.json"
)
{
    // Usecase Interaction
    // ------------------------------------------

    override fun requestRaw(parameter: Int): Single<List<CustomPlace>?> {
        return api.getCustomPlaces(
            runtimeUrl(),
            Request(storeId = parameter)
        ).map {
            val details = it?.result

            // The != false check treats a null anywhere in the chain like an empty list, because
            // isEmpty() then yields null rather than false. For example, a missing result and an
            // empty list both produce null.
            if(details?.customplaces?.isEmpty() != false)
                null
            else
                details.customplaces.sortedBy { place -> place.displayOrder }
        }
    }

    // API Schema
    // ------------------------------------------

    data class Request(
        val storeId: Int
    )

    class Response : BaseResponse()
    {
        var result: Result? = null
            private set
    }

    data class Result(
        val status: Boolean
        , val customplaces: List<CustomPlace>
    )

    data class CustomPlace(
        val id: Int
        , val name: String
        , @SerializedName("display_order")
        val displayOrder: Int)
}
