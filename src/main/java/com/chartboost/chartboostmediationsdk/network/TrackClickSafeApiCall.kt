/*
 * Sends click tracking for one auction to the given url and always returns a
 * ChartboostMediationNetworkingResult rather than throwing. The auction id is the only body
 * content, wrapped in a SimpleTrackingRequestBody, and the lifecycle header map carries the load
 * id, app set id, ad type and app id. The result mapping matches the impression tracker: 2xx is
 * Success, any other HTTP status is Failure with its code, and a thrown exception is Failure with
 * code -1.
 */
package com.chartboost.chartboostmediationsdk.network

import com.chartboost.chartboostmediationsdk.ChartboostMediationSdk
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError.LoadError
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError.OtherError
import com.chartboost.chartboostmediationsdk.network.model.ChartboostMediationHeaderMap
import com.chartboost.chartboostmediationsdk.network.model.ChartboostMediationNetworkingResult
import com.chartboost.chartboostmediationsdk.network.model.SimpleTrackingRequestBody
import com.chartboost.chartboostmediationsdk.utils.chartboostMediationJson
import com.chartboost.chartboostmediationsdk.utils.LogController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.UnitSerializer
import java.net.UnknownHostException

internal suspend fun trackClickSafeApiCall(
    auctionId: String,
    url: String,
    loadId: String,
    appSetId: String,
    adType: String,
): ChartboostMediationNetworkingResult<Unit?> {
    // The whole request and its result mapping run on Dispatchers.IO, so a suspended caller waits
    // without blocking its own thread.
    return withContext(Dispatchers.IO) {
        try {
            val simpleTrackingRequestBody = SimpleTrackingRequestBody(auctionId)

            // A null app id is replaced through orEmpty before it reaches the header map.
            val response = ChartboostMediationNetworking.api.trackClick(
                path = url,
                headerMap = ChartboostMediationHeaderMap.ChartboostMediationAdLifecycleHeaderMap(
                    loadId = loadId,
                    appSetId = appSetId,
                    adType = adType,
                    appId = ChartboostMediationSdk.getAppId().orEmpty(),
                ),
                simpleTrackingRequestBody = simpleTrackingRequestBody,
            )

            // This is computed for every response but used only when the status is not 2xx.
            val errorResponse = NetworkErrorTransformer.transform(response)

            if (response.isSuccessful) {
                try {
                    // Decoding happens only for 200; any other 2xx, such as 204, gives Success
                    // with null data and never touches the body.
                    val responseData =
                        if (response.code() == 200) chartboostMediationJson.decodeFromString<Unit?>(
                            UnitSerializer.nullable,
                            response.body().orEmpty(),
                        ) else null
                    ChartboostMediationNetworkingResult.Success(response.code(), response.headers(), responseData)
                } catch (throwable: SerializationException) {
                    // A parse error reports -1 instead of the real 2xx code, together with the
                    // response headers and InternalError.
                    ChartboostMediationNetworkingResult.JsonParsingFailure(
                        httpStatusCode = -1,
                        headers = response.headers(),
                        chartboostMediationError = OtherError.InternalError,
                        throwable = throwable,
                    )
                } catch (throwable: Throwable) {
                    // Any other throwable from reading or decoding the body also becomes Failure
                    // with -1 and InternalError.
                    ChartboostMediationNetworkingResult.Failure(
                        httpStatusCode = -1,
                        headers = response.headers(),
                        chartboostMediationError = OtherError.InternalError,
                        throwable = throwable,
                    )
                }
            } else {
                // For example, a 500 gives Failure(500, headers, the transformer's error, or
                // InternalError when it gives none).
                ChartboostMediationNetworkingResult.Failure(
                    httpStatusCode = response.code(),
                    headers = response.headers(),
                    chartboostMediationError = errorResponse?.chartboostMediationError
                        ?: OtherError.InternalError,
                )
            }
        } catch (throwable: Throwable) {
            LogController.e("Error making network request: ${throwable.message}")
            // An UnknownHostException marks lost connectivity; every other failure before a
            // response arrives is treated as a networking error.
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
