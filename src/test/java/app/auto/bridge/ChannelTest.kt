/*
 * Sends car channel method calls through the handler that createHandler returns, then checks both
 * the reply and the templates kept in TemplateCache's companion maps. The handler runs on an
 * Unconfined scope, so a launched task that does not suspend replies before call returns, and each
 * test can read the reply at once. The companion maps and selectedTabId are static and outlive
 * each test, so every test uses its own template ids.
 */
package app.auto.bridge

import androidx.car.app.model.ListTemplate
import androidx.car.app.model.LongMessageTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.TabTemplate
import channels.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import plugin.MethodCall

/** The car channel's method calls, through the handler that createHandler returns. */
class ChannelTest {
    private val handler = TemplateCache.createHandler(CoroutineScope(Dispatchers.Unconfined))

    /**
     * Puts the template under the "template" argument and returns whatever reply was made, with
     * null meaning none. Errors come back as "code: message", and for ResultHelpers.replyError the
     * code is the exception's simple class name.
     */
    private fun call(method: String, template: Any? = null): Any? {
        var reply: Any? = null
        handler.onMethodCall(MethodCall(method, mapOf("template" to template)), object : Result {
            override fun success(value: Any?) { reply = value }
            override fun error(code: String, message: String?, details: Any?) { reply = "$code: $message" }
            override fun notImplemented() { reply = "not implemented" }
        })
        return reply
    }

    private fun message(id: String) = TemplateCache.templates[id] as MessageTemplate
    /**
     * Turns "b,c" into two row maps that hold only a title, so each Row gets a null text.
     */
    private fun rows(items: String) = items.split(",").map { mapOf("title" to it) }

    @Test fun navigationWithoutCarReplies_noCarContext() {
        for (method in listOf("closePresent", "popTemplate", "popToRootTemplate", "pushTemplate", "setAlert")) {
            assertEquals("No car context: Android Auto is not connected", call(method))
        }
    }

    @Test fun forceUpdateRootTemplate_repliesTrue() = assertEquals(true, call("forceUpdateRootTemplate"))

    /**
     * An unknown name fails in getTemplate, and a missing argument fails in templateArgument's
     * requireNotNull; both are expected back as IllegalArgumentException replies.
     */
    @Test fun setRootTemplate_storesMessageTemplateAsCurrent_orRepliesError() {
        assertEquals(true, call("setRootTemplate", mapOf("id" to "root", "name" to "FAAMessageTemplate", "title" to "Hi", "message" to "Hello")))
        assertEquals("Hello", message("root").message.toString())
        assertEquals("Hi", message("root").title.toString())
        assertEquals("root", TemplateCache.currentTemplate)
        assertEquals("IllegalArgumentException: Unknown template FAAGrid", call("setRootTemplate", mapOf("id" to "g", "name" to "FAAGrid")))
        assertEquals("IllegalArgumentException: Missing template", call("setRootTemplate"))
    }

    /**
     * Updates are merged into the recorded params, so the title T survives a message-only update.
     * Calling the other kind's update fails the pageNames check with IllegalStateException. A
     * rejected empty message leaves the built template at "new".
     */
    @Test fun updateMessageTemplates_keepTitle_andRejectOtherKindsAndEmptyMessages() {
        call("setRootTemplate", mapOf("id" to "m", "name" to "FAAMessageTemplate", "title" to "T", "message" to "old"))
        assertEquals(true, call("updateMessageTemplate", mapOf("id" to "m", "message" to "new")))
        assertEquals("new", message("m").message.toString())
        assertEquals("T", message("m").title.toString())
        assertEquals("IllegalStateException: No long message template with id m", call("updateLongMessageTemplate", mapOf("id" to "m", "message" to "x")))
        assertEquals("IllegalStateException: Message cannot be empty", call("updateMessageTemplate", mapOf("id" to "m", "message" to "")))
        assertEquals("new", message("m").message.toString())

        call("setRootTemplate", mapOf("id" to "long", "name" to "FAALongMessageTemplate", "title" to "T", "message" to "old"))
        assertEquals(true, call("updateLongMessageTemplate", mapOf("id" to "long", "message" to "new")))
        val long = TemplateCache.templates["long"] as LongMessageTemplate
        assertEquals("new", long.message.toString())
        assertEquals("T", long.title.toString())
        assertEquals("IllegalStateException: No message template with id long", call("updateMessageTemplate", mapOf("id" to "long", "message" to "x")))
    }

