/*
 * Renders the colour edit form: the field writes each keystroke into the caller's text state, and
 * Save checks that state with isValidColorCode before it closes anything. Both buttons close the
 * dialog by setting showDialog to false before calling their own callback. The caller owns both
 * text and showDialog, so it sees the edits and the closing directly, without needing a return
 * value.
 */
package com.elberio.gtoolpro

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content of the colour edit dialog: a text field for the colour code and Cancel / Save buttons.
@Composable
internal fun ColumnScope.EditColorBoxContent(
    text: MutableState<String>,
    hint: String,
    onCancel: () -> Unit,
    onSave: (String) -> Unit,
    context: Context,
    showDialog: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // Single line, so the field never grows taller when a long code is pasted.
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = it },
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            label = { Text(hint) },
            singleLine = true,
            maxLines = 1
        )
        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // Cancel always closes, then notifies; text is not reset, so the typed value remains
            // in the caller's state.
            TextButton(onClick = {
                showDialog.value = false
                onCancel.invoke()
            }) {
                Text("Cancel")
            }
            Spacer(Modifier.width(8.dp))
            // Save closes and hands over the current text only when isValidColorCode accepts it.
            TextButton(onClick = {
                if (isValidColorCode(text.value)) {
                    showDialog.value = false
                    onSave.invoke(text.value)
                }
                else {
                    // On rejection the dialog stays open with the typed text kept, so the user can
                    // correct it.
                    Toast.makeText(context, "Invalid Color Code", Toast.LENGTH_SHORT).show()
                }
            }) {
                Text("Save")
            }
        }
    }
}
