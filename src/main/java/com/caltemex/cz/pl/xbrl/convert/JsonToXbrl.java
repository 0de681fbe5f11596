/*
 * Builds an XBRL instance string from a flat JSON object. The namespace looked up for configId is
 * bound to the ev prefix on an xbrli:xbrl root, and each top-level JSON field becomes one ev:
 * element holding the field value as text. The DOM is then serialised as UTF-8. PropUtil must
 * already be loaded with the type code, or the lookup throws before any XML is built.
 */
package com.caltemex.cz.pl.xbrl.convert;

import com.alibaba.fastjson.JSONObject;
import com.caltemex.cz.pl.xbrl.util.PropUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.StringWriter;
import java.util.Map;

/**
 * 业务json转xbrl: 每个json字段生成该证照类型命名空间下的一个事实
 */
public class JsonToXbrl {

    private static final String XBRLI_NAMESPACE = "http://www.xbrl.org/2003/instance";

    public String convertXbrlXml(String jsonValue, String configId) throws Exception {
        // An unknown type code throws DJCommonResponseException with code 400 here, before the
        // JSON is read.
        String namespace = PropUtil.getNamespace(configId);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElementNS(XBRLI_NAMESPACE, "xbrli:xbrl");
        // Declares the ev prefix on the root so that every fact below can use that binding.
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ev", namespace);
        document.appendChild(root);
        for (Map.Entry<String, Object> entry : JSONObject.parseObject(jsonValue).entrySet()) {
            // Each JSON key is used unchanged as the element's local name, so a key that is not a
            // valid XML name makes createElementNS throw; for example, the key Payer becomes
            // <ev:Payer>.
            Element fact = document.createElementNS(namespace, "ev:" + entry.getKey());
            // String.valueOf turns a nested object or array into its JSON text and a JSON null
            // into the text null; characters such as < and & are escaped when the document is
            // written out.
            fact.setTextContent(String.valueOf(entry.getValue()));
            root.appendChild(fact);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter writer = new StringWriter();
        // Default identity transform with no indentation, so facts follow each other on one line.
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