    /**
     * The new sections replace the old ones whole, while title L stays from the merged params;
     * each section's title becomes its header.
     */
    @Test fun updateListTemplateSections_replacesSections_keepsTitle() {
        call("setRootTemplate", mapOf("id" to "list", "name" to "FAAListTemplate", "title" to "L", "sections" to listOf(mapOf("items" to rows("a")))))
        val sections = listOf(mapOf("title" to "S", "items" to rows("b,c")))
        assertEquals(true, call("updateListTemplateSections", mapOf("id" to "list", "sections" to sections)))
        val list = TemplateCache.templates["list"] as ListTemplate
        assertEquals("L", list.title.toString())
        assertEquals("S", list.sections.single().header.toString())
        assertEquals(listOf("b", "c"), list.sections.single().items.map { it.title.toString() })
    }

    @Test fun updatePaneTemplate_replacesRows() {
        call("setRootTemplate", mapOf("id" to "pane", "name" to "FAAPaneTemplate", "rows" to rows("a")))
        assertEquals(true, call("updatePaneTemplate", mapOf("id" to "pane", "rows" to rows("b,c"))))
        assertEquals(listOf("b", "c"), (TemplateCache.templates["pane"] as PaneTemplate).rows.map { it.title.toString() })
    }

    /**
     * Tabs keep their given order, and each tab's name is recorded in pageNames. The active tab is
     * expected to be the first tab until selectedTabId names a tab of the bar; a bar rebuilt
     * without t2 shows t1 again. Updating a tab by id rebuilds the bar that holds it.
     */
    @Test fun updateTabBarTemplates_recordsTabs_keepsSelection_andRebuildsOnTabUpdate() {
        val one = mapOf("id" to "t1", "name" to "FAAMessageTemplate", "message" to "one")
        val two = mapOf("id" to "t2", "name" to "FAAPaneTemplate", "rows" to rows("a"))
        assertEquals(true, call("updateTabBarTemplates", mapOf("id" to "bar", "tabs" to listOf(one, two))))
        val bar = TemplateCache.templates["bar"] as TabTemplate
        assertEquals(listOf("t1", "t2"), bar.tabs.keys.toList())
        assertEquals("t1", bar.activeTabId)
        assertEquals("FAAPaneTemplate", TemplateCache.pageNames["t2"])

        TemplateCache.selectedTabId = "t2"
        call("updateTabBarTemplates", mapOf("id" to "bar", "tabs" to listOf(one, two)))
        assertEquals("t2", (TemplateCache.templates["bar"] as TabTemplate).activeTabId)
        call("updateTabBarTemplates", mapOf("id" to "bar", "tabs" to listOf(one)))
        assertEquals("t1", (TemplateCache.templates["bar"] as TabTemplate).activeTabId)

        assertEquals(true, call("updateMessageTemplate", mapOf("id" to "t1", "message" to "changed")))
        val tab = (TemplateCache.templates["bar"] as TabTemplate).tabs["t1"] as MessageTemplate
        assertEquals("changed", tab.message.toString())
    }

    /**
     * These replies use the codes Missing template and Invalid template rather than an exception
     * class name. The invalid messages are the ones that TemplateParser.parseTabBar throws.
     */
    @Test fun updateTabBarTemplates_rejectsMissingOrInvalidTemplates() {
        assertEquals("Missing template: template argument is required", call("updateTabBarTemplates"))
        assertEquals("Invalid template: Tab bar id is missing", call("updateTabBarTemplates", mapOf("tabs" to emptyList<Any>())))
        assertEquals("Invalid template: Tab name is missing", call("updateTabBarTemplates", mapOf("id" to "b", "tabs" to listOf(mapOf("id" to "t")))))
    }

    /**
     * Running a row's onClick sets the list's flag, records pendingSelection and rebuilds the
     * list, so the list shows loading. onListItemSelectedComplete clears both and rebuilds again.
     * The grid completion replies true even with nothing pending.
     */
    @Test fun listRowTap_marksLoadingAndPending_untilSelectionCompletes() {
        call("setRootTemplate", mapOf("id" to "sel", "name" to "FAAListTemplate", "sections" to listOf(mapOf("items" to rows("a")))))
        (TemplateCache.templates["sel"] as ListTemplate).sections[0].items[0].onClick!!.run()
        assertTrue((TemplateCache.templates["sel"] as ListTemplate).loading)
        assertEquals("sel", TemplateCache.pendingSelection)
        assertEquals(true, call("onListItemSelectedComplete"))
        assertFalse((TemplateCache.templates["sel"] as ListTemplate).loading)
        assertNull(TemplateCache.pendingSelection)
        assertEquals(true, call("onGridButtonSelectedComplete"))
    }

    /**
     * A method the handler does not know replies notImplemented. A string where the template map
     * belongs fails a cast, and the reply carries ClassCastException as its code.
     */
    @Test fun unknownMethod_notImplemented_andExceptionRepliesError() {
        assertEquals("not implemented", call("setGridTemplate"))
        assertTrue((call("updateMessageTemplate", "not a map") as String).startsWith("ClassCastException"))
    }
}
