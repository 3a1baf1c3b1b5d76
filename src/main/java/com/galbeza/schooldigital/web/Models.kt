package com.galbeza.schooldigital.web

data class LoginModel(val username: String, val password: String, val token: String?)

/**
 * Stored whole as JSON under "userData" and read back from "{}" when nothing is stored, so every
 * field may be missing.
 */
data class LoginResponse(
    val response: String? = null,
    val name: String? = null,
    val studentId: String? = null,
    val id: String? = null
)

data class MessageRequest(val studentId: String?, val id: String?, val token: String?)

data class Message(val message: String?, val date: String?)
