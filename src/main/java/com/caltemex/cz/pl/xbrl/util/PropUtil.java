/*
 * Keeps one process-wide map from voucher type codes to XBRL namespaces, which both converters
 * read through getNamespace. initFileMap fills the map from a properties file on the classpath and
 * must run before any lookup. Calling it again adds entries and replaces those with the same key;
 * the map is never cleared.
 */
package com.caltemex.cz.pl.xbrl.util;

import com.caltemex.cz.base.DJCommonResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 配置文件工具: 证照类型代码与其XBRL命名空间的对照
 */
public class PropUtil {

    private static final Map<String, String> FILE_MAP = new HashMap<>();

    private PropUtil() {
    }

    /**
     * 从classpath加载 fileName.properties (UTF-8)
     *
     * @param fileName 配置文件名, 不含扩展名
     */
    public static void initFileMap(String fileName) {
        String resource = fileName + ".properties";
        // getResourceAsStream returns null for a missing resource rather than throwing, hence the
        // explicit check.
        try (InputStream in = PropUtil.class.getClassLoader().getResourceAsStream(resource)) {
            if (null == in) {
                // This runtime exception is not an IOException, so it passes the catch below
                // unchanged, with code 400.
                throw new DJCommonResponseException("配置文件不存在:" + resource);
            }
            Properties properties = new Properties();
            // Reading through a UTF-8 reader lets values hold Chinese text directly;
            // Properties.load on a raw stream would read the bytes as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            // Keys and values from a properties file are always strings, so the casts hold; an
            // existing key is replaced.
            properties.forEach((key, value) -> FILE_MAP.put((String) key, (String) value));
        } catch (IOException e) {
            throw new DJCommonResponseException("读取配置文件失败:" + resource + "," + e.getMessage());
        }
    }

    /**
     * 取证照类型对应的XBRL命名空间
     *
     * @param configId 证照类型代码
     */
    public static String getNamespace(String configId) {
        String namespace = FILE_MAP.get(configId);
        // An unloaded or unknown code, and a null code with no null key stored, all end here with
        // code 400.
        if (null == namespace) {
            throw new DJCommonResponseException("不支持的证照类型代码:" + configId);
        }
        return namespace;
    }
}
