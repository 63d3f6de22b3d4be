package com.zalvara.android.repo

import android.app.Application
import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.repo.counts.CountRepo
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.ui.inbox.stack.IStackInbox.InputsForProfileActionV2
import com.zalvara.android.ui.inbox.stack.StackInboxRepo
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_inbox
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerUnreachableTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The client keeps pointing at the stand-in's address after it is gone.
        StandInServer.start().shutdown()
    }

    @Test
    fun failuresComeBackAsErrorResources() {
        val stack = StackInboxRepo(app, ProfileRepository(app), CountRepo())
        val live = stack.getProfilesPaginated(received_inbox, true)
        waitUntil { live.value?.status == Status.ERROR }
        assertNotNull(live.value!!.message)

        val decline = runBlocking { stack.declineProfile(InputsForProfileActionV2("ZA1002")) }
        assertEquals(Status.ERROR, decline.status)
        assertNull(runBlocking { CountRepo().getCounts(listOf(received_inbox)) })
    }
}
