package com.caldalix.eentertainment.data

/**
 * An identity document type (1=身份证 2=护照).
 */
class DocType(
    val id: Int,
    val name: String
) {
    /**
     * The options picker shows each option's toString(), so this gives the type's name.
     */
    override fun toString() = name
}
