package com.elberio.gtoolpro

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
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
class UserActivityTest : ServerTest() {
    @Before
    fun setUp() {
        // The start flow sets this before it opens UserActivity.
        AppData.user_php = "${server.baseUrl}/AppSuite/api/users.php"
        storeLogin("", "")
    }

    @Test
    fun signUpStoresTheLoginAndTheStartFlowSignsInWithIt() {
        launch(UserActivity::class.java).use {
            Ui.click("Create an account")
            Ui.type("Email", "new@example.com")
            Ui.type("Username", "newbie")
            Ui.type("Password", "secret1")
            Ui.type("Repeat password", "secret1")
            Ui.click("Sign up")
            waitForStarted(MainActivity::class.java)
            assertTrue(it.get().isFinishing)
        }
        val user = server.users.single { it.email == "new@example.com" }
        assertEquals(user.userid, stored(DataStoreManager.USERID))
        assertTrue(stored(DataStoreManager.AUTH_TOKEN).isNotEmpty())
        SettingsManager.saveLastMessage("0")
        launch(MainActivity::class.java).use {
            Ui.waitFor(what = "welcome") { Ui.shows("Hello newbie (${user.userid})") }
            Ui.click("Okay")
            waitForStarted(Home::class.java)
        }
    }

    @Test
    fun emptyOrMismatchedFieldsSendNothingAndServerErrorsAreShown() {
        launch(UserActivity::class.java).use {
            Ui.click("Sign in")
            assertEquals(2, Ui.texts().count { it == "Please fill this field." })
            Ui.click("Create an account")
            Ui.type("Email", "other@example.com")
            Ui.type("Username", "other")
            Ui.type("Password", "one")
            Ui.type("Repeat password", "two")
            assertEquals("•••", shownIn("Password"))
            Ui.click("Show Password")
            assertEquals("one", shownIn("Password"))
            Ui.click("Sign up")
            assertTrue(Ui.shows("Passwords do not match."))

            Ui.click("Back to sign in")
            Ui.type("Email", "demo@example.com")
            Ui.type("Password", "wrong")
            Ui.click("Sign in")
            Ui.waitFor(what = "server error") { Ui.shows("Wrong email or password.") }
            assertNull(nextStarted())
            assertFalse(it.get().isFinishing)
            // The mismatched sign up was never sent: the server still has only its own user.
            assertEquals(1, server.users.size)
        }
    }

    @Test
    fun resetPasswordThenSignInWithTheNewOne() {
        launch(UserActivity::class.java).use {
            Ui.click("Forgot password?")
            Ui.type("Email", "demo@example.com")
            Ui.type("New password", "fresh9")
            Ui.type("Confirm password", "fresh9")
            Ui.click("Reset password")
            Ui.waitFor(what = "reset") { Ui.shows("Password updated.") }
            assertEquals("fresh9", server.users.single { it.email == "demo@example.com" }.password)
            Ui.type("Email", "demo@example.com")
            Ui.type("Password", "fresh9")
            Ui.click("Sign in")
            waitForStarted(MainActivity::class.java)
        }
        assertEquals("1", stored(DataStoreManager.USERID))
    }

    private fun stored(key: androidx.datastore.preferences.core.Preferences.Key<String>) =
        runBlocking { DataStoreManager.getUserData(RuntimeEnvironment.getApplication(), key) }

    private fun shownIn(label: String) = Ui.nodes().first {
        it.config.getOrNull(SemanticsActions.SetText) != null && Ui.textOf(it).contains(label)
    }.config[SemanticsProperties.EditableText].text
}
