/*
 * Holds version data: isForceUpdate is an Int flag, versionNum is a String and versionCode is an
 * Int.
 */
package com.caldalix.eentertainment.data.net

class GetLatestVersionModel {
    var isForceUpdate: Int = 0
    var versionNum: String? = null
    var packageUrl: String? = null
    var versionCode: Int = 0

}
