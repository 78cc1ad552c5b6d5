package app.auto.bridge

import channels.Result
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.json.JSONArray
import org.json.JSONObject
import plugin.MethodCall

/**
 * Does the plugin host's part: reads one method call a line from standard input, the method name
 * and then its arguments as a JSON object, hands it to the car channel's handler and prints the reply.
 */
fun main() = runBlocking {
    val handler = TemplateCache.createHandler(this)
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
        val method = line.trim().substringBefore(' ')
        val arguments = line.trim().substringAfter(' ', "{}")
        handler.onMethodCall(MethodCall(method, toKotlin(JSONObject(arguments)) as Map<*, *>), object : Result {
            override fun success(value: Any?) = println("$method: $value")
            override fun error(code: String, message: String?, details: Any?) = println("$method: error $code: $message")
            override fun notImplemented() = println("$method: not implemented")
        })
        yield()
    }
}

private fun toKotlin(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { toKotlin(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { toKotlin(value.get(it)) }
    else -> value
}
