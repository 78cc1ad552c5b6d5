package app.auto.bridge

import W.C_2
import W.b_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import u3.n_2
import u3.p_2

suspend fun loadTabBar(
    tabBar: TabBarTemplate,
    cache: TemplateCache,
    params: Map<String, Any>
): Boolean {
     TemplateCache.tabBarTemplate = tabBar
    TemplateCache.loadTemplate(tabBar.id, "FAATabBarTemplate", params, liveFlag = false, onError = null)
    for (tab in tabBar.tabs) {
        TemplateCache.loadTemplate(tab.id, tab.name, tab.params, liveFlag = false, onError = null)
    }
    // If the selected id is not among the tabs, the first tab is selected, or null when there are
    // none.
    if (!(tabBar.tabs.isNotEmpty() && tabBar.tabs.any { it.id == TemplateCache.selectedTabId })) {
        val selected = tabBar.tabs.firstOrNull()
         TemplateCache.selectedTabId = selected?.id
    }
     cache.fetchTabBar(tabBar)
     return true
}

suspend fun updateStore(store: C_2, context: CoroutineContext, updater: suspend (Any?) -> Any?): Any? {
    val current = C_2.e(store, true)
    val value = withContext(context) { updater(current.b) }
    // The updater got current.b itself; a hash no longer matching current.c means it was changed
    // in place, which is rejected.
    if ((current.b?.hashCode() ?: 0) != current.c) {
        throw IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
    }
    // An equal result skips the store write.
    if (current.b != value) {
        store.i(value, true)
    }
    return value
}

suspend fun copyToHolders(intHolder: n_2, objectHolder: p_2<Any?>, store: C_2) {
    try {
        objectHolder.l = store.h()
        val currentSize = store.f()
        intHolder.l = currentSize.a()
    } catch (e: b_2) {
        // On failure, write the held value back and keep the resulting number.
        intHolder.l = store.i(objectHolder.l, true)
    }
}
