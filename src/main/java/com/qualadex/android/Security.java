package com.qualadex.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Google Play purchase verification: the purchase's JSON must carry a valid RSA (SHA1withRSA) signature made with the
 * key whose public half the app holds (base64, X.509).
 */
public final class Security {

    private Security() {
    }

    public static boolean verifyPurchase(@Nullable String base64PublicKey, @Nullable String signedData, @Nullable String signature) throws Exception {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(publicKey);
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
