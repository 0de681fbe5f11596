/*
 * Extracts XBRL data embedded in OFD or PDF documents, verifies the seals in such documents, and
 * checks a signature against XML data, either given directly or read from a zip archive. Static
 * state is shared by all callers: setDallaVexUtil must run first to store the document handler,
 * and initCertChainCache may then fill ISSUER_MAP and set checkCert so seal certificates are also
 * checked against the cached chains. Each document operation opens a handle with ocxOpenObj, works
 * on it and releases it in a finally block through closeFile. Internal failures are raised as
 * DJCommonResponseException, and the public methods turn them into Response codes: 400 for these,
 * 1000 for any other exception.
 */
package com.caltemex.cz.api;

import com.alibaba.fastjson.JSONObject;
import com.caltemex.cz.base.DJCommonResponseException;
import com.caltemex.cz.base.ExceptionEnum;
import com.caltemex.cz.base.Response;
import com.caltemex.cz.util.CertVerifyUtil;
import com.caltemex.cz.util.SM2Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.util.encoders.Base64;

import dallaVex.DallaVexUtil;

/**
 * @description: 验证, 取xbrl文件
 */
public class EVoucherFileUtil {

    /**
     * 当前操作系统是否为Windows
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toUpperCase().contains("WINDOWS");

    /**
     * Shared handler for every document call. It is set only by setDallaVexUtil and passed to
     * DallaVexUtil.init on each public entry.
     */
    private static DallaVexUtil dallaVexUtil;

    /**
     * 缓存证书链dn校验
     */
    private static final Map<String, String> ISSUER_MAP = new HashMap<>();
    /**
     * Becomes true only when initCertChainCache finishes its loop. verifyCert returns at once
     * while it is false, so OFD and non-Windows PDF checks skip issuer validation until then.
     */
    private static boolean checkCert = false;

    private EVoucherFileUtil() {
    }

    /**
     * 设置服务器签名SDK所在路径
     *
     * @param soPath sdk路径
     */
    public static void setDallaVexUtil(String soPath) {
        // The handler is stored before init runs, so init receives the new instance rather than a
        // previous one.
        dallaVexUtil = DallaVexUtil.installDallaVexUtil(soPath);
        init();
    }

    /**
     * 设置证书链缓存
     *
     * @param certChainDir 证书链文件所在路径
     * @throws IOException
     */
    public static void initCertChainCache(String certChainDir) throws IOException {
        // Emptying the map first means a reload drops DNs from files that were removed. A
        // duplicate DN thrown part way through leaves the map only partly filled.
        ISSUER_MAP.clear();
        System.out.println("初始化证书链文件缓存:" + certChainDir);
        File certChainPath = Paths.get(certChainDir).toFile();
        File[] certs = certChainPath.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read. In that case
        // the method returns without changing checkCert.
        if (null == certs) {
            System.err.println("证书链目录下不存在证书文件:path=" + certChainDir);
            return;
        }
        System.out.println("初始化证书链文件缓存:路径=" + certChainDir + ",数量=" + certs.length);
        for (File cert : certs) {
            if (cert.getName().endsWith(".cer") || cert.getName().endsWith(".p7b")) {
                System.out.println("解析证书文件:" + cert.getName());
                List<X509Certificate> certificates = CertVerifyUtil.parseUnknownFormatCertFile(cert, false);
                // Every certificate's subject DN maps to the file that holds it, so a p7b with
                // several certificates adds several keys pointing to one path. A DN already
                // present, even from the same file, stops the load with an exception.
                certificates.stream().map(x509 -> x509.getSubjectDN().getName()).forEach(dn -> {
                    verifyCertChainCache(cert, dn);
                    ISSUER_MAP.put(dn, cert.getAbsolutePath());
                });
            } else {
                System.err.println("未知的证书文件格式:" + cert.getName());
            }
        }
        checkCert = true;
        System.out.println("初始化证书链文件缓存完成!");
    }

