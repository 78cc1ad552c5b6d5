/*
 * Loads a tab bar into TemplateCache's shared fields, runs an updater on a DataStore's state and
 * writes only on change, and copies store data and version into Ref holders.
 */
package app.auto.bridge

import datastore.CorruptionException
import datastore.DataStore
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

suspend fun loadTabBar(
    tabBar: TabBarTemplate,
    cache: TemplateCache,
    params: Map<String, Any>
): Boolean {
    TemplateCache.tabBarTemplate = tabBar
    TemplateCache.loadTemplate(tabBar.id, "FAATabBarTemplate", params, liveFlag = false, onError = null)
    // Each tab loads with its own id, name and params; the caller's params go only to the bar
    // template.
    for (tab in tabBar.tabs) {
        TemplateCache.loadTemplate(tab.id, tab.name, tab.params, liveFlag = false, onError = null)
    }
    // Keeps a selected id that matches a tab, otherwise picks the first tab's id or null: tabs a
    // and b with c selected gives a.
    if (!(tabBar.tabs.isNotEmpty() && tabBar.tabs.any { it.id == TemplateCache.selectedTabId })) {
        TemplateCache.selectedTabId = tabBar.tabs.firstOrNull()?.id
    }
    cache.fetchTabBar(tabBar)
    return true
}

suspend fun updateStore(store: DataStore, context: CoroutineContext, updater: suspend (Any?) -> Any?): Any? {
    val current = DataStore.readState(store, true)
    val value = withContext(context) { updater(current.value) }
    // The updater got current.value itself; a hash no longer matching current.valueHash means it
    // was changed in place, which is rejected.
    if ((current.value?.hashCode() ?: 0) != current.valueHash) {
        throw IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
    }
    // Compared with equals, so returning an equal value skips the write; the value is returned
    // either way.
    if (current.value != value) {
        store.writeData(value, true)
    }
    return value
}

suspend fun copyToHolders(intHolder: Ref.IntRef, objectHolder: Ref.ObjectRef<Any?>, store: DataStore) {
    try {
        objectHolder.element = store.readData()
        // If readData succeeded but this throws, objectHolder already holds the new data when the
        // catch writes it back.
        intHolder.element = store.currentState().version()
    } catch (e: CorruptionException) {
        // On failure, write the held value back and keep the resulting number.
        intHolder.element = store.writeData(objectHolder.element, true)
    }
}
