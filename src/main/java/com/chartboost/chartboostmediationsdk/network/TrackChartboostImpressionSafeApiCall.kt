/*
 * Reports an ad impression to the tracking url and turns every outcome into a
 * ChartboostMediationNetworkingResult instead of throwing. On the IO dispatcher it wraps the bids
 * in an ImpressionRequestBody and sends lifecycle headers built from the load id, app set id, ad
 * type and SDK app id. A 2xx answer becomes Success, and only a status of exactly 200 has its body
 * parsed; any other HTTP status becomes Failure with that code. An exception from building or
 * sending the request becomes Failure with status -1.
 */
package com.chartboost.chartboostmediationsdk.network

import com.chartboost.chartboostmediationsdk.ChartboostMediationSdk
import com.chartboost.chartboostmediationsdk.domain.Bids
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError.LoadError
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError.OtherError
import com.chartboost.chartboostmediationsdk.network.model.ChartboostMediationHeaderMap
import com.chartboost.chartboostmediationsdk.network.model.ChartboostMediationNetworkingResult
import com.chartboost.chartboostmediationsdk.network.model.ImpressionRequestBody
import com.chartboost.chartboostmediationsdk.utils.chartboostMediationJson
import com.chartboost.chartboostmediationsdk.utils.LogController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.UnitSerializer
import java.net.UnknownHostException

internal suspend fun trackChartboostImpressionSafeApiCall(
    bids: Bids,
    url: String,
    loadId: String,
    appSetId: String,
    adType: String,
): ChartboostMediationNetworkingResult<Unit?> {
    // Dispatchers.IO keeps the blocking network call off the caller's dispatcher, so this can be
    // called from any coroutine context.
    return withContext(Dispatchers.IO) {
        try {
            val impressionRequestBody = ImpressionRequestBody(bids)

            // getAppId can return null, so orEmpty gives the header map a non-null value.
            val response = ChartboostMediationNetworking.api.trackChartboostImpression(
                path = url,
                headerMap = ChartboostMediationHeaderMap.ChartboostMediationAdLifecycleHeaderMap(
                    loadId = loadId,
                    appSetId = appSetId,
                    adType = adType,
                    appId = ChartboostMediationSdk.getAppId().orEmpty(),
                ),
                impressionRequestBody = impressionRequestBody,
            )

            // The transformer's result is read only in the non-successful branch below, where its
            // error, if there is one, replaces the generic InternalError.
            val errorResponse = NetworkErrorTransformer.transform(response)

            if (response.isSuccessful) {
                try {
                    // Only status 200 has its body decoded, as a nullable Unit, so Success never
                    // carries real data; for example, a 204 skips decoding and yields Success(204,
                    // headers, null).
                    val responseData =
                        if (response.code() == 200) chartboostMediationJson.decodeFromString<Unit?>(
                            UnitSerializer.nullable,
                            response.body().orEmpty(),
                        ) else null
                    ChartboostMediationNetworkingResult.Success(response.code(), response.headers(), responseData)
                } catch (throwable: SerializationException) {
                    // A body the nullable Unit serializer rejects becomes a parsing failure with
                    // status -1, even though the HTTP exchange itself succeeded.
                    ChartboostMediationNetworkingResult.JsonParsingFailure(
                        httpStatusCode = -1,
                        headers = response.headers(),
                        chartboostMediationError = OtherError.InternalError,
                        throwable = throwable,
                    )
                } catch (throwable: Throwable) {
                    ChartboostMediationNetworkingResult.Failure(
                        httpStatusCode = -1,
                        headers = response.headers(),
                        chartboostMediationError = OtherError.InternalError,
                        throwable = throwable,
                    )
                }
            } else {
                // For example, a 404 gives Failure(404, headers, the transformer's error, or
                // InternalError when the transformer gives none).
                ChartboostMediationNetworkingResult.Failure(
                    httpStatusCode = response.code(),
                    headers = response.headers(),
                    chartboostMediationError = errorResponse?.chartboostMediationError
                        ?: OtherError.InternalError,
                )
            }
        } catch (throwable: Throwable) {
            LogController.e("Error making network request: ${throwable.message}")
            // Only an unresolvable host maps to NoConnectivity; every other exception maps to
            // NetworkingError, and both carry status -1 and no headers.
            val chartboostMediationError = if (throwable is UnknownHostException) {
                OtherError.NoConnectivity
            } else {
                LoadError.NetworkingError
            }
            ChartboostMediationNetworkingResult.Failure(
                httpStatusCode = -1,
                headers = null,
                chartboostMediationError = chartboostMediationError,
                throwable = throwable,
            )
        }
    }
}
