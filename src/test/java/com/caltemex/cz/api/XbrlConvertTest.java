/*
 * Tests the JSON and XBRL conversions through EVoucherFileUtil for the bank_receipt type: a round
 * trip must give back equal JSON, only facts in the type's namespace are read back, and an unknown
 * type code is refused in both directions.
 */
package com.caltemex.cz.api;

import com.alibaba.fastjson.JSONObject;
import com.caltemex.cz.base.DJCommonResponseException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class XbrlConvertTest {

    @Test
    public void jsonComesBackUnchangedThroughXbrl() throws Exception {
        // Memo contains < and &, so equality after the round trip shows they are escaped and
        // restored; every value is a string because the reverse conversion returns text.
        String json = "{\"Payer\":\"测试单位\",\"Memo\":\"a<&b\"}";
        String xbrl = EVoucherFileUtil.json2Xbrl(json, "bank_receipt");
        assertEquals(JSONObject.parseObject(json), EVoucherFileUtil.xbrl2Json(xbrl, "bank_receipt"));
    }

    @Test
    public void onlyFactsOfTheTypeNamespaceBecomeJson() {
        // This test expects bank_receipt to resolve to urn:evoucher:bank_receipt, the namespace
        // bound to the ev prefix here.
        String xbrl = "<xbrli:xbrl xmlns:xbrli=\"http://www.xbrl.org/2003/instance\" xmlns:link=\"http://www.xbrl.org/2003/linkbase\""
                + " xmlns:ev=\"urn:evoucher:bank_receipt\" xmlns:other=\"urn:other\">"
                + "<link:schemaRef/><xbrli:context id=\"c\"><xbrli:entity/></xbrli:context>"
                + "<ev:Amount contextRef=\"c\">100.00</ev:Amount><other:Amount>1</other:Amount></xbrli:xbrl>";
        // schemaRef, context and other:Amount must be left out; only ev:Amount comes back, as the
        // string 100.00.
        assertEquals(JSONObject.parseObject("{\"Amount\":\"100.00\"}"), EVoucherFileUtil.xbrl2Json(xbrl, "bank_receipt"));
    }

    @Test
    public void unknownVoucherTypeIsRefused() {
        assertThrows(DJCommonResponseException.class, () -> EVoucherFileUtil.json2Xbrl("{\"a\":\"1\"}", "unknown"));
        // <xbrl/> is well-formed but holds no facts, so the refusal has to come from the type
        // code.
        assertThrows(DJCommonResponseException.class, () -> EVoucherFileUtil.xbrl2Json("<xbrl/>", "unknown"));
    }
}
