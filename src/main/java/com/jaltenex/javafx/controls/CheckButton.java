package com.jaltenex.javafx.controls;

import javafx.scene.control.ToggleButton;

/**
 * A toggle button with a title.
 */
public class CheckButton extends ToggleButton {

    public CheckButton(String aTitle) {
        super(aTitle);
    }
}