    /**
     * Throws when the DN is already cached, so a lookup by issuer DN can never resolve to two
     * different chain files.
     */
    private static void verifyCertChainCache(File cert, String dn) {
        if (ISSUER_MAP.containsKey(dn)) {
            System.err.println("证书链DN=" + dn + "对应多个文件,[" + ISSUER_MAP.get(dn) + "],[" + cert.getAbsolutePath() + "]");
            throw new DJCommonResponseException("证书链DN=" + dn + "对应多个文件,[" + ISSUER_MAP.get(dn) + "],[" + cert.getName() + "]");
        }
    }

    /**
     * Takes the issuer DN of the seal certificate, finds the chain file whose certificate has that
     * subject DN, reparses that whole file and verifies the certificate against it. A null or
     * empty certificate is only logged, with no exception.
     */
    private static void verifyCertIsTrust(String cert) throws IOException {
        if (null != cert && !"".equals(cert)) {
            System.out.println("验证签章证书有效性");
            X509Certificate x509 = CertVerifyUtil.parsCert(cert);
            String dn = x509.getIssuerDN().getName();
            if (!ISSUER_MAP.containsKey(dn)) {
                throw new DJCommonResponseException("签章证书颁发者不在可信证书链列表中,颁发者:" + dn);
            }
            String certChainPath = ISSUER_MAP.get(dn);
            System.out.println("签章证书颁发者DN:" + dn + ",对应:" + certChainPath);
            List<X509Certificate> certificates = CertVerifyUtil.parseUnknownFormatCertFile(new File(certChainPath), false);
            CertVerifyUtil.verifyCertificateChain(certificates, x509);
            System.out.println("验证签章证书有效性通过");
        } else {
            System.err.println("签章证书为空");
        }
    }

