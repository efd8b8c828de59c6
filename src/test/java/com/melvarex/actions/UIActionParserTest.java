/*
 * Checks that UIActionParser turns raw action strings into a UIAction. Strings it cannot map give
 * a NONE action, and the forms a WebView produces map to a type with their parameters cleaned up.
 */
package com.melvarex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvarex.actions.UIAction.UIActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIActionParserTest {

    @Test
    public void emptyUnknownOrForeignStringsGiveNoOp() {
        // Null, empty, scheme-only, unknown-name and other-scheme strings all give NONE rather
        // than an exception; each string is passed as the assertion message.
        for (String text : new String[]{null, "", "mozzo://", "mozzo://flyAway?x=1", "https://example.com/page"}) {
            assertEquals(text, UIActionType.NONE, UIActionParser.parseUIAction(text).getActionType());
        }
    }

    @Test
    public void webViewFormsAreRecognised() {
        // A WebView may lower-case the action name or add a slash; the landing page closes on skip.
        assertEquals(UIActionType.SKIP, UIActionParser.parseUIAction("mozzo://skip/").getActionType());
        UIAction action = UIActionParser.parseUIAction("mozzo://openissue?contentId=i102&color=nocolour");
        assertEquals(UIActionType.OPEN_ISSUE_VIEW, action.getActionType());
        assertEquals("i102", action.getParameterValue("contentId"));
        // A color value that doesn't parse is dropped rather than kept as text.
        assertNull(action.getParameterValue("color"));
        // A hex color becomes its signed ARGB int in decimal: #FF0000 is opaque red, 0xFFFF0000,
        // which is -65536.
        assertEquals("-65536", UIActionParser.parseUIAction("mozzo://openRubric?color=#FF0000")
                .getParameterValue("color"));
    }
}
