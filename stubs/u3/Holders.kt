// Stand-in for the data store library's holders of a read's results.
package u3

class n_2 {
    var l = 0
}

class p_2<T> {
    var l: T? = null
}
