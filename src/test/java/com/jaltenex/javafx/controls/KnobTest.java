/*
 * Checks the Knob control by building knobs on the JavaFX thread through fx, firing synthetic
 * mouse events at them, and reading back both the value property and the text its skin shows. Each
 * test builds its own knob, so no state is shared between tests.
 */
package com.jaltenex.javafx.controls;

import static com.jaltenex.FxTests.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.event.EventType;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

class KnobTest {

    private static void mouse(Knob aKnob, EventType<MouseEvent> aType, double aY, int aClickCount) {
        // The event has the primary button held down. aY is used as both the scene and the screen
        // y, while x stays 0, so only vertical movement reaches the knob.
        aKnob.fireEvent(new MouseEvent(aType, 0, aY, 0, aY, MouseButton.PRIMARY, aClickCount, false, false, false,
                false, true, false, false, false, false, false, null));
    }

    /**
     * The text shown below the knob.
     */
    private static String shown(Knob aKnob) throws Exception {
        // The title label comes first in the skin's box, so skipping the text "Cutoff" leaves the
        // value label; get() throws if no such label exists.
        return fx(() -> aKnob.lookupAll(".label").stream().map(oLabel -> ((Label) oLabel).getText())
                .filter(oText -> !"Cutoff".equals(oText)).findFirst().get());
    }

    @Test
    void valueIsClampedIntoTheRange() throws Exception {
        Knob oKnob = fx(() -> new Knob("Cutoff").setMinValue(10).setMaxValue(20).build());
        // No default is set, so the value starts at the minimum, 10.
        assertEquals(10, (int) fx(() -> oKnob.valueProperty().get()));
        assertEquals("10", shown(oKnob));
        // With the range 10 to 20, setting 200 comes back as 20, and setting -5 comes back as 10.
        assertEquals(20, (int) fx(() -> oKnob.setValue(200).valueProperty().get()));
        assertEquals(10, (int) fx(() -> oKnob.setValue(-5).valueProperty().get()));
    }

    @Test
    void labelsShowOnlyForTheValuesTheyHave() throws Exception {
        // The default 9 lies above the maximum 4 and shows as "4". Labels stand for the values 0
        // and 1 only, so 1 shows "on", while -1 has no label and shows its number.
        Knob oKnob = fx(() -> new Knob("Cutoff").setMinValue(-2).setMaxValue(4).labels(List.of("off", "on"))
                .setDefaultValue(9).build());
        assertEquals("4", shown(oKnob));
        fx(() -> oKnob.setValue(1));
        assertEquals("on", shown(oKnob));
        fx(() -> oKnob.setValue(-1));
        assertEquals("-1", shown(oKnob));
    }

    @Test
    void dragStepsByAn127thOfTheRange() throws Exception {
        // With a range of 0 to 1000, each pixel is worth 1000 / 127 = 7 in integer steps.
        Knob oKnob = fx(() -> new Knob("Cutoff").setMaxValue(1000).build());
        int oValue = fx(() -> {
            mouse(oKnob, MouseEvent.MOUSE_PRESSED, 100, 1);
            mouse(oKnob, MouseEvent.MOUSE_DRAGGED, 97, 1);
            mouse(oKnob, MouseEvent.MOUSE_RELEASED, 97, 1);
            // released: no more drag
            mouse(oKnob, MouseEvent.MOUSE_DRAGGED, 50, 1);
            return oKnob.valueProperty().get();
        });
        // Dragging from y 100 to y 97 moves up 3 pixels and gives 21. The drag to 50 comes after
        // the release and changes nothing.
        assertEquals(3 * 7, oValue);
    }

    @Test
    void doubleClickRestoresTheCenteredDefault() throws Exception {
        // A single click leaves the value at 40; only the double click brings back 0, the middle
        // of -63 to 63.
        Knob oKnob = fx(() -> new Knob("Pan").setMinValue(-63).setMaxValue(63).setCentered(true).build());
        int oValue = fx(() -> {
            oKnob.setValue(40);
            mouse(oKnob, MouseEvent.MOUSE_CLICKED, 0, 1);
            return oKnob.valueProperty().get();
        });
        assertEquals(40, oValue);
        fx(() -> {
            mouse(oKnob, MouseEvent.MOUSE_CLICKED, 0, 2);
            return null;
        });
        assertEquals(0, (int) fx(() -> oKnob.valueProperty().get()));
    }
}
