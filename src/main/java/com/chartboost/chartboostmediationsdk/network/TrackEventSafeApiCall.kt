/*
 * Posts a metrics event to the given url and returns a ChartboostMediationNetworkingResult for
 * every outcome, so callers never see an exception. Unlike the impression and click trackers, it
 * sends the caller's MetricsRequestBody unchanged, adds the queue id to the lifecycle headers and
 * takes the ad type from the body's placementType. Status handling is the same: 2xx gives Success,
 * with the body decoded only for 200; other statuses give Failure with their code; exceptions give
 * Failure with -1.
 */
package com.chartboost.chartboostmediationsdk.network

import com.chartboost.chartboostmediationsdk.ChartboostMediationSdk
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError.LoadError
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError.OtherError
import com.chartboost.chartboostmediationsdk.network.model.ChartboostMediationHeaderMap
import com.chartboost.chartboostmediationsdk.network.model.ChartboostMediationNetworkingResult
import com.chartboost.chartboostmediationsdk.network.model.MetricsRequestBody
import com.chartboost.chartboostmediationsdk.utils.chartboostMediationJson
import com.chartboost.chartboostmediationsdk.utils.LogController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.UnitSerializer
import java.net.UnknownHostException

internal suspend fun trackEventSafeApiCall(
    url: String,
    loadId: String,
    appSetId: String,
    queueId: String,
    metricsRequestBody: MetricsRequestBody,
): ChartboostMediationNetworkingResult<Unit?> {
    // Running on Dispatchers.IO moves the network call off the caller's thread for its whole
    // duration.
    return withContext(Dispatchers.IO) {
        try {
            // The placementType and app id are nullable and become non-null through orEmpty, so a
            // body without a placement type can still be sent.
            val response = ChartboostMediationNetworking.api.trackEvent(
                path = url,
                headerMap = ChartboostMediationHeaderMap.ChartboostMediationAdLifecycleHeaderMap(
                    loadId = loadId,
                    appSetId = appSetId,
                    queueId = queueId,
                    adType = metricsRequestBody.placementType.orEmpty(),
                    appId = ChartboostMediationSdk.getAppId().orEmpty(),
                ),
                metricsRequestBody = metricsRequestBody,
            )

            // Its error is consulted only when the response is not successful.
            val errorResponse = NetworkErrorTransformer.transform(response)

            if (response.isSuccessful) {
                try {
                    // For 200 the body is decoded as a nullable Unit just to validate it; for
                    // example, a 202 skips this and returns Success(202, headers, null).
                    val responseData =
                        if (response.code() == 200) chartboostMediationJson.decodeFromString<Unit?>(
                            UnitSerializer.nullable,
                            response.body().orEmpty(),
                        ) else null
                    ChartboostMediationNetworkingResult.Success(response.code(), response.headers(), responseData)
                } catch (throwable: SerializationException) {
                    // The serializer's exception becomes JsonParsingFailure with status -1 and
                    // InternalError, keeping the response headers.
                    ChartboostMediationNetworkingResult.JsonParsingFailure(
                        httpStatusCode = -1,
                        headers = response.headers(),
                        chartboostMediationError = OtherError.InternalError,
                        throwable = throwable,
                    )
                } catch (throwable: Throwable) {
                    // Any other error while handling a 2xx body becomes Failure with -1, the
                    // headers and InternalError.
                    ChartboostMediationNetworkingResult.Failure(
                        httpStatusCode = -1,
                        headers = response.headers(),
                        chartboostMediationError = OtherError.InternalError,
                        throwable = throwable,
                    )
                }
            } else {
                // For example, a 400 yields Failure(400, headers, the transformer's error, or
                // InternalError when it gives none).
                ChartboostMediationNetworkingResult.Failure(
                    httpStatusCode = response.code(),
                    headers = response.headers(),
                    chartboostMediationError = errorResponse?.chartboostMediationError
                        ?: OtherError.InternalError,
                )
            }
        } catch (throwable: Throwable) {
            // This is reached when building the headers, sending the request or transforming the
            // response throws; the message is logged before it is mapped.
            LogController.e("Error making network request: ${throwable.message}")
            // Only UnknownHostException maps to NoConnectivity; everything else maps to
            // NetworkingError, with status -1 and null headers.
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
