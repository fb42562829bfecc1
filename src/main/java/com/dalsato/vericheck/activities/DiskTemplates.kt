package com.dalsato.vericheck.activities

import java.io.File

/**
 * The finger templates kept as files in the finger-template folder.
 */
class DiskTemplates {
    private val templates = ArrayList<ByteArray>()

    /** Reloads every file of the folder; the number loaded, or -1 when the folder can't be read. */
    fun refreshTemplatesFromFile(path: String): Int {
        val files = File(path).listFiles() ?: return -1
        templates.clear()
        files.filter { it.isFile }.sortedBy { it.name }.forEach { templates.add(it.readBytes()) }
        return templates.size
    }

    fun count(): Int = templates.size
}
