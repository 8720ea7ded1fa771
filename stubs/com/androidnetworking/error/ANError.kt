// Stand-in for AndroidNetworking's error (see com/androidnetworking/AndroidNetworking.kt).
package com.androidnetworking.error

/**
 * Holds only a message and errorCode; the library's ANError also carries errorBody and
 * errorDetail.
 */
class ANError(message: String, val errorCode: Int) : Exception(message)
