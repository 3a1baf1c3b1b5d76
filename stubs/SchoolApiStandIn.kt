// Stand-in for the school's web API, which can't be had here: an HTTP server on this machine that
// answers the app's login and messages requests as JSON, from the students in school.json beside
// this file. The tests and the launcher start it in-process and point ApiClient.baseUrl at it.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class SchoolApiStandIn(dataFile: File = File("stubs/school.json")) {

    private class Message(val message: String, val date: String)

    private class Student(
        val username: String, val password: String, val name: String,
        val studentId: String, val id: String, val messages: List<Message>
    )

    /** The fields of both requests: username and password to log in, studentId and id for messages. */
    private class Request(val username: String?, val password: String?, val studentId: String?, val id: String?)

    private val gson = Gson()
    private val students = gson.fromJson(dataFile.readText(), Array<Student>::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/login") { exchange ->
            answer(exchange) { request ->
                val student = students.find { it.username == request.username && it.password == request.password }
                if (student == null) mapOf("response" to "F")
                else mapOf("response" to "S", "name" to student.name, "studentId" to student.studentId, "id" to student.id)
            }
        }
        server.createContext("/messages") { exchange ->
            answer(exchange) { request ->
                students.find { it.studentId == request.studentId && it.id == request.id }?.messages ?: emptyList<Message>()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange, reply: (Request) -> Any) {
        val request = gson.fromJson(exchange.requestBody.reader().readText(), Request::class.java)
        val body = gson.toJson(reply(request)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    fun stop() = server.stop(0)
}
