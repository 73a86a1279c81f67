/*
 * Reads the app's own package info and hashes the first signing certificate with SHA-1 into
 * colon-separated hex.
 */
package cn.drabevex.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class CertificateUtils {

    /**
     * SHA-1 of the app's signing certificate, upper-case hex pairs joined by ":"; null when the
     * package has none.
     */
    public static String getCertificateSHA1(Context context) {
        try {
            // Signatures past the first one are ignored.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            StringBuilder sha1 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
                // The colon goes before every byte but the first: bytes 0x0A, 0xFF give "0A:FF",
                // so 20 digest bytes give 19 colons.
                sha1.append(sha1.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sha1.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
