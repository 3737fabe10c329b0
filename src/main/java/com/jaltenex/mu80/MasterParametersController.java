/*
 * JavaFX controller for the global parameters window, holding one Master model for its whole life.
 * initialize hands the injected midi and midiService to that model, runs the two pane builders,
 * then fills the model from the synth with initFromSynth. The sendParameters action pushes the
 * model with send, and reload reads it from the synth again. Because initialize relies on the
 * autowired fields, this controller has to be created and injected by Spring before FXML calls
 * initialize.
 */
package com.jaltenex.mu80;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.control.KnobControl;
import com.jaltenex.mu80.midi.MIDI;
import com.jaltenex.mu80.model.Master;
import com.jaltenex.mu80.model.ParameterModel;
import com.jaltenex.mu80.model.ValueMapper;
import com.jaltenex.mu80.service.PreferencesService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;

public class MasterParametersController implements Initializable
{

    @FXML
    private Pane centerPane;
    @FXML
    private Pane vibratoPane;
    @FXML
    private Pane otherPane;
    private final Master masterParameters = new Master();
    private Stage stage;
    private static final int MOD_SOURCE_CHOICE_WIDTH = 150;
    private static final int CONTROLLER_CHOICE_WIDTH = 170;
    /**
     * Display names for the controller choice; entry i pairs with key i in controllerValueMapper,
     * so the two must change together.
     */
    private static final ObservableList<String> ACTIVE_CONTROLLERS = FXCollections.observableArrayList(
            "Vibrato amount (lever 2)", "Breath control (lever 3)",
            "Foot pedal (pedal 1)", "Data entry", "Volume",
            "Bank change enable", "Sustain (pedal 2)", "Increment", "Decrement",
            "Non-reg param LSB", "Non-reg param MSB", "Reg param LSB", "Reg param MSB");
    /**
     * Shared by all instances and filled once in the static block below, pairing each
     * ACTIVE_CONTROLLERS position with a controller number.
     */
    private static final ValueMapper controllerValueMapper = new ValueMapper();

    static {
        // Keys 0 to 12 follow list order, e.g. key 4 ("Volume") is paired with 7 and key 6
        // ("Sustain (pedal 2)") with 64.
        controllerValueMapper.addMapping(0, 1);
        controllerValueMapper.addMapping(1, 2);
        controllerValueMapper.addMapping(2, 4);
        controllerValueMapper.addMapping(3, 6);
        controllerValueMapper.addMapping(4, 7);
        controllerValueMapper.addMapping(5, 31);
        controllerValueMapper.addMapping(6, 64);
        controllerValueMapper.addMapping(7, 96);
        controllerValueMapper.addMapping(8, 97);
        controllerValueMapper.addMapping(9, 98);
        controllerValueMapper.addMapping(10, 99);
        controllerValueMapper.addMapping(11, 100);
        controllerValueMapper.addMapping(12, 101);
    }
    @Autowired
    private PreferencesService preferencesService;
    @Autowired
    private MIDI midi;
    @Autowired
    private MIDIService midiService;

    /**
     * Reads the mouse-wheel preference when the knob is created, so a later preference change
     * reaches only knobs built afterwards; build() is what links the knob to aParameterModel.
     */
    private KnobControl newKnobControl(String aTitle, int aMin, int aMax,
            ParameterModel aParameterModel) {
        KnobControl oKnobControl = new KnobControl(aTitle, aMin, aMax,
                aParameterModel);
        oKnobControl.setUseMouseWheel(preferencesService.getKnobOnMouseWheel());
        return oKnobControl.build();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        masterParameters.setMidi(midi);
        masterParameters.setMidiService(midiService);
        buildVibrato();
        buildOther();

        // Runs last, after the model has been given midi and midiService.
        masterParameters.initFromSynth();
    }

    private void buildVibrato() {
    }

    private void buildOther() {
    }

    @FXML
    public void sendParameters(ActionEvent event) {
        masterParameters.send();
    }

    @FXML
    public void reload(ActionEvent event) {
        masterParameters.initFromSynth();
    }

    /**
     * Call once the window exists; it sets the window title.
     */
    public void setStage(Stage aStage) {
        this.stage = aStage;
        stage.setTitle("Global parameters");
    }
}
