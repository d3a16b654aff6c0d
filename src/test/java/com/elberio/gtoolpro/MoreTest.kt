/*
 * Drives Home's More tab and the About screen, and checks the colour-code helpers directly. Theme
 * choices are read back from the "theme_prefs" preferences and from ThemeManager, and the
 * notification switch from "app_settings". Each About entry is checked through the VIEW intent it
 * starts.
 */
package com.elberio.gtoolpro

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MoreTest : ComposeTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the saved primary colour, with 0 when nothing has been saved.
     */
    private fun storedColor() = app.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE).getInt("primary_color", 0)

    @Test
    fun moreTabSavesTheThemeColourAndTheSettings() {
        // AdMobManager gets a view model on the test application before Home starts.
        AdMobManager.adViewModel = AdViewModel(app)
        // These two themes become the "Ocean" and "Forest" choices in the tab.
        AppData.theme_list = JSONArray("""[{"name":"Ocean","color":"#1E88E5"},{"name":"Forest","color":"#43A047"}]""")
        // Notifications start off, so the click below must turn them on.
        SettingsManager.saveNotificationSetting(false)
        launch(Home::class.java).use {
            Ui.click("More")
            Ui.click("Forest")
            assertEquals(Color(0xFF43A047).toArgb(), storedColor())

            Ui.click("Custom")
            // Without the leading "#" the code is rejected: the toast shows and the Save dialog
            // stays open.
            Ui.type("Color Code", "12AB34")
            Ui.click("Save")
            assertEquals("Invalid Color Code", ShadowToast.getTextOfLatestToast())
            assertTrue(Ui.shows("Save"))
            Ui.type("Color Code", "#12AB34")
            Ui.click("Save")
            // The Save dialog closes only once the code is accepted.
            assertFalse(Ui.shows("Save"))
            assertEquals(Color(0xFF12AB34).toArgb(), storedColor())
            assertEquals("#12AB34", ThemeManager.currentColor.value.toHex())

            Ui.click("Notification")
            // The default here is false, so true proves that the click saved the setting.
            assertTrue(app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("notification_enabled", false))
            // No Shizuku app here: the switch stays off with its message.
            Ui.click("Shizuku")
            assertEquals("Shizuku is not running.", ShadowToast.getTextOfLatestToast())
            assertFalse(SettingsManager.shizukuPermission.value)

            Ui.click("About")
            // The About entry starts AboutAct.
            assertEquals(AboutAct::class.java.name, nextStarted()!!.component!!.className)
        }
    }

    @Test
    fun aboutShowsTheVersionAndEachEntryOpensItsPage() {
        // The three About links point at known addresses so that the intents can be compared.
        AppData.privacyPolicy = "https://site.test/privacy/"
        AppData.termCondition = "https://site.test/terms/"
        AppData.domainServer = "https://site.test"
        launch(AboutAct::class.java).use {
            // The name and "Version 1.0 (1)" must both be among the texts shown.
            assertTrue(Ui.texts().toString(), Ui.texts().containsAll(listOf("ATA GTool", "Version 1.0 (1)")))
            // The apps of the links are not installed: each opens its fallback address.
            for ((entry, url) in listOf("Privacy Policy" to "https://site.test/privacy/", "Terms and Conditions" to "https://site.test/terms/",
                "Website" to "https://site.test", "Telegram" to "https://t.me/examplechannel", "Facebook" to "https://www.facebook.com/examplechannel")) {
                Ui.click(entry)
                val intent = nextStarted()!!
                // The entry's name is the assertion message, so a failure names the entry that
                // failed.
                assertEquals(entry, listOf(Intent.ACTION_VIEW, url), listOf(intent.action, intent.dataString))
            }
        }
    }

    @Test
    fun colourCodeRules() {
        assertEquals("#0074CC", Color(0xFF0074CC).toHex())
        // A non-opaque alpha is kept in front, as #AARRGGBB. For example, alpha 0x80 gives
        // "#800074CC".
        assertEquals("#800074CC", Color(0x800074CC).toHex())
        assertTrue(isValidColorCode("#12ab34"))
        // Only "#" followed by six hex digits passes. A missing "#", five digits, eight digits and
        // the non-hex "G" all fail, while lowercase digits pass.
        for (code in listOf("12AB34", "#12AB3", "#800074CC", "#12AB3G")) assertFalse(code, isValidColorCode(code))
        // Parsing gives an opaque colour with alpha FF.
        assertEquals(Color(0xFF12AB34), "#12AB34".toColor())
    }
}
