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

class LongMessageTemplate(builder: Builder) : Template {
    val title = builder.title
    val message = builder.message
    val headerAction = builder.headerAction

    class Builder(message: String) {
        @JvmField var title: CarText? = null
        @JvmField var message: CarText = CarText.create(message)
        @JvmField var headerAction: Action? = null
    }
}

class MessageTemplate(builder: Builder) : Template {
    val title = builder.title
    val message = builder.message
    val debugMessage = builder.debugMessage
    val headerAction = builder.headerAction
    val actions = builder.actions

    class Builder {
        @JvmField var title: CarText? = null
        @JvmField var message: CarText? = null
        @JvmField var debugMessage: CarText? = null
        @JvmField var headerAction: Action? = null
        @JvmField var actions: MutableList<Action>? = null
    }
}

/** The car host runs onClick when the row is tapped. */
class Row(val title: CarText, val text: CarText?, val onClick: Runnable?)

class SectionedItemList(val header: CarText?, val items: List<Row>)

class ListTemplate(val title: CarText?, val sections: List<SectionedItemList>, val loading: Boolean) : Template

class PaneTemplate(val title: CarText?, val rows: List<Row>) : Template

class TabTemplate(val tabs: Map<String, Template>, val activeTabId: String?) : Template
