/*
 * Verifies a detached PKCS#7 (CMS SignedData) signature over supplied content with BouncyCastle,
 * using the provider from CertVerifyUtil. Each signer is checked against the certificate in the
 * signature that matches its signer identifier. Exceptions are printed to standard error and
 * reported as false.
 */
package com.caltemex.cz.util;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import java.util.Collection;

/**
 * SM2/SM3 PKCS#7 验签
 */
public class SM2Util {

    private SM2Util() {
    }

    /**
     * 验证不带原文的PKCS#7签名
     *
     * @param data 原文
     * @param p7   PKCS#7(CMS SignedData)签名
     * @return 全部签名者均用签名中携带的证书验证通过时为true
     */
    public static boolean verifyP7(byte[] data, byte[] p7) {
        try {
            // The content is supplied separately because the signature does not carry it; the
            // digest check inside verify is made over exactly these bytes.
            CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(data), p7);
            Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
            for (SignerInformation signer : signers) {
                Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signer.getSID());
                // Only the first matching certificate is used; a signer with no embedded
                // certificate makes the whole result false. One failing signer is enough to
                // reject.
                if (certs.isEmpty() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(CertVerifyUtil.BC).build(certs.iterator().next()))) {
                    return false;
                }
            }
            // A SignedData with no signers gives false; without this check the empty loop would
            // accept it.
            return !signers.isEmpty();
        } catch (Exception e) {
            System.err.println("PKCS#7验签异常:" + e.getMessage());
            return false;
        }
    }
}
