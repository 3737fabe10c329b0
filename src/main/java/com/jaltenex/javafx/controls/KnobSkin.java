package com.jaltenex.javafx.controls;

import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcType;
import javafx.stage.Popup;

/**
 * Skin of the Knob: the title above, a round knob whose arc runs from the minimum, or from the top
 * when centered, to the value, and the value text below or in a popup while dragging. Without the
 * knob, only the value text is shown.
 */
public class KnobSkin extends SkinBase<Knob> {

    /**
     * The arc sweeps 270 degrees, from the bottom left (225 degrees) clockwise to the bottom right.
     */
    private static final double SWEEP = 270;
    private static final double START_ANGLE = 225;
    private final Label titleLabel = new Label();
    private final Label valueLabel = new Label();
    private final Canvas canvas;
    private final double radius;
    private boolean centered;
    private double currentValue;

    public KnobSkin(Knob aKnob, String aTitle, double aRadius, boolean aShowValueBelow, boolean aShowValueInPopup,
            boolean aShowKnob) {
        super(aKnob);
        radius = aRadius;
        canvas = new Canvas(aRadius * 2, aRadius * 2);
        VBox oBox = new VBox(titleLabel);
        oBox.setAlignment(Pos.CENTER);
        if (aShowKnob) {
            oBox.getChildren().add(canvas);
        }
        if (aShowValueBelow || !aShowKnob) {
            oBox.getChildren().add(valueLabel);
        }
        if (aShowValueInPopup) {
            Popup oPopup = new Popup();
            Label oPopupLabel = new Label();
            oPopupLabel.textProperty().bind(valueLabel.textProperty());
            oPopupLabel.setStyle("-fx-background-color: white; -fx-padding: 2;");
            oPopup.getContent().add(oPopupLabel);
            aKnob.addEventHandler(MouseEvent.MOUSE_PRESSED,
                    (MouseEvent t) -> oPopup.show(aKnob, t.getScreenX() + 12, t.getScreenY()));
            aKnob.addEventHandler(MouseEvent.MOUSE_RELEASED, (MouseEvent t) -> oPopup.hide());
        }
        setTitle(aTitle);
        getChildren().add(oBox);
    }

    /**
     * A null title takes no room.
     */
    public void setTitle(String aTitle) {
        titleLabel.setText(aTitle);
        titleLabel.setManaged(aTitle != null);
        titleLabel.setVisible(aTitle != null);
    }

    public void setCentered(boolean aBool) {
        centered = aBool;
    }

    public void setup() {
        draw();
    }

    /**
     * @param aValue0to1 the value mapped onto 0.0 (min) .. 1.0 (max)
     * @param aLabel the text shown for the value
     */
    public void setCurrentValue(double aValue0to1, String aLabel) {
        currentValue = aValue0to1;
        valueLabel.setText(aLabel);
        draw();
    }

    /**
     * Draws the knob, greyed while the knob is disabled.
     */
    public void draw() {
        GraphicsContext oGC = canvas.getGraphicsContext2D();
        oGC.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        oGC.setFill(Color.gray(0.85));
        oGC.fillOval(1, 1, radius * 2 - 2, radius * 2 - 2);
        oGC.setStroke(getSkinnable().isDisabled() ? Color.GRAY : Color.DODGERBLUE);
        oGC.setLineWidth(3);
        double oStart = centered ? 90 : START_ANGLE;
        double oExtent = -(centered ? currentValue - 0.5 : currentValue) * SWEEP;
        oGC.strokeArc(3, 3, radius * 2 - 6, radius * 2 - 6, oStart, oExtent, ArcType.OPEN);
    }
}
