/*
 * JUnit 4 tests covering XBRL extraction from an OFD and a PDF, seal verification under
 * certificate chains loaded by initCertChainCache, rejection of altered files, trust decisions for
 * single certificates, and detached SM2 signatures inside a zip. The resource paths are relative,
 * so the tests must run from the project root. The temp rule gives each test its own folder, which
 * JUnit deletes afterwards.
 */
package com.caltemex.cz.api;

import com.caltemex.cz.base.DJCommonResponseException;
import com.caltemex.cz.base.Response;
import com.caltemex.cz.util.SM2Util;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import test.TestJar;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 签章SDK替身拒绝一切许可证: setDallaVexUtil被拒后SDK已加载, 许可证检查之后的私有方法通过反射调用
 */
public class EVoucherFileUtilTest {

    /**
     * Sample documents; sealed.ofd and sealed.pdf are expected to yield identical XBRL.
     */
    private static final String FILES = "src/test/resources/files/";
    /**
     * A root certificate that, alone in a chain folder, does not cover the issuer of the sample
     * seals, as the trust tests assert.
     */
    private static final Path ROOT_A = Paths.get("src/test/resources/chain/rootA.cer");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void loadSdkBehindLicence() {
        try {
            // fail throws AssertionError, which is not a RuntimeException, so it escapes the catch
            // below when no exception is thrown.
            EVoucherFileUtil.setDallaVexUtil(new File("target/libautoseal.so").getAbsolutePath());
            fail("替身SDK应拒绝许可证");
        } catch (RuntimeException e) {
            // The message must match exactly; any other RuntimeException message fails setup for
            // the whole class.
            assertEquals("初始化失败!0", e.getMessage());
        }
    }

    /**
     * Takes the first declared method whose name matches and whose parameter types accept each
     * argument by isInstance, then invokes it with a null target, so only static methods work.
     * isInstance is false for primitive types and for null arguments, so such calls cannot match.
     * InvocationTargetException is unwrapped so that assertions see the method's own exception.
     */
    private static Object call(String name, Object... args) throws Throwable {
        for (Method method : EVoucherFileUtil.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && IntStream.range(0, args.length).allMatch(i -> method.getParameterTypes()[i].isInstance(args[i]))) {
                method.setAccessible(true);
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static String refusal(String name, Object... args) {
        // Returns the message of the DJCommonResponseException the call must throw; any other
        // outcome fails the test.
        return assertThrows(DJCommonResponseException.class, () -> call(name, args)).getMessage();
    }

    private static String cert(String name) throws Exception {
        // Base64 of the file's raw bytes, the form verifyCertIsTrust receives.
        return Base64.toBase64String(Files.readAllBytes(Paths.get("src/test/resources/certs/" + name)));
    }

    @Test
    public void programStartEndsInLicenceRefusal() {
        // Running the program's main must end with the same refusal message as class setup.
        assertEquals("初始化失败!0", assertThrows(RuntimeException.class, () -> TestJar.main(new String[0])).getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void xbrlFromOfdAttachmentAndPdfHidexml() throws Throwable {
        Response<String> ofd = (Response<String>) call("getXbrlData", FILES + "sealed.ofd");
        Response<String> pdf = (Response<String>) call("getXbrlData", FILES + "sealed.pdf");
        // A code of 1 and the Payer fact are required from the OFD, and the PDF must give the same
        // XBRL text.
        assertEquals(1, ofd.getCode());
        assertTrue(ofd.getData().contains("<ev:Payer>测试单位</ev:Payer>"));
        assertEquals(ofd.getData(), pdf.getData());
        // blank.pdf must give code 1002, and signedXml.zip must throw with code 1001, the PATH_ERR
        // key.
        assertEquals(1002, ((Response<String>) call("getXbrlData", FILES + "blank.pdf")).getCode());
        assertEquals(1001, assertThrows(DJCommonResponseException.class, () -> call("getXbrlData", FILES + "signedXml.zip")).getCode());
    }

    @Test
    public void sealsVerifyAndTheirCertificateIsTrustedOnlyUnderItsRoot() throws Throwable {
        // With the full chain folder loaded, both sealed files verify.
        EVoucherFileUtil.initCertChainCache("src/test/resources/chain");
        assertEquals("文档验证通过", call("verifyOfd", FILES + "sealed.ofd"));
        assertEquals("文档验证通过", call("verifyPdf", FILES + "sealed.pdf"));
        Files.copy(ROOT_A, temp.getRoot().toPath().resolve("rootA.cer"));
        // Reloading must replace the earlier cache rather than extend it: with only rootA present,
        // both seals are refused.
        EVoucherFileUtil.initCertChainCache(temp.getRoot().getPath());
        assertTrue(refusal("verifyOfd", FILES + "sealed.ofd").startsWith("签章证书颁发者不在可信证书链列表中"));
        assertTrue(refusal("verifyPdf", FILES + "sealed.pdf").startsWith("签章证书颁发者不在可信证书链列表中"));
    }

    @Test
    public void changedSignedPartFailsVerification() throws Throwable {
        // tampered.ofd must fail verification, not the issuer check.
        assertTrue(refusal("verifyOfd", FILES + "tampered.ofd").startsWith("文档验证不通过"));
        byte[] pdf = Files.readAllBytes(Paths.get(FILES + "sealed.pdf"));
        // 改动文件头中的版本号, 它在签名覆盖的字节范围内
        pdf[7] ^= 1;
        File tampered = temp.newFile("tampered.pdf");
        // The changed bytes go to a temp file, so the shared resource is left as it is.
        Files.write(tampered.toPath(), pdf);
        assertTrue(refusal("verifyPdf", tampered.getPath()).startsWith("文档验证不通过"));
    }

    @Test
    public void certChainCacheTrustsOnlyCertificatesSignedUnderCachedRoots() throws Throwable {
        EVoucherFileUtil.initCertChainCache("src/test/resources/chain");
        // seal.cer must be accepted without exception; otherIssuer.cer fails at issuer lookup and
        // forged.cer at the signature check, so both stages are covered.
        call("verifyCertIsTrust", cert("seal.cer"));
        assertTrue(refusal("verifyCertIsTrust", cert("otherIssuer.cer")).startsWith("签章证书颁发者不在可信证书链列表中"));
        assertTrue(refusal("verifyCertIsTrust", cert("forged.cer")).startsWith("证书签名验证不通过"));

        Files.copy(ROOT_A, temp.getRoot().toPath().resolve("a.cer"));
        Files.copy(ROOT_A, temp.getRoot().toPath().resolve("b.cer"));
        // Two files holding the same certificate must make initCertChainCache throw with a message
        // about one entry matching several files.
        String message = assertThrows(DJCommonResponseException.class, () -> EVoucherFileUtil.initCertChainCache(temp.getRoot().getPath())).getMessage();
        assertTrue(message.contains("对应多个文件"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signedXmlFromZipVerifiesUntilChanged() throws Throwable {
        Map<String, String> zip = (Map<String, String>) call("getZipFiles", (Object) Files.readAllBytes(Paths.get(FILES + "signedXml.zip")));
        String xml = zip.get("voucher.xml");
        // voucher.sign holds Base64 of a detached PKCS#7 over the UTF-8 bytes of voucher.xml;
        // changing the amount 100.00 to 100.01 must make verification fail.
        byte[] signature = Base64.decode(zip.get("voucher.sign"));
        assertTrue(SM2Util.verifyP7(xml.getBytes(StandardCharsets.UTF_8), signature));
        assertFalse(SM2Util.verifyP7(xml.replace("100.00", "100.01").getBytes(StandardCharsets.UTF_8), signature));
    }
}
