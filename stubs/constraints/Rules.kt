// Stand-in for the car app library's constraints on header actions and template text.
package constraints

import android.text.Spanned
import androidx.car.app.model.Action
import androidx.car.app.model.CarText

enum class ActionRules {
    HEADER;

    fun validate(actions: List<Action>) {
        require(actions.size <= 1 && actions.all { it === Action.BACK || it === Action.APP_ICON }) {
            "A header takes at most one action, BACK or APP_ICON"
        }
    }
}

enum class TextRules {
    TEXT_ONLY;

    fun validate(text: CarText?) {
        val chars = text?.text
        require(chars !is Spanned || chars.getSpans(0, chars.length, Any::class.java).isEmpty()) {
            "Text may not carry spans"
        }
    }
}
