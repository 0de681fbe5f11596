/*
 * 签章SDK libautoseal.so 的替身, 不是真实SDK: autoseal.c 把 dallaVex.DallaVexUtil 在Linux下调用的本地方法
 * 转交到这里的同名静态方法。结果都从打开的OFD(zip)或PDF文件中计算; 不重建GM/T SES印章结构,
 * OFD的SignedValue按不带原文的PKCS#7(CMS)签名处理。许可证一律拒绝。
 */
package autoseal;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.Streams;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AutoSeal {

    private static final Provider BC = new BouncyCastleProvider();
    private static final Map<Integer, Doc> DOCS = new ConcurrentHashMap<>();
    private static final AtomicInteger LAST_HANDLE = new AtomicInteger();

    /** 打开的文档: 附件、文档属性、按名称排列的签章 */
    private static class Doc {
        final List<String> attachNames = new ArrayList<>();
        final List<byte[]> attachData = new ArrayList<>();
        final Map<String, String> properties = new HashMap<>();
        final Map<String, Seal> seals = new LinkedHashMap<>();
    }

    /** 签章: CMS签名值与它所签的原文 */
    private static class Seal {
        byte[] signedContent;
        byte[] cms;
        boolean referencesOk = true;
        boolean isSeal = true;
    }

    public static int openObj(String path, int flag) {
        try {
            byte[] file = Files.readAllBytes(Paths.get(path));
            Doc doc = path.toLowerCase().endsWith(".ofd") ? openOfd(file) : openPdf(file);
            int handle = LAST_HANDLE.incrementAndGet();
            DOCS.put(handle, doc);
            return handle;
        } catch (Exception e) {
            System.err.println("替身SDK打开文档失败:" + path + "," + e);
            return -1;
        }
    }

    public static int saveFile(int handle, String path) {
        return DOCS.remove(handle) != null ? 1 : -1;
    }

    public static String getValueEx(int handle, String name, int type, String startSeal, int randomNo, String fileNo) {
        Doc doc = doc(handle);
        if ("SAVE_ATTACHMENTLIST_TO_XML".equals(name)) {
            StringBuilder xml = new StringBuilder();
            for (int i = 0; i < doc.attachNames.size(); i++) {
                String attachName = doc.attachNames.get(i).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
                xml.append("<attachment id=\"").append(i).append("\" name=\"").append(attachName).append("\"/>");
            }
            return xml.length() == 0 ? "" : "<attachments>" + xml + "</attachments>";
        }
        Seal seal = doc.seals.get(name);
        if (type != 39 || seal == null) {
            return "errorcode:-1";
        }
        try {
            CMSSignedData cms = new CMSSignedData(seal.cms);
            return Base64.toBase64String(signerCert(cms, firstSigner(cms)).getEncoded());
        } catch (Exception e) {
            return "errorcode:-2";
        }
    }

    public static String getDocProperty(int handle, String name) {
        String value = doc(handle).properties.get(name);
        return value == null ? "" : value;
    }

    public static byte[] getAttachData(int handle, int index) {
        List<byte[]> data = doc(handle).attachData;
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    public static String getNextSeal(int handle, String sealName) {
        List<String> names = new ArrayList<>(doc(handle).seals.keySet());
        int next = "".equals(sealName) ? 0 : names.contains(sealName) ? names.indexOf(sealName) + 1 : names.size();
        return next < names.size() ? names.get(next) : "";
    }

    public static String verifySeal(int handle, String sealName) {
        Seal seal = doc(handle).seals.get(sealName);
        int retCode = seal == null ? -1 : seal.referencesOk && verifyCms(seal) ? 0 : 1;
        return "<" + sealName + "+RetCode=" + retCode + "/;->";
    }

    public static String getSealInfo(int handle, String sealName, int infoType) {
        Seal seal = doc(handle).seals.get(sealName);
        return seal != null && !seal.isSeal ? "1" : "0";
    }

    public static int getNoteNum(int handle, int nodeCount, int noteType) {
        return doc(handle).seals.size();
    }

    public static String getNoteByIndex(int handle, int index, int tagCount, int noteType) {
        List<String> names = new ArrayList<>(doc(handle).seals.keySet());
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }

    public static int verifyLic(String license1, String license2) {
        return 0;
    }

    private static Doc doc(int handle) {
        return DOCS.getOrDefault(handle, new Doc());
    }

    private static Doc openOfd(byte[] file) throws Exception {
        Map<String, byte[]> zip = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                zip.put(entry.getName(), Streams.readAll(in));
            }
        }
        Doc doc = new Doc();
        for (Element data : elements(xml(zip.get("OFD.xml")), "CustomData")) {
            doc.properties.put(data.getAttribute("Name"), data.getTextContent());
        }
        for (Element attachments : elements(xml(zip.get("Doc_0/Document.xml")), "Attachments")) {
            String loc = resolve("Doc_0/Document.xml", attachments.getTextContent());
            for (Element attachment : elements(xml(zip.get(loc)), "Attachment")) {
                doc.attachNames.add(attachment.getAttribute("Name"));
                doc.attachData.add(zip.get(resolve(loc, elements(attachment, "FileLoc").get(0).getTextContent())));
            }
        }
        byte[] signatures = zip.get("Doc_0/Signs/Signatures.xml");
        for (Element signature : signatures == null ? new ArrayList<Element>() : elements(xml(signatures), "Signature")) {
            String loc = resolve("Doc_0/Signs/Signatures.xml", signature.getAttribute("BaseLoc"));
            Seal seal = new Seal();
            seal.signedContent = zip.get(loc);
            Element signed = xml(seal.signedContent);
            seal.cms = zip.get(resolve(loc, elements(signed, "SignedValue").get(0).getTextContent()));
            // 每个Reference的CheckValue须等于其所指文件的摘要
            for (Element references : elements(signed, "References")) {
                MessageDigest digest = MessageDigest.getInstance(references.getAttribute("CheckMethod"), BC);
                for (Element reference : elements(references, "Reference")) {
                    byte[] data = zip.get(resolve(loc, reference.getAttribute("FileRef")));
                    String checkValue = elements(reference, "CheckValue").get(0).getTextContent().trim();
                    seal.referencesOk &= data != null && Base64.toBase64String(digest.digest(data)).equals(checkValue);
                }
            }
            doc.seals.put(signature.getAttribute("ID"), seal);
        }
        return doc;
    }

    private static Doc openPdf(byte[] file) throws Exception {
        Doc doc = new Doc();
        try (PDDocument pdf = Loader.loadPDF(file)) {
            PDDocumentNameDictionary names = pdf.getDocumentCatalog().getNames();
            if (names != null && names.getEmbeddedFiles() != null && names.getEmbeddedFiles().getNames() != null) {
                for (Map.Entry<String, PDComplexFileSpecification> entry : names.getEmbeddedFiles().getNames().entrySet()) {
                    doc.attachNames.add(entry.getKey());
                    doc.attachData.add(entry.getValue().getEmbeddedFile().toByteArray());
                }
            }
            PDDocumentInformation info = pdf.getDocumentInformation();
            for (String key : info.getMetadataKeys()) {
                doc.properties.put(key, info.getCustomMetadataValue(key));
            }
            for (PDSignatureField field : pdf.getSignatureFields()) {
                PDSignature signature = field.getSignature();
                if (signature != null) {
                    Seal seal = new Seal();
                    // Contents 以零补足预留长度, 只取其中的签名对象
                    seal.cms = new ASN1InputStream(signature.getContents(file)).readObject().getEncoded();
                    seal.signedContent = signature.getSignedContent(file);
                    seal.isSeal = !"DocTimeStamp".equals(signature.getCOSObject().getNameAsString(COSName.TYPE));
                    doc.seals.put(field.getFullyQualifiedName(), seal);
                }
            }
        }
        return doc;
    }

    private static boolean verifyCms(Seal seal) {
        try {
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(seal.signedContent), seal.cms);
            SignerInformation signer = firstSigner(cms);
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(signerCert(cms, signer)));
        } catch (Exception e) {
            return false;
        }
    }

    private static SignerInformation firstSigner(CMSSignedData cms) {
        return cms.getSignerInfos().getSigners().iterator().next();
    }

    private static X509CertificateHolder signerCert(CMSSignedData cms, SignerInformation signer) {
        return (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
    }

    /** OFD路径: 以/开头的从包根起, 否则相对于所在文件的目录 */
    private static String resolve(String base, String loc) {
        loc = loc.trim();
        return loc.startsWith("/") ? loc.substring(1) : base.substring(0, base.lastIndexOf('/') + 1) + loc;
    }

    private static Element xml(byte[] data) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
    }

    private static List<Element> elements(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }
}
