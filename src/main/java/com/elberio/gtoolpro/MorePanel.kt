/*
 * Builds the More tab and the About screen. MorePanel collects the theme colour and three settings
 * as flows, so each swatch and switch shows the stored value, and its handlers write back through
 * ThemeManager and SettingsManager, which recomposes the tab. The theme row offers the server's
 * colours plus a custom entry that opens a colour code dialog. The private rows and titles are
 * shared by both screens, so both use the same layout.
 */
package com.elberio.gtoolpro

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Facebook
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/** Home's More tab. */
@Composable
fun MorePanel() {
    val context = LocalContext.current
    // Each collected flow recomposes the tab when its value changes.
    val currentColor by ThemeManager.currentColor.collectAsState()
    val notification by SettingsManager.notificationEnabled.collectAsState()
    val safFix by SettingsManager.safFixEnabled.collectAsState()
    val shizuku by SettingsManager.shizukuPermission.collectAsState()
    // Read once; each theme entry needs a name and a colour string that parseColor accepts, such
    // as #RRGGBB.
    val themes = remember { AppData.theme_list.toObjectList() }
    val showDialog = remember { mutableStateOf(false) }
    // Holds the dialog's text across recompositions; it is reset from the colour in use each time
    // the custom entry opens the dialog.
    val colorText = remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
        SectionTitle("Theme Color")
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(themes.size) { i ->
                val color = themes[i].optString("color").toColor()
                // Colours are compared exactly, so a custom colour marks a swatch only when its
                // code is identical.
                ColorChoice(themes[i].optString("name"), color, color == currentColor) {
                    // Saving updates currentColor, so the check moves to this swatch and AppTheme
                    // recolours the status bar.
                    ThemeManager.saveColor(context, color)
                }
            }
            item {
                // Never marked selected: its circle shows the colour in use, with an edit icon.
                ColorChoice("Custom", currentColor, false, Icons.Filled.Edit) {
                    // The field starts from the colour in use.
                    colorText.value = currentColor.toHex()
                    showDialog.value = true
                }
            }
        }

        SectionTitle("Settings")
        SwitchRow("Notification", notification) { SettingsManager.saveNotificationSetting(it) }
        SwitchRow("SAF Fix", safFix) { SettingsManager.saveSafFixSetting(it) }
        // Only turning off saves at once; turning on saves true only when the bind callback
        // reports success, so the switch shows the result rather than the tap.
        SwitchRow("Shizuku", shizuku) { enabled ->
            if (!enabled) {
                SettingsManager.saveShizukuPermission(false)
                // Off: OTApplyAct and S2SApplyAct take their other routes.
                ShizukuObject.shizukuService = null
            } else if (!ShizukuObject.shizuku.requestPermission()) {
                // Without the Shizuku app there is no binder: the switch stays off.
                Toast.makeText(context, "Shizuku is not running.", Toast.LENGTH_SHORT).show()
            } else if (ShizukuObject.shizuku.checkPermission()) {
                // Granted: bind the service. A request still pending answers through
                // ShizukuManager's toast, and the switch is turned on again after it.
                SettingsManager.saveIsShizukuBinding(true)
                // The binding flag is cleared whether or not the bind succeeded.
                ShizukuObject.shizuku.bindShizukuService { ok ->
                    SettingsManager.saveShizukuPermission(ok)
                    SettingsManager.saveIsShizukuBinding(false)
                }
            }
        }

        SectionTitle("App")
        EntryRow("About", Icons.Filled.Info) {
            context.startActivity(Intent(context, AboutAct::class.java))
        }
    }

    if (showDialog.value) {
        // Back or an outside tap closes the dialog without saving.
        Dialog(onDismissRequest = { showDialog.value = false }) {
            Card(shape = RoundedCornerShape(16.dp)) {
                // onSave parses the text it receives with toColor and stores it as the theme
                // colour; onCancel does nothing here, and showDialog is handed over so the content
                // can close the dialog.
                EditColorBoxContent(
                    text = colorText,
                    hint = "Color Code (#RRGGBB)",
                    onCancel = {},
                    onSave = { ThemeManager.saveColor(context, it.toColor()) },
                    context = context,
                    showDialog = showDialog
                )
            }
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    // Drawn in the primary colour, so the titles follow the chosen theme colour.
    Text(
        title,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
}

@Composable
private fun ColorChoice(name: String, color: Color, selected: Boolean, icon: ImageVector? = null, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(44.dp).clip(CircleShape).background(color),
            contentAlignment = Alignment.Center
        ) {
            // The check wins over the entry's own icon; with neither, the circle stays plain.
            val mark = if (selected) Icons.Filled.Check else icon
            if (mark != null) Icon(mark, contentDescription = null, tint = Color.White)
        }
        Text(name, modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable on the whole row takes every tap; the Switch has no handler of its own, so it
    // only shows checked and taps on it reach the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun EntryRow(title: String, icon: ImageVector, onClick: () -> Unit) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(16.dp))
            Text(title, style = MaterialTheme.typography.bodyLarge)
        }
        // A divider under each entry separates rows stacked in a column.
        HorizontalDivider()
    }
}

/** AboutAct's screen: logo, name and version, and the entries that open the app's pages. */
@Composable
fun AboutAppScreen(versionName: String, versionCode: String, onPrivacy: () -> Unit, onTerms: () -> Unit, onLink: (String) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ata_logo),
            contentDescription = null,
            modifier = Modifier.size(96.dp).clip(RoundedCornerShape(16.dp))
        )
        Spacer(Modifier.height(12.dp))
        // The name comes from the app's string resources, not from a literal.
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Version $versionName ($versionCode)",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(24.dp))
        EntryRow("Privacy Policy", Icons.Filled.Policy, onPrivacy)
        EntryRow("Terms and Conditions", Icons.Filled.Description, onTerms)
        // onLink gets the entry's label, so the caller maps each label to its page.
        EntryRow("Website", Icons.Filled.Language) { onLink("Website") }
        EntryRow("Telegram", Icons.AutoMirrored.Filled.Send) { onLink("Telegram") }
        EntryRow("Facebook", Icons.Filled.Facebook) { onLink("Facebook") }
    }
}
