package com.dalsato.vericheck.util

import java.util.Random

object Common {

    // Random number between 0000 and 9999, zero-padded to four digits
    @JvmStatic
    fun randomVal(): String {
        // nextInt(10000) yields 0 to 9999, so 7 becomes "0007".
        return String.format("%04d", Random().nextInt(10000))

    }
}
