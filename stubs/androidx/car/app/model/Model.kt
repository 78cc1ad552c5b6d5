// Stand-in for the car app library's templates and their builders, as far as this project builds them.
package androidx.car.app.model

class CarText private constructor(val text: CharSequence) {
    fun isEmpty() = text.isEmpty()
    override fun toString() = text.toString()

    companion object {
        @JvmStatic fun create(text: CharSequence) = CarText(text)
    }
}

/** An action made with the constructor is a custom one; BACK and APP_ICON are the standard ones. */
class Action {
    companion object {
        @JvmField val BACK = Action()
        @JvmField val APP_ICON = Action()
    }
}

interface Template

interface u_2

/** Long message template builder. */
class x(message: String) {
    @JvmField var a: CarText? = null
    @JvmField var b: CarText = CarText.create(message)
    @JvmField var c: Action? = null
}

/** Message template builder. */
class y_2 {
    @JvmField var a: CarText? = null
    @JvmField var b: CarText? = null
    @JvmField var c: CarText? = null
    @JvmField var d: Action? = null
    @JvmField var e: MutableList<Action>? = null
}

class LongMessageTemplate(builder: x) : Template {
    val title = builder.a
    val message = builder.b
    val headerAction = builder.c
}

class MessageTemplate(builder: y_2) : Template {
    val title = builder.a
    val message = builder.b
    val debugMessage = builder.c
    val headerAction = builder.d
    val actions = builder.e
}

/** The car host runs onClick when the row is tapped. */
class Row(val title: CarText, val text: CarText?, val onClick: Runnable?)

class SectionedItemList(val header: CarText?, val items: List<Row>)

class ListTemplate(val title: CarText?, val sections: List<SectionedItemList>, val loading: Boolean) : Template

class PaneTemplate(val title: CarText?, val rows: List<Row>) : Template

class TabTemplate(val tabs: Map<String, Template>, val activeTabId: String?) : Template
