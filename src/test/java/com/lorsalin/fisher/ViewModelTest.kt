/*
 * Exercises MyViewModel against Backend. A subscription emits loading and then the answer, and
 * refused requests become error resources. Analytics and both log calls reach Backend.
 * SingleLiveEvent hands a value to a re-added observer only once.
 */
package com.lorsalin.fisher

import androidx.lifecycle.LiveData
import com.lorsalin.fisher.data.MyViewModel
import com.lorsalin.fisher.network.MyResponse
import com.lorsalin.fisher.ui.ErrorActivity
import com.lorsalin.fisher.utils.Resource
import com.lorsalin.fisher.utils.SingleLiveEvent
import com.lorsalin.fisher.utils.Status
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric

class ViewModelTest : AppTest() {
    /**
     * Resolved from the Koin graph that App started for this test, so it reaches Backend through
     * the real Retrofit.
     */
    private val viewModel: MyViewModel = GlobalContext.get().get()

    /**
     * Records every value delivered; observeForever needs no lifecycle owner.
     */
    private fun <T> collect(live: LiveData<T>) = mutableListOf<T>().also { live.observeForever(it::add) }

    @Test
    fun subscribeReportsLoadingThenTheBackendAnswer() {
        val statuses = collect(viewModel.subscribePushStatus)
        viewModel.subscribeToPushCurrentUser("token-7", "user-7", RequestBody.create(null, "{\"topic\":\"news\"}"))
        // Two values are expected: loading, set at once, and the backend's answer once the call
        // returns.
        waitFor { statuses.size == 2 }

        assertEquals(Resource.loading(null), statuses[0])
        assertEquals(Resource.success(MyResponse(true, "kept")), statuses[1])
        assertEquals("token-7" to "{\"topic\":\"news\"}", Backend.subscriptions["user-7"])
    }

    @Test
    fun refusedRequestsReportErrors() {
        val statuses = collect(viewModel.subscribePushStatus)
        // An empty userUUID makes Backend answer 400. The test expects the HTTP reason phrase Bad
        // Request as the message, not the JSON body's text.
        viewModel.subscribeToPushCurrentUser("token-7", "", RequestBody.create(null, "{}"))
        waitFor { statuses.size == 2 }
        assertEquals(Resource.error<MyResponse>("Bad Request", null), statuses[1])

        val answers = collect(viewModel.analyticResponse)
        // Without playerUUID, Backend refuses the analytics form.
        viewModel.analytics(hashMapOf("campaignUUID" to "c-8"))
        waitFor { answers.isNotEmpty() }
        assertEquals(Status.ERROR, answers.single().status)
    }

    @Test
    fun analyticsReportsSuccess() {
        val answers = collect(viewModel.analyticResponse)
        viewModel.analytics(hashMapOf("campaignUUID" to "c-8", "playerUUID" to "p-8"))
        waitFor { answers.isNotEmpty() }
        assertEquals(Resource.success(MyResponse(true, "kept")), answers.single())
    }

    @Test
    fun requestAndResponseReachTheBackendLog() {
        viewModel.sendRequest(hashMapOf("url" to "https://example.com/9"))
        // Gson encodes the Int as a bare JSON number, which is the form the log entry checks for.
        viewModel.sendResponse(hashMapOf("code" to 200))
        waitFor {
            Backend.log.containsAll(listOf("request: {\"url\":\"https://example.com/9\"}", "response: {\"code\":200}"))
        }
    }

    @Test
    fun eventReachesObserversOnce() {
        val screen = Robolectric.buildActivity(ErrorActivity::class.java).setup().get()
        val event = SingleLiveEvent<String>()
        val seen = mutableListOf<String>()
        event.observe(screen, seen::add)
        // The owner is resumed, so the value is delivered at once and the pending flag is cleared.
        event.value = "opened"
        // SplashActivity observes again after removing its observers.
        event.removeObservers(screen)
        // LiveData hands the current value to this new observer, but the cleared flag blocks it,
        // so seen keeps one entry.
        event.observe(screen, seen::add)
        assertEquals(listOf("opened"), seen)
    }
}
