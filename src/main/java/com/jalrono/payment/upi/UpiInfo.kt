/*
 * Holds a validity flag, an id read from the JSON key vpa, and a name, each mapped by Gson's
 * SerializedName; only valid and name have getters, while id feeds toString, equality and hashing.
 */
package com.jalrono.payment.upi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UpiInfo : Serializable {
    @SerializedName("valid")
    private var valid = false

    @SerializedName("vpa")
    private var id: String? = null

    @SerializedName("name")
    private var name: String = ""

    fun isValid(): Boolean {
        return valid
    }

    fun getName(): String {
        return name
    }

    override fun toString(): String {
        return "UpiInfo(valid=$valid, id=$id, name=$name)"
    }

    override fun hashCode(): Int {
        var result = if (valid) 1 else 0
        // id is nullable; Kotlin's Any?.hashCode() returns 0 for null, so a missing id hashes
        // without throwing.
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpiInfo) return false

        if (valid != other.valid) return false
        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }
}
