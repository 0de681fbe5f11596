/*
 * Parses X.509 certificates with the BouncyCastle provider and checks that a certificate chains up
 * to a self-signed root through a supplied list. parseUnknownFormatCertFile and parsCert both
 * decode through generate, which turns parse errors into IOException. verifyCertificateChain
 * follows issuer links by subject DN and reports each failure as DJCommonResponseException with
 * code 400. The provider instance BC is shared with SM2Util.
 */
package com.caltemex.cz.util;

import com.caltemex.cz.base.DJCommonResponseException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 证书解析与证书链验证(SM2证书使用BouncyCastle)
 */
public class CertVerifyUtil {

    /**
     * Package-visible so that SM2Util can pass the same provider instance to its verifier builder;
     * it is handed directly to each call.
     */
    static final Provider BC = new BouncyCastleProvider();

    private CertVerifyUtil() {
    }

    /**
     * 解析格式未知的证书文件: DER或PEM证书、Base64文本、DER或PEM的p7b证书链
     *
     * @param certFile      证书文件
     * @param checkValidity 是否检查每张证书的有效期
     * @return 文件中的全部证书
     */
    public static List<X509Certificate> parseUnknownFormatCertFile(File certFile, boolean checkValidity) throws IOException {
        byte[] data = Files.readAllBytes(certFile.toPath());
        // 既不是DER(SEQUENCE开头)也不是PEM时, 按Base64文本解码
        if (data.length > 0 && data[0] != 0x30 && !new String(data, StandardCharsets.ISO_8859_1).contains("-----BEGIN")) {
            data = Base64.decode(data);
        }
        List<X509Certificate> certificates = new ArrayList<>();
        for (Certificate cert : generate(data)) {
            X509Certificate x509 = (X509Certificate) cert;
            if (checkValidity) {
                // With checkValidity set, the first certificate that is expired or not yet valid
                // aborts the whole parse instead of being skipped.
                checkValidity(x509);
            }
            certificates.add(x509);
        }
        return certificates;
    }

    /**
     * Base64编码的DER证书转X509证书
     */
    public static X509Certificate parsCert(String cert) throws IOException {
        // Only the first certificate in the decoded data is returned; any others are ignored.
        return (X509Certificate) generate(Base64.decode(cert)).iterator().next();
    }

    /**
     * 验证证书由证书链签发: 逐级验证颁发者签名直至自签名根证书, 且均在有效期内
     *
     * @param chain 证书链
     * @param cert  待验证证书
     */
    public static void verifyCertificateChain(List<X509Certificate> chain, X509Certificate cert) {
        X509Certificate current = cert;
        // 每张证书最多经过一次, 防止证书链成环
        for (int i = 0; i <= chain.size(); i++) {
            // Validity is checked on each certificate visited, the root included, against the
            // current time.
            checkValidity(current);
            String issuerDn = current.getIssuerDN().getName();
            // Issuers are matched by DN string alone and the first match is taken, so among
            // entries with the same subject DN only the first is ever tried.
            X509Certificate issuer = chain.stream().filter(c -> c.getSubjectDN().getName().equals(issuerDn)).findFirst()
                    .orElseThrow(() -> new DJCommonResponseException("证书链中不存在颁发者证书:" + issuerDn));
            try {
                // Every exception X509Certificate.verify declares is a GeneralSecurityException,
                // so each failure maps to this one message.
                current.verify(issuer.getPublicKey(), BC);
            } catch (GeneralSecurityException e) {
                throw new DJCommonResponseException("证书签名验证不通过:" + current.getSubjectDN().getName());
            }
            // A self-signed certificate ends the walk only after its own signature has been
            // verified, so a root whose DNs match but whose self-signature is bad still fails.
            if (issuerDn.equals(current.getSubjectDN().getName())) {
                return;
            }
            current = issuer;
        }
        throw new DJCommonResponseException("证书链中不存在自签名根证书:" + cert.getSubjectDN().getName());
    }

    /**
     * Expired and not-yet-valid certificates both become the same DJCommonResponseException naming
     * the subject.
     */
    private static void checkValidity(X509Certificate x509) {
        try {
            x509.checkValidity();
        } catch (CertificateException e) {
            throw new DJCommonResponseException("证书不在有效期内:" + x509.getSubjectDN().getName());
        }
    }

    /**
     * The BouncyCastle factory is used so that SM2-signed certificates can be decoded; the cause
     * of a parse error is kept in the IOException.
     */
    private static Collection<? extends Certificate> generate(byte[] data) throws IOException {
        try {
            return CertificateFactory.getInstance("X.509", BC).generateCertificates(new ByteArrayInputStream(data));
        } catch (CertificateException e) {
            throw new IOException("证书解析失败:" + e.getMessage(), e);
        }
    }
}
