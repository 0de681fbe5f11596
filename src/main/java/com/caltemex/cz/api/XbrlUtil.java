/*
 * Converts between XBRL XML and business JSON for a given configId by delegating to fresh
 * converter objects, after the class loads its file map once.
 */
package com.caltemex.cz.api;

import com.alibaba.fastjson.JSONObject;
import com.caltemex.cz.pl.xbrl.convert.JsonToXbrl;
import com.caltemex.cz.pl.xbrl.convert.XbrlToJson;
import com.caltemex.cz.pl.xbrl.util.PropUtil;

/**
 * @description: xbrl转换工具
 */
class XbrlUtil {

    private static String DEFAULT_ISSUER_XBRL_FILENAME = "voucher_issuer.xbrl";

    static {
        // Runs once, when the class is first used, so the "VoucherType" map is ready before any
        // conversion.
        PropUtil.initFileMap("VoucherType");
    }

    /**
     * 将xbrl转json
     * @param xbrlXml
     * @return
     */
    static JSONObject xbrl2Json(String xbrlXml, String configId) {
        // A new converter is created on every call, so calls share no converter state.
        return new XbrlToJson().convertXbrlJsonData(xbrlXml, configId);
    }

    /**
     * 将业务json转xbrl
     * @param jsonValue
     * @return
     */
    static String json2Xbrl(String jsonValue, String configId) throws Exception {
        return new JsonToXbrl().convertXbrlXml(jsonValue, configId);
    }
}
