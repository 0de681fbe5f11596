/*
 * Reads an XBRL instance back into a JSON object. The text is parsed with namespace awareness, and
 * each direct element child of the root whose namespace equals the one configured for configId
 * becomes a field. The field is named by the child's local name and holds its whole text content
 * as a string. A parse failure surfaces as DJCommonResponseException with code 400.
 */
package com.caltemex.cz.pl.xbrl.convert;

import com.alibaba.fastjson.JSONObject;
import com.caltemex.cz.base.DJCommonResponseException;
import com.caltemex.cz.pl.xbrl.util.PropUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;

/**
 * xbrl转json: 根元素下属于该证照类型命名空间的事实, 按本地名取其文本
 */
public class XbrlToJson {

    public JSONObject convertXbrlJsonData(String xbrlXml, String configId) {
        // The lookup runs before parsing, so an unknown type code is refused whatever the XML
        // holds.
        String namespace = PropUtil.getNamespace(configId);
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, getNamespaceURI and getLocalName return null, and no
            // child would ever match.
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xbrlXml))).getDocumentElement();
        } catch (Exception e) {
            throw new DJCommonResponseException("xbrl解析失败:" + e.getMessage());
        }
        JSONObject json = new JSONObject();
        // context、unit、schemaRef等不在该命名空间, 不属于事实
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Only direct children are examined, so facts nested deeper are ignored.
            if (node.getNodeType() == Node.ELEMENT_NODE && namespace.equals(node.getNamespaceURI())) {
                // A repeated local name overwrites the earlier value, so the last fact wins;
                // values stay text, so 100.00 is kept as the string 100.00.
                json.put(node.getLocalName(), node.getTextContent());
            }
        }
        return json;
    }
}
