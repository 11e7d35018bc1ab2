/*
 * Runs network calls for push registration, analytics and logging on viewModelScope and reports
 * their outcomes to observers as Resource values through SingleLiveEvent streams. Push
 * subscription and push initialization post a loading state first, then success with the response
 * body or error with the HTTP message or exception text. Analytics reports only success or HTTP
 * error, and the log calls report nothing. initPush fetches the app config and registers the push
 * token concurrently.
 */
package com.lorsalin.fisher.data

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.lorsalin.fisher.network.APIConfigRepository
import com.lorsalin.fisher.network.APILogRepository
import com.lorsalin.fisher.network.ApiRepository
import com.lorsalin.fisher.network.MyResponse
import com.lorsalin.fisher.utils.Resource
import com.lorsalin.fisher.utils.SingleLiveEvent
import com.lorsalin.fisher.utils.saveConfig
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.tasks.await
import okhttp3.RequestBody
import java.util.Locale

class MyViewModel(
    private val apiRepository: ApiRepository,
    private val apiConfigRepository: APIConfigRepository,
    private val apiLogRepository: APILogRepository
) : ViewModel() {

    /**
     * Each stream carries Resource states and is posted from coroutines with postValue, so updates
     * can come from any thread.
     */
    val subscribePushStatus = SingleLiveEvent<Resource<MyResponse>>()
    val analyticResponse = SingleLiveEvent<Resource<MyResponse>>()
    val pushData = SingleLiveEvent<Resource<MyResponse>>()

    /**
     * Posts loading before the request, so observers always see loading followed by exactly one
     * success or error.
     */
    fun subscribeToPushCurrentUser(tokenFCM: String, userUUID: String, body: RequestBody) {
        viewModelScope.launch {
            try {
                subscribePushStatus.postValue(Resource.loading(null))
                val response = apiRepository.subscribeToPushCurrentUser(tokenFCM, userUUID, body)
                if (response.isSuccessful)
                    subscribePushStatus.postValue(Resource.success(response.body()))
                else
                    subscribePushStatus.postValue(Resource.error(response.message(), null))

            } catch (ex: Exception) {
                ex.printStackTrace()
                // A null exception message becomes the text "null" here, because Kotlin's toString
                // on a null String? returns "null".
                subscribePushStatus.postValue(Resource.error(ex.message.toString(), null))
            }
        }
    }

    /**
     * Posts no loading state, and an exception is only printed, so observers get nothing when the
     * call throws.
     */
    fun analytics(args: HashMap<String, String>) {
        viewModelScope.launch {
            try {
                val response = apiRepository.analytics(args)
                if (response.isSuccessful)
                    analyticResponse.postValue(Resource.success(response.body()))
                else
                    analyticResponse.postValue(Resource.error(response.message(), null))

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Returns at once, with the request running in viewModelScope; no result is exposed to
     * observers.
     */
    fun sendResponse(args: HashMap<String, Any>) {
        viewModelScope.launch {
            apiLogRepository.sendResponse(args)
        }
    }

    fun sendRequest(args: HashMap<String, Any>) {
        viewModelScope.launch {
            apiLogRepository.sendRequest(args)
        }
    }

    fun initPush(context: Context) {
        viewModelScope.launch {

            pushData.postValue(Resource.loading(null))

            // Under supervisorScope a failure in one async child does not cancel its sibling, and
            // both bodies also catch Exception themselves.
            supervisorScope {

                val updateConfigDeferred = async {
                    try {
                        val response = apiConfigRepository.getAppConfig()
                        if (response.isSuccessful) {
                            // The config is saved only for a successful response with a non-null
                            // body; otherwise the stored config is left as it was.
                            response.body()?.let { saveConfig(it) }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                val initPushDeferred = async {
                    try {

                        val language: String = Locale.getDefault().language
                        // Without Play Services, or without a token, the device id stands in for the FCM token
                        val tokenFCM =
                            when (GoogleApiAvailability.getInstance()
                                .isGooglePlayServicesAvailable(context)) {
                                ConnectionResult.SUCCESS -> {
                                    // Suspends until the Firebase token task completes; a failed
                                    // task throws, which is caught below and posted as an error.
                                    val token = FirebaseMessaging.getInstance().token.await()

                                    // A fresh token is cached under fcm_token; with no token, the
                                    // cached one is used, and only if that is missing too does
                                    // ANDROID_ID serve.
                                    if (token != null) {
                                        Prefs.putString("fcm_token", token)
                                        token
                                    } else {
                                        Prefs.getString(
                                            "fcm_token",
                                            null
                                        ) ?: Settings.System.getString(
                                            context.contentResolver,
                                            Settings.Secure.ANDROID_ID
                                        )
                                    }
                                }

                                else -> Settings.System.getString(
                                    context.contentResolver,
                                    Settings.Secure.ANDROID_ID
                                )
                            }

                        val response = apiRepository.initPushLanguage(tokenFCM, language)
                        if (response.isSuccessful) {
                            pushData.postValue(Resource.success(response.body()))
                        } else {
                            pushData.postValue(Resource.error(response.message(), null))
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // Uses ex.toString(), which includes the exception class name, unlike the
                        // message-only text in subscribeToPushCurrentUser.
                        pushData.postValue(Resource.error(ex.toString(), null))
                    }
                }

                // Waits for both children, but only the push branch posts to pushData, so a failed
                // config fetch never shows up as an error state.
                awaitAll(initPushDeferred, updateConfigDeferred)
            }
        }
    }
}