    /**
     * 从ofd或pdf文件的附件或隐藏属性中提取xbrl数据
     *
     * @param oriFilePath 文件路径
     * @return xbrl数据(字符串)
     */
    public static Response<String> getXbrlFromFile(String oriFilePath) {
        init();
        try {
            return getXbrlData(oriFilePath);
        } catch (DJCommonResponseException e) {
            return Response.of(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.of(1000, "处理附件发生异常");
        }
    }

    /**
     * 从ofd或pdf文件中提取xbrl数据并写入目标文件
     *
     * @param oriFilePath    文件路径
     * @param targetFilePath 输出文件路径
     * @return 成功时为"true"
     */
    public static Response<String> exportXbrlFromFile(String oriFilePath, String targetFilePath) {
        init();
        try {
            Response<String> xbrlData = getXbrlData(oriFilePath);
            // Code 1 means success. Any other code from getXbrlData, such as 1002 or 1003, is
            // returned unchanged and nothing is written.
            if (xbrlData.getCode() != 1) {
                return xbrlData;
            }
            // 输出文件
            byte[] xmlData = xbrlData.getData().getBytes(StandardCharsets.UTF_8);
            // Files.newOutputStream with no options creates the target or truncates an existing
            // one. A write failure is reported as code 1011 rather than 1000.
            try (BufferedOutputStream writer = new BufferedOutputStream(Files.newOutputStream(Paths.get(targetFilePath)))) {
                writer.write(xmlData);
            } catch (Exception e) {
                e.printStackTrace();
                return Response.of(1011, "生成文件失败:" + e.getMessage());
            }
        } catch (DJCommonResponseException e) {
            return Response.of(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.of(1000, "处理附件发生异常:" + e.getMessage());
        }
        return Response.of(1, "true");
    }

    /**
     * First tries the document's attachment list. When that list is empty or starts with
     * "errorcode", it falls back to the gzip-compressed, Base64-encoded "hidexml" document
     * property.
     */
    private static Response<String> getXbrlData(String oriFilePath) {
        filePathCheck(oriFilePath);
        // Zero stands for "nothing opened": if ocxOpenObj throws, the value stays 0 and closeFile
        // skips the save.
        int nObjId = 0;
        try {
            nObjId = ocxOpenObj(oriFilePath);
            // 如果文档中没有附件, 则从文档属性hidexml中提取
            String xmlAttachList = dallaVexUtil.getValueEx(nObjId, "SAVE_ATTACHMENTLIST_TO_XML", 0, "", 0, "");
            if (null == xmlAttachList || "".equals(xmlAttachList) || xmlAttachList.startsWith("errorcode")) {
                String xmlZip = dallaVexUtil.getDocProperty(nObjId, "hidexml");
                if (xmlZip == null || "".equals(xmlZip) || xmlZip.startsWith("errorcode")) {
                    System.out.println(oriFilePath + " 获取附件为空");
                    return Response.of(1002, "文件中没有xbrl附件");
                }
                // 解压
                byte[] unzip = unzip(xmlZip);
                return Response.of(1, new String(unzip, StandardCharsets.UTF_8));
            }
            // 当文档中有附件时，取id标签的第一个
            String xmlIdEndStr = xmlAttachList.substring(xmlAttachList.indexOf(" id=\"") + 5);
            String xmlId = xmlIdEndStr.substring(0, xmlIdEndStr.indexOf("\""));
            byte[] xmlData = dallaVexUtil.getAttachData(nObjId, Integer.parseInt(xmlId));
            if (null == xmlData || xmlData.length == 0) {
                System.out.println(oriFilePath + " 获取xbrl数据为空,xmlId=" + xmlId);
                return Response.of(1003, "文件中获取到的xbrl数据为空");
            }
            return Response.of(1, new String(xmlData, StandardCharsets.UTF_8));
        } finally {
            // Runs on the early returns as well, so the handle is released on every path after it
            // was opened.
            closeFile(nObjId);
        }
    }

    /**
     * 从本地zip文件验证xml数据和签章
     * @param zipFilePath
     * @return
     * @throws IOException
     */
    public static boolean verifyXmlAndSign(String zipFilePath) throws IOException {
        // 初始化
        init();
        // getZipFiles reads each entry as text, so the signature entry must hold Base64 text for
        // verifyXmlAndSign to decode.
        Map<String, String> zipFiles = getZipFiles(zipFilePath);
        return verifyXmlAndSign(zipFiles);
    }

    /**
     * 从内存中的zip验证xml数据和签章
     * @param zipFileBytes
     * @return
     */
    public static boolean verifyXmlAndSign(byte[] zipFileBytes) {
        // 初始化
        init();
        Map<String, String> zipFiles = getZipFiles(zipFileBytes);
        return verifyXmlAndSign(zipFiles);
    }

    /**
     * Entries whose names end in ".xml" supply the data, and every other entry supplies the
     * signature. With several entries in one group, the one iterated last wins, and HashMap
     * iteration order is undefined. A missing group stays "" and leads to false.
     */
    private static boolean verifyXmlAndSign(Map<String, String> zipFileMap) {
        String signedValue = "";
        String xmlData = "";
        for (Map.Entry<String, String> entry : zipFileMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.endsWith(".xml")) {
                xmlData = value;
            } else {
                signedValue = value;
            }
        }
        return verifyXmlAndSign(signedValue, xmlData);
    }

    public static boolean verifyXmlAndSign(String signedValue, String xmlData) {
        // 初始化
        init();
        // Empty or null input gives false without any verification.
        if (signedValue == null || "".equals(signedValue) || xmlData == null || "".equals(xmlData)) {
            System.out.println("参数错误");
            return false;
        }
        try {
            // 依次尝试默认编码、UTF-8、GBK
            byte[] srcData = xmlData.getBytes();
            boolean ret = SM2Util.verifyP7(srcData, Base64.decode(signedValue));
            System.out.println("ret:" + ret);
            if (!ret) {
                srcData = xmlData.getBytes(StandardCharsets.UTF_8);
                ret = SM2Util.verifyP7(srcData, Base64.decode(signedValue));
                System.out.println("ret2:" + ret);
                if (!ret) {
                    srcData = xmlData.getBytes("GBK");
                    ret = SM2Util.verifyP7(srcData, Base64.decode(signedValue));
                    System.out.println("ret3:" + ret);
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 用于验证已签章文件是否有效, 及检验结果
     *
     * @param filePath 文件路径, pdf或ofd格式
     * @return 验证结果
     */
    public static Response<String> verifyFile(String filePath) {
        init();
        try {
            // pdf与ofd共同验证逻辑
            filePathCheck(filePath);
            // filePathCheck has already limited the suffix to .ofd, .OFD, .pdf or .PDF, so the
            // else branch only sees PDF files.
            if (filePath.endsWith(".ofd") || filePath.endsWith(".OFD")) {
                return new Response<>(1, verifyOfd(filePath));
            } else {
                return new Response<>(1, verifyPdf(filePath));
            }
        } catch (DJCommonResponseException e) {
            System.err.println("验证文档:" + filePath + ":" + e.getMessage());
            return Response.of(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.of(1000, "处理附件发生异常:" + e.getMessage());
        }
    }

    private static String verifyOfd(String filePath) throws IOException {
        // 验证ofd文档签章是否有效
        int nObjId = 0;
        try {
            nObjId = ocxOpenObj(filePath);
            String verifyRes;
            // Windows runs one verify call for the whole document. Other systems walk the seals
            // with getNextSeal, starting from "" and stopping at null or empty, and join every
            // seal's result.
            if (IS_WINDOWS) {
                verifyRes = dallaVexUtil.verify(nObjId);
            } else {
                StringBuilder s = new StringBuilder();
                for (String sealVal = dallaVexUtil.getNextSeal(nObjId, ""); sealVal != null && !"".equals(sealVal); sealVal = dallaVexUtil.getNextSeal(nObjId, sealVal)) {
                    String verifyRet = dallaVexUtil.verifySeal(nObjId, sealVal);
                    s.append(verifyRet);
                }
                verifyRes = s.toString();
            }
            if (null == verifyRes || "".equals(verifyRes)) {
                throw new DJCommonResponseException("验证过程异常:验证结果为空");
            }
            // 逐段解析验证结果, RetCode非0即不通过
            String[] segments = verifyRes.split("<+");
            for (int j = 1; j < segments.length; j++) {
                String pairs = segments[j].substring(segments[j].indexOf("+") + 1, segments[j].indexOf("/;->"));
                for (String value : pairs.split("/;")) {
                    String[] node = value.split("=");
                    // Only pairs with exactly one '=' count. Any RetCode other than "0" rejects
                    // the document.
                    if (node.length == 2 && "RetCode".equals(node[0])) {
                        if (!"0".equals(node[1])) {
                            throw new DJCommonResponseException("文档验证不通过:" + node[1]);
                        }
                    }
                }
            }
            // 验证证书信任
            verifyCert(nObjId);
            return "文档验证通过";
        } finally {
            closeFile(nObjId);
        }
    }

    private static void verifyCert(int openObj) throws IOException {
        if(!checkCert){
            return;
        }
        // Reads notes of type 251. Having none is an error even though the seal results above
        // passed.
        int nodeNum = getNodeNum(openObj, 251);
        if (nodeNum <= 0) {
            throw new DJCommonResponseException("该文档不存在电子印章:" + nodeNum);
        } else {
            for (int i = 0; i < nodeNum; i++) {
                String noteName = getNoteByIndex(openObj, i, 251);
                // Field 39 of the note supplies the seal certificate. An empty value or one
                // starting with "errorcode" fails before any trust check.
                String certData = dallaVexUtil.getValueEx(openObj, noteName, 39, "", 0, "");
                if (null == certData || "".equals(certData)) {
                    throw new DJCommonResponseException("获取文档签章证书失败:" + noteName);
                }
                if (certData.startsWith("errorcode")) {
                    throw new DJCommonResponseException("获取文档签章证书失败:" + certData);
                }
                verifyCertIsTrust(certData);
            }
        }
    }

    /**
     * Both branches reject a document with no seals. The non-Windows branch also rejects seals
     * whose getSealInfo type is "1". The Windows branch requires field 34 of each type-251 note to
     * equal "1".
     */
    private static String verifyPdf(String filePath) throws IOException {
        int nObjId = 0;
        try {
            nObjId = ocxOpenObj(filePath);
            if (!IS_WINDOWS) {
                String sealNode = dallaVexUtil.getNextSeal(nObjId, "");
                if ("".equals(sealNode) || null == sealNode) {
                    throw new DJCommonResponseException("该文档不存在电子印章:" + sealNode);
                } else {
                    while (!("".equals(sealNode) || null == sealNode)) {
                        String sealType = dallaVexUtil.getSealInfo(nObjId, sealNode, 0);
                        if ("1".equals(sealType)) {
                            throw new DJCommonResponseException("验证不通过:此盖章pdf中有非印章的元素");
                        } else {
                            String verifyRes = dallaVexUtil.verifySeal(nObjId, sealNode);
                            String[] segments = verifyRes.split("<+");
                            for (int j = 1; j < segments.length; j++) {
                                String pairs = segments[j].substring(segments[j].indexOf("+") + 1, segments[j].indexOf("/;->"));
                                for (String value : pairs.split("/;")) {
                                    String[] node = value.split("=");
                                    if (node.length == 2 && "RetCode".equals(node[0])) {
                                        if (!"0".equals(node[1])) {
                                            throw new DJCommonResponseException("文档验证不通过:" + node[1]);
                                        }
                                    }
                                }
                            }
                        }
                        sealNode = dallaVexUtil.getNextSeal(nObjId, sealNode);
                    }
                    // After the seal walk, verifyCert lists the type-251 notes again by index to
                    // check their certificates.
                    verifyCert(nObjId);
                    return "文档验证通过";
                }
            } else {
                int nodeNum = getNodeNum(nObjId, 251);
                if (nodeNum <= 0) {
                    throw new DJCommonResponseException("该文档不存在电子印章:" + nodeNum);
                } else {
                    for (int i = 0; i < nodeNum; i++) {
                        String noteName = getNoteByIndex(nObjId, i, 251);
                        System.out.println("getNoteByIndex:" + i + ",note:" + noteName);
                        String verifyState = dallaVexUtil.getValueEx(nObjId, noteName, 34, "", 0, "");
                        if (!"1".equals(verifyState)) {
                            throw new DJCommonResponseException("文档验证失败，文档被篡改:" + verifyState);
                        }
                        String certData = dallaVexUtil.getValueEx(nObjId, noteName, 39, "", 0, "");
                        if (null == certData || "".equals(certData)) {
                            throw new DJCommonResponseException("获取文档签章证书失败:" + noteName);
                        }
                        if (certData.startsWith("errorcode")) {
                            throw new DJCommonResponseException("获取文档签章证书失败:" + certData);
                        }
                        // Checked here because this branch does not go through verifyCert, which
                        // holds the same guard.
                        if (checkCert) {
                            verifyCertIsTrust(certData);
                        }
                    }
                    return "文档验证通过";
                }
            }
        } finally {
            closeFile(nObjId);
        }
    }

    /**
     * The suffix test is case-sensitive and accepts only all-lower or all-upper forms, so "a.Pdf"
     * is rejected.
     */
    private static void filePathCheck(String filePath) throws DJCommonResponseException{
        if (null == filePath || "".equals(filePath)) {
            throw new DJCommonResponseException("参数校验异常，文件路径不能为空", ExceptionEnum.PATH_ERR.getKey());
        }
        if (filePath.endsWith(".ofd") || filePath.endsWith(".OFD") || filePath.endsWith(".pdf") || filePath.endsWith(".PDF")) {
            return;
        }
        throw new DJCommonResponseException("参数校验异常，文件需要pdf或ofd格式", ExceptionEnum.PATH_ERR.getKey());
    }

    /**
     * A positive return is the handle used by every later call. Zero or a negative value is
     * thrown, carrying that value as the error code.
     */
    private static int ocxOpenObj(String openPath) {
        int openObjResult;
        if (openPath == null) {
            throw new DJCommonResponseException("openObj 接口参数校验异常， 参数不能为null");
        }
        // The two platforms' openObj take different argument lists. The Windows form passes one
        // extra 0.
        if (IS_WINDOWS) {
            openObjResult = dallaVexUtil.openObj(openPath, 0, 0);
        } else {
            openObjResult = dallaVexUtil.openObj(openPath, 0);
        }
        if (openObjResult <= 0) {
            throw new DJCommonResponseException("文档打开失败", openObjResult);
        }
        return openObjResult;
    }

    /**
     * The non-Windows call takes an extra -1 argument and has a different method name. Both return
     * the count of notes of the given type.
     */
    private static int getNodeNum(int nObjId, int nNoteType) {
        if (IS_WINDOWS) {
            return dallaVexUtil.getNodeNum(nObjId, nNoteType);
        }
        return dallaVexUtil.getNoteNum(nObjId, -1, nNoteType);
    }

    private static String getNoteByIndex(int nObjId, int index, int iNoteType) {
        if (IS_WINDOWS) {
            return dallaVexUtil.getNoteByIndex(nObjId, index, iNoteType);
        }
        return dallaVexUtil.getNoteByIndex(nObjId, index, -1, iNoteType);
    }

    /**
     * Saves with an empty path and type and keepObj 0 to release the handle. Because callers run
     * this from finally, a failure here replaces any result or exception already in progress.
     */
    private static void closeFile(int nObjId) {
        if (nObjId != 0) {
            ocxSaveFile(nObjId, "", "", 0);
        }
    }

    /**
     * Null path and type become "". On non-Windows, saveType is not passed on, and keepObj 1
     * selects saveFileEx. Zero or a negative result is thrown.
     */
    private static void ocxSaveFile(int nObjId, String savePath, String saveType, int keepObj) {
        savePath = savePath == null ? "" : savePath;
        saveType = saveType == null ? "" : saveType;
        int result;
        if (IS_WINDOWS) {
            result = dallaVexUtil.saveFile(nObjId, savePath, saveType, keepObj);
        } else {
            if (keepObj == 1) {
                result = dallaVexUtil.saveFileEx(nObjId, savePath, 0);
            } else {
                result = dallaVexUtil.saveFile(nObjId, savePath);
            }
        }
        if (result <= 0) {
            throw new DJCommonResponseException("saveFile 保存文档失败", result);
        }
    }

    private static Map<String, String> getZipFiles(String zipPath) throws IOException {
        // The stream opened here is closed with the ZipInputStream that wraps it in
        // getZipFiles(InputStream).
        return getZipFiles(Files.newInputStream(Paths.get(zipPath)));
    }

    private static Map<String, String> getZipFiles(byte[] zipBytes) {
        return getZipFiles(new ByteArrayInputStream(zipBytes));
    }

    /**
     * Reads every entry as text with the platform default charset through one reader over the zip
     * stream. The inner loop ends when ZipInputStream reports the end of the current entry.
     * Entries are keyed by name, and an IOException is rethrown unchecked.
     */
    private static Map<String, String> getZipFiles(InputStream inputStream) {
        try (ZipInputStream zi = new ZipInputStream(inputStream);
             BufferedReader reader = new BufferedReader(new InputStreamReader(zi));
        ) {
            ZipEntry entry;
            Map<String, String> ret = new HashMap<>();
            while ((entry = zi.getNextEntry()) != null) {
                StringBuilder s = new StringBuilder();
                char[] buffer = new char[4096];
                int n;
                while ((n = reader.read(buffer)) >= 0) {
                    s.append(buffer, 0, n);
                }
                ret.put(entry.getName(), s.toString());
            }
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Base64-decodes the input and gunzips it into memory. Null or empty input returns null
     * instead of throwing.
     */
    private static byte[] unzip(String base64Data) {
        if (base64Data == null || base64Data.length() == 0) {
            return null;
        }
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(base64Data));
             GZIPInputStream gzip = new GZIPInputStream(bis);
        ) {
            // Copies in 4096-byte chunks until read returns -1, so output of any size is
            // collected.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gzip.read(buffer)) >= 0) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 将xbrl转json
     *
     * @param xbrlXml  xbrl字符串
     * @param configId 证照类型代码
     * @return json字符串
     */
    public static JSONObject xbrl2Json(String xbrlXml, String configId) {
        // Delegates to XbrlUtil, whose static block prepares its properties on first use.
        return XbrlUtil.xbrl2Json(xbrlXml, configId);
    }

    /**
     * 将业务json转xbrl
     *
     * @param jsonValue json字符串
     * @param configId  证照类型代码
     * @return xbrl字符串
     * @throws Exception
     */
    public static String json2Xbrl(String jsonValue, String configId) throws Exception {
        return XbrlUtil.json2Xbrl(jsonValue, configId);
    }

    /**
     * Runs at the start of each public entry and in setDallaVexUtil, handing the current static
     * instance to DallaVexUtil.init.
     */
    private static void init() {
        DallaVexUtil.init(dallaVexUtil);
    }
}
