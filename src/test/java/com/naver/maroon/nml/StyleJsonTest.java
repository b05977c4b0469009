/*
 * Builds a one-layer complex group, writes it with JsonHelper, parses it back and checks that
 * writing the copy gives the same JSON and that each part survived. The group holds a rule with a
 * SQL filter and a text label whose text, height and font size are expressions. The last part
 * reads the raw JSON tree to pin down the key names, the class-name tag that picks the symbolizer
 * type on reading, and how expressions and colours are written.
 */
package com.naver.maroon.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.map.nml.NMLComplexGroup;
import com.naver.maroon.filter.expr.Divide;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.filter.expr.PropertyName;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.nml.style.NMLFeatureStyle;
import com.naver.maroon.nml.style.NMLFontInfo;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.facing.NMLFacingTextSymbolizer;
import com.naver.maroon.util.JsonHelper;

import org.junit.Test;

/**
 * style.json: the style is written through JsonHelper and read back as ChunkDataManager reads it.
 */
public class StyleJsonTest {

    @Test
    public void styleIsReadBackAsWritten() {
        NMLFacingTextSymbolizer label = new NMLFacingTextSymbolizer();
        // The label text is a CONCAT of two properties with a literal space between them, so the
        // round trip must keep a three-argument function whose arguments are of two kinds.
        label.setText(new Function("CONCAT", new PropertyName("name"), new Literal(" "), new PropertyName("floor")));
        label.setZ(new Divide(new PropertyName("height"), new Literal(10L)));
        NMLFontInfo font = new NMLFontInfo();
        font.setSize(new Literal("12px"));
        label.setFontInfo(font);
        NMLRule rule = new NMLRule();
        rule.setTitle("poi");
        rule.setFilterSQL("category = 'food' and r_order < 3");
        rule.add(label);
        NMLFeatureStyle style = new NMLFeatureStyle();
        style.add(rule);
        NMLFeatureLayer layer = new NMLFeatureLayer();
        layer.setFeatureTypeName("POI");
        layer.setFeatureStyle(style);
        NMLComplexGroup group = new NMLComplexGroup();
        // The colour is an int with the top alpha bits set, so it is negative: 0xFFEAEAEA is
        // -1381654, the value the JSON must carry.
        group.setBGColor(0xFFEAEAEA);
        group.add(layer);

        String json = JsonHelper.toJson(group);
        NMLComplexGroup read = JsonHelper.fromJson(JsonParser.parseString(json), NMLComplexGroup.class,
                getClass().getClassLoader());

        // Comparing the re-written text covers every field at once; the asserts below only name
        // the parts where a mismatch would show up first.
        assertEquals(json, JsonHelper.toJson(read));
        assertEquals(0xFFEAEAEA, read.getBGColor());
        NMLFeatureLayer readLayer = (NMLFeatureLayer) read.get(0);
        assertEquals("POI", readLayer.getFeatureTypeName());
        NMLRule readRule = readLayer.getFeatureStyle().getRules().get(0);
        assertEquals(rule.getFilter(), readRule.getFilter());
        NMLFacingTextSymbolizer readLabel = (NMLFacingTextSymbolizer) readRule.getSymbolizers().get(0);
        assertEquals(label.getText(), readLabel.getText());
        assertEquals(label.getZ(), readLabel.getZ());
        assertEquals(new Literal("12px"), readLabel.getFontInfo().getSize());
        // Anchor X was never set, so it must come back null rather than as some default literal.
        assertNull(readLabel.getAnchorX());

        // The keys are the field names without their f; expressions are SQL text.
        JsonObject labelJson = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("layers").get(0)
                .getAsJsonObject().getAsJsonObject("featureStyle").getAsJsonArray("rules").get(0).getAsJsonObject()
                .getAsJsonArray("symbolizers").get(0).getAsJsonObject();
        // The className entry tells the reader which symbolizer class to build for this array
        // element.
        assertEquals(NMLFacingTextSymbolizer.class.getName(), labelJson.get("className").getAsString());
        assertEquals("(\"height\" / 10)", labelJson.get("z").getAsString());
        // The colour is written as a signed decimal int, not as hex.
        assertTrue(json.contains("\"bgColor\": -1381654"));
    }
}
