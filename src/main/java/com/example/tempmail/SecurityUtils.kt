package com.example.tempmail

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

object SecurityUtils {
    /**
     * SHA-256 of the app's signing certificate, in lower-case hex. Throws when the package has no
     * signer; RetrofitClient then sends none of its X-App headers.
     */
    @Suppress("DEPRECATION")
    fun getAppSignatureHash(context: Context): String {
        val pm = context.packageManager
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo!!.apkContentsSigners
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures!!
        }
        return MessageDigest.getInstance("SHA-256").digest(signatures.first().toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
