package com.elberio.gtoolpro

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.StubServer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * Drives the app's Compose screens under Robolectric without ui-test: reads the semantics tree of
 * every Compose root in every window (activities and dialogs), clicks, types, and waits with the
 * main looper while the app's IO threads work.
 */
object Ui {
    private fun roots(): List<ViewRootForTest> {
        val found = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        val wmg = WindowManagerGlobal.getInstance()
        for (name in wmg.viewRootNames) walk(wmg.getRootView(name))
        return found
    }

    fun nodes(merged: Boolean = true): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return roots().flatMap {
            all(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode)
        }
    }

    fun textOf(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text) ?: emptyList()).joinToString(" ") { it.text }

    /** All texts shown, one entry per Text. */
    fun texts(): List<String> = nodes(merged = false).map { textOf(it) }.filter { it.isNotEmpty() }

    fun shows(text: String) = texts().any { it.contains(text) }

    private fun clickable(match: (SemanticsNode) -> Boolean): SemanticsNode? =
        nodes(merged = true).firstOrNull { match(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }

    /** Clicks the clickable node whose (merged) text or content description contains [text]. */
    fun click(text: String) {
        val node = clickable { textOf(it) == text } ?: clickable { textOf(it).contains(text) }
            ?: clickable { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it.contains(text) } == true }
            ?: error("nothing clickable with '$text'; texts: ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [value] into the text field whose label or text contains [label]. */
    fun type(label: String, value: String) {
        val node = nodes(merged = true).firstOrNull {
            it.config.getOrNull(SemanticsActions.SetText) != null &&
                (textOf(it).contains(label) || it.config.getOrNull(SemanticsProperties.EditableText)?.text == label)
        } ?: error("no text field '$label'; texts: ${texts()}")
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    fun idle(ms: Long = 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Robolectric's windows never draw, and Compose measures some changes (e.g. new lazy list
        // items) only when drawing: measure them here, as the ui-test rule does.
        roots().filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs] of real time. */
    fun waitFor(timeoutMs: Long = 60000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what; texts: ${texts()}")
            idle(50)
            Thread.sleep(20)
        }
    }
}

/** A fresh stub server, with the app's setting pointed at it. */
fun startStubServer(): StubServer {
    val server = StubServer().start()
    System.setProperty("gtool.server", server.baseUrl)
    return server
}

/** Where the start flow would have pointed the app's server addresses. */
fun useServerUrls(server: StubServer) {
    AppData.domainServer = server.baseUrl
    AppData.phpServer = server.baseUrl
    AppData.zipServer = server.baseUrl
    AppData.imageServer = server.baseUrl
    AppData.user_php = "${server.baseUrl}/AppSuite/api/users.php"
    AppData.list_items_php = "${server.baseUrl}/AppSuite/api/list_items.php"
    AppData.user_apply_php = "${server.baseUrl}/AppSuite/api/user_apply.php"
}

/** Stores a sign-in as the user screen does (empty strings sign out). */
fun storeLogin(token: String, userId: String) = runBlocking {
    val app = RuntimeEnvironment.getApplication()
    DataStoreManager.saveUserData(app, DataStoreManager.AUTH_TOKEN, token)
    DataStoreManager.saveUserData(app, DataStoreManager.USERID, userId)
}

/** The next activity that the app started, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Runs the main looper until the app starts an activity, checks that it is [type] and gives its intent. */
fun waitForStarted(type: Class<*>): Intent {
    var started: Intent? = null
    Ui.waitFor(what = type.simpleName) { nextStarted()?.also { started = it } != null }
    assertEquals(type.name, started!!.component!!.className)
    return started!!
}

/** Runs the start flow of the signed-in demo user and gives the intent that opens Home. */
fun signedInHome(): Intent {
    SettingsManager.saveLastMessage("99")
    storeLogin("token-demo-1", "1")
    return launch(MainActivity::class.java).use { waitForStarted(Home::class.java) }
}

/** Plays the host's part for an activity that the app started. */
fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent ?: Intent(RuntimeEnvironment.getApplication(), type)).setup()
        .also { Ui.idle() }

/**
 * A test of the app's Compose screens, with Compose's frames run by the main looper.
 *
 * Robolectric empties the main looper's and the Choreographer's queues after each test, but
 * Compose's main dispatcher lives as long as the JVM: when work was pending at that moment (often
 * a request that came back after its test ended), it goes on believing that its dispatch is
 * posted and never posts again, and no later test recomposes. So each test starts by dropping
 * what the dispatcher holds for earlier tests.
 */
abstract class ComposeTest {
    @Before
    fun pauseFramesAndResetComposeDispatcher() {
        ShadowChoreographer.setPaused(true)
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        synchronized(field("lock").get(dispatcher)) {
            (field("toRunTrampolined").get(dispatcher) as MutableCollection<*>).clear()
            (field("toRunOnFrame").get(dispatcher) as MutableCollection<*>).clear()
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
    }

    @After
    fun idleAfterTest() = Ui.idle()
}

/** A test of the app against a fresh stub server. */
abstract class ServerTest : ComposeTest() {
    protected lateinit var server: StubServer

    @Before
    fun startServer() {
        server = startStubServer()
    }

    @After
    fun stopServer() = server.stop()
}
