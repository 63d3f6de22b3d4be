/*
 * Runs the profile, count and stack-inbox repositories against a StandInServer that each test
 * starts and shuts down. The tests page the received inbox and read counts, accept a request
 * twice, store the signed-in member and its premium flag, and check that calls made after the
 * server is gone come back as errors or null instead of throwing.
 */
package com.zalvara.android.repo

import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.preference.PreferenceUtil
import com.zalvara.android.repo.counts.CountRepo
import com.zalvara.android.repo.profile.PagedProfiles
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.ui.inbox.stack.IStackInbox.InputsForProfileActionV2
import com.zalvara.android.ui.inbox.stack.StackInboxRepo
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_filtered_out
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_inbox
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.sent_all
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileRepositoriesTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Getters, not fields: each read builds a new ProfileRepository, and stack a new
     * StackInboxRepo over a new repository and a new CountRepo.
     */
    private val repository get() = ProfileRepository(app)
    private val stack get() = StackInboxRepo(app, repository, CountRepo())

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun pagesTheInboxAndReadsCounts() {
        val paged = PagedProfiles(repository)
        val live = paged.live(received_inbox)
        paged.refresh(received_inbox)
        waitUntil { live.value?.status == Status.SUCCESS }
        // The first page holds 6 rows while the server reports 9 received requests in all.
        assertEquals(6 to 9, live.value!!.data!!.let { it.data.size to it.totalItemsAvailable })

        paged.loadMore(received_inbox)
        // Status is already SUCCESS from the first page, so the wait also needs the second load to
        // have finished.
        waitUntil { live.value?.status == Status.SUCCESS && !paged.isLoading(received_inbox) }
        // After one more page the list equals the server's ids in order, so paging neither skips
        // nor repeats a request.
        assertEquals(server.ids(received_inbox), live.value!!.data!!.data.map { it.id })

        val counts = runBlocking { CountRepo().getCounts(listOf(received_inbox, received_filtered_out, sent_all)) }
        // Counts come back in the order the types were asked for.
        assertEquals(listOf(received_inbox to 9, received_filtered_out to 2, sent_all to 3),
            counts!!.values.map { it.type to it.count })
    }

    @Test
    fun acceptMovesTheRequestOnceAndARefusalIsAnError() {
        val input = InputsForProfileActionV2("ZA1001")
        assertEquals(Status.SUCCESS, runBlocking { stack.acceptProfile(input) }.status)
        assertEquals("accepted", server.stateOf("ZA1001"))
        assertFalse("ZA1001" in server.ids(received_inbox))

        // A second accept of the same request is refused, and the repository turns that into an
        // ERROR carrying the server's message.
        val again = runBlocking { stack.acceptProfile(input) }
        assertEquals(Status.ERROR to "Not possible for this request", again.status to again.message)
    }

    @Test
    fun memberIsStoredAndFreeUntilMadePremium() {
        runBlocking { repository.member() }
        // member() stores the username under logger_username, and the premium flag follows the
        // server on each member() call.
        assertEquals("ZA1000", PreferenceUtil.getInstance(app).getPreference("logger_username"))
        assertFalse(stack.isCurrentUserPremium())
        server.setPremium(true)
        runBlocking { repository.member() }
        assertTrue(stack.isCurrentUserPremium())
    }

    @Test
    fun failuresWhenTheServerIsGoneComeBackAsErrors() {
        server.shutdown() // the client keeps pointing at its address
        val live = stack.getProfilesPaginated(received_inbox, true)
        waitUntil { live.value?.status == Status.ERROR && live.value!!.message != null }
        assertEquals(Status.ERROR, runBlocking { stack.declineProfile(InputsForProfileActionV2("ZA1002")) }.status)
        // Counts read with no server come back as null rather than as an exception.
        assertNull(runBlocking { CountRepo().getCounts(listOf(received_inbox)) })
    }
}
